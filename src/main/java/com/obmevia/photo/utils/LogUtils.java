package com.obmevia.photo.utils;

public class LogUtils {
    /**
     * Nothing here reads this flag; the methods below output nothing whatever its value.
     */
    public static boolean mLogEnable;

    // Logging is disabled: these methods intentionally do nothing.
    public static void v(String msg) {
    }

    public static void d(String msg) {
    }
}
