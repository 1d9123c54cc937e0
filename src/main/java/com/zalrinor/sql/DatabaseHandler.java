/*
 * Holds one SQLiteOpenHelper for the app. It is made by the four-argument getInstance with a
 * context, and after that the no-argument getInstance that TableDao uses returns it. onCreate
 * builds every table from its entity class, with the four package tables sharing the Packages
 * layout.
 */
package com.zalrinor.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalrinor.dao.TableDao;
import com.zalrinor.entity.Donations;
import com.zalrinor.entity.EmergencyData;
import com.zalrinor.entity.MobileData;
import com.zalrinor.entity.Network;
import com.zalrinor.entity.Packages;

import java.io.IOException;

/**
 * The app's one database; the DAOs reach it through {@link #getInstance()}.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	public static final String DB_NAME = "mobipack.db";

	private static DatabaseHandler instance;
	/**
	 * Always the application context, so the helper never holds an activity.
	 */
	private final Context context;

	private DatabaseHandler(Context context, String name,
			CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	public static synchronized DatabaseHandler getInstance(Context context,
			String name, CursorFactory factory, int version) {
		Context app = context.getApplicationContext();
		// A different application context closes the old helper and opens a new one.
		if (instance == null || instance.context != app) {
			if (instance != null)
				instance.close();
			// An empty or null name falls back to DB_NAME.
			instance = new DatabaseHandler(app,
					TextUtils.isEmpty(name) ? DB_NAME : name, factory, version);
		}
		return instance;
	}

	public static DatabaseHandler getInstance() {
		// Returns null until the four-argument getInstance has run, so no DAO may be used before
		// then.
		return instance;
	}

	/** Makes the tables, if they are not there yet. */
	public void createDataBase() throws IOException {
		// The first writable open runs onCreate, which creates the tables.
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TableDao.createSql("NETWORK", Network.class));
		for (String table : new String[] { "SMS", "CALLS", "INTERNET", "MORE" }) {
			db.execSQL(TableDao.createSql(table, Packages.class));
		}
		db.execSQL(TableDao.createSql("EMERGENCY", EmergencyData.class));
		db.execSQL(TableDao.createSql("DONATION", Donations.class));
		db.execSQL(TableDao.createSql("MOBILE_DATA", MobileData.class));
		// HomeFragment reads the first row: start with one of zeros.
		db.insert("MOBILE_DATA", null, TableDao.values(new MobileData()));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
