/*
 * Stand-in for the renamed Universal Image Loader ImageScaleType (written from the app's calls):
 * each constant is handed on to the real ImageScaleType of the same name.
 */
package com.b.a.b.a;

public enum d {
	IN_SAMPLE_INT
}
