/*
 * Manages one shared ORMLite helper for qz.db and creates the three tables the first time the
 * database opens. getHelper puts a reflection-built table config for NewTask into ORMLite's cache
 * before the first helper is made, so DAOs and TableUtils find NewTask's columns without
 * annotations. An upgrade drops all three tables and recreates them, losing their rows.
 */
package com.obmevia.photo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.Note;
import com.obmevia.photo.model.UserInfos;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's ORMLite database (qz.db) with the tables of the DAOs in this package: UserInfos and
 * Note (annotated beans) and NewTask (columns named after its fields, "id" the generated key).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DB_NAME = "qz.db";
	private static final int DB_VERSION = 1;
	/**
	 * Created lazily under the class lock in getHelper and then kept for the life of the process.
	 */
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DatabaseHelper getHelper(Context context) {
		if (instance == null) {
			// Cached only on the first call, so it is in place before any DAO or createTable call
			// for NewTask looks it up.
			DaoManager.addCachedDatabaseConfigs(Collections.singletonList(fieldsConfig(NewTask.class)));
			// Built from the application context, so the long-lived helper keeps no reference to
			// the calling activity.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	/** A table config with a column for every instance field of the class; "id" is the key. */
	private static <T> DatabaseTableConfig<T> fieldsConfig(Class<T> clazz) {
		List<DatabaseFieldConfig> fields = new ArrayList<DatabaseFieldConfig>();
		// Every non-static field declared by the class itself becomes a column named after it;
		// inherited fields are left out. For example, fields id and name give columns id and name,
		// and id is generated.
		for (Field f : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers())) continue;
			DatabaseFieldConfig config = new DatabaseFieldConfig(f.getName());
			config.setGeneratedId("id".equals(f.getName()));
			fields.add(config);
		}
		return new DatabaseTableConfig<T>(clazz, clazz.getSimpleName(), fields);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, UserInfos.class);
			TableUtils.createTable(connectionSource, Note.class);
			TableUtils.createTable(connectionSource, NewTask.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, UserInfos.class, true);
			TableUtils.dropTable(connectionSource, Note.class, true);
			TableUtils.dropTable(connectionSource, NewTask.class, true);
			// Recreation goes through onCreate, so a table added there is also created on upgrade.
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
