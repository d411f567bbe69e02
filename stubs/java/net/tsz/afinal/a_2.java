/*
 * Stand-in for afinal's FinalBitmap under its obfuscated name (written from the app's calls):
 * by(ctx) = FinalBitmap.create(ctx).
 */
package net.tsz.afinal;

import android.content.Context;

public class a_2 extends FinalBitmap {

	protected a_2(Context context) {
		super(context);
	}

	public static a_2 by(Context context) {
		return new a_2(context);
	}
}
