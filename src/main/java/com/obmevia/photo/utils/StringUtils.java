package com.obmevia.photo.utils;

/**
 * The newer screens' name for the app's string checks; they live in util.StringUtils.
 */
public class StringUtils extends com.obmevia.photo.util.StringUtils {
}
