/*
 * Gives each DAO subclass a FinalDb, opened at construction and exposed through the public db
 * field.
 */
package com.obmevia.photo.data;

import android.content.Context;

import net.tsz.afinal.FinalDb;

/**
 * dao基类，供其余dao对象继承
 *
 */
public class BaseDao {
	public FinalDb db;
	public BaseDao(Context mContext) {
		super();
		db = FinalDb.create(mContext, true);
	}
}
