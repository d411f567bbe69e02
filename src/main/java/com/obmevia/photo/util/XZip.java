/*
 * Declares an empty class with no members.
 */
package com.obmevia.photo.util;

public class XZip {
}
