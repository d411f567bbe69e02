/*
 * Stand-in for the renamed Universal Image Loader ImageLoader under its obfuscated name (written
 * from the app's calls): rR() returns the one loader, which hands every call on to the real UIL
 * (see com.b.a.b.ImageLoader).
 */
package com.b.a.b;

public class d_2 extends ImageLoader {

	d_2() {
	}

	public static d_2 rR() {
		return INSTANCE;
	}
}
