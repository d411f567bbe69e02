/*
 * Gets the shared DatabaseHelper and its Note DAO once, at construction, then inserts, finds and
 * rewrites notes through that DAO. All instances use the same helper from getHelper, so they work
 * on the same database.
 */
package com.obmevia.photo.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.obmevia.photo.model.Note;

import java.sql.SQLException;
import java.util.List;

/**
 * Wraps the ORMLite DAO for task notification notes (one row per task id with the last time it
 * was shown). Every method prints a SQLException and returns normally.
 */
public class NoteDao {
	private Context context;
	private DatabaseHelper helper = null;
	private Dao<Note, Integer> noteDaoOpe = null;

	public NoteDao(Context context) {
		this.context = context;
		try {
			helper = DatabaseHelper.getHelper(context);
			noteDaoOpe = helper.getDao(Note.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(Note note) {
		try {
			// create inserts a new row and does not check for an existing note with the same task
			// id.
			noteDaoOpe.create(note);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** Matches the "tid" column. Returns null when the query fails. */
	public List<Note> queryByUserId(String tid) {
		List<Note> list = null;
		try {
			// A task id with no notes gives an empty list rather than null, so a null result means
			// only that the query failed.
			list = noteDaoOpe.queryForEq("tid", tid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Writes the note into the row of that task id. */
	public void update(Note note, int tid) {
		try {
			// The tid is set on the caller's note itself, so the object is changed even when the
			// update then fails.
			note.setTid(tid);
			noteDaoOpe.update(note);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
