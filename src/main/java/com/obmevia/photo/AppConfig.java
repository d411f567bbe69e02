/*
 * Process-wide mutable static settings: a debug flag and a token string.
 */
package com.obmevia.photo;

public class AppConfig {
    public static boolean debugMode = false;
    public static String configToken = "demo_user";
}
