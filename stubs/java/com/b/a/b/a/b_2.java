/*
 * Stand-in for the renamed Universal Image Loader FailReason (written from the app's calls): wraps
 * the real reason handed to a com.b.a.b.f.a_2 listener.
 */
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b_2 {
	final FailReason real;

	public b_2(FailReason real) {
		this.real = real;
	}
}
