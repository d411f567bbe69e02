package com.obmevia.photo;

/** The qzvideo:// page: a web page whose video plays full screen in the app, as WebShowActivity2 does. */
public class WebInnerVideoShowActivity extends WebShowActivity2 {
}
