package com.obmevia.photo;

/** The qzweb:// page: "url" and "flag" as WebShowActivity2 reads them. */
public class WebShowActivity3 extends WebShowActivity2 {
}
