package com.obmevia.photo.ui.web;

import com.obmevia.photo.WebShowActivity2;

/**
 * The in-app web page of qzweb links ("url", "flag"): WebShowActivity2 under this name.
 */
public class WebShowActivity extends WebShowActivity2 {
}
