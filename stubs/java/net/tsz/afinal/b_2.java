/*
 * Stand-in for afinal's FinalDb under its obfuscated name (written from the app's calls): the
 * same store as FinalDb; bz(ctx) opens it (see FinalDb for the other names).
 */
package net.tsz.afinal;

import android.database.sqlite.SQLiteDatabase;

import android.content.Context;

public class b_2 extends FinalDb {

	b_2(SQLiteDatabase db, boolean debug) {
		super(db, debug);
	}

	public static b_2 bz(Context context) {
		return open(context, false);
	}
}
