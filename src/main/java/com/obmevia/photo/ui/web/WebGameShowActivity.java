package com.obmevia.photo.ui.web;

/**
 * The in-app H5 game page ("url", "flag"): the app's WebGameShowActivity under this name.
 */
public class WebGameShowActivity extends com.obmevia.photo.WebGameShowActivity {
}
