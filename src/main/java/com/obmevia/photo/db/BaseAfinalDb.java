/*
 * Gives each subclass instance its own afinal FinalDb handle, created with the debug flag on.
 */
package com.obmevia.photo.db;

import android.content.Context;

import net.tsz.afinal.FinalDb;

public class BaseAfinalDb {
	public FinalDb db;
	private static final boolean isDebug = true;

	public BaseAfinalDb(Context context) {
		this.db = FinalDb.create(context, isDebug);
	}
	
}
