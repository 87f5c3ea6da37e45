/*
 * Keeps institution rows in one SQLite table: getAllKurum reads them back as Kurum objects ordered
 * by id, addAllKurum inserts a list, and deleteAllKurum empties the table. addAllKurum does not
 * clear the table first, so replacing the list means calling deleteAllKurum before it.
 */
package com.dalnorel.sisoris.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnorel.android.components.Kurum;

import java.util.ArrayList;
import java.util.List;

/**
 * The local copy of the institution list, so that later starts need no directory call.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "kurumlar.db";
	/**
	 * Raising this number makes onUpgrade drop the table and create it anew, so every stored row
	 * is lost.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_KURUM = "kurum";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_KURUM + " (id INTEGER PRIMARY KEY AUTOINCREMENT, lisno TEXT, lisans TEXT,"
				+ " hbysurl TEXT, pacsurl TEXT, sehir TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_KURUM);
		onCreate(db);
	}

	/**
	 * The rows in the order they were added.
	 */
	public List<Kurum> getAllKurum() {
		List<Kurum> kurumlar = new ArrayList<Kurum>();
		// Ordering by the AUTOINCREMENT id gives insertion order, and the order of this column
		// array fixes the indexes 0 to 4 read below.
		Cursor c = getReadableDatabase().query(TABLE_KURUM, new String[] { "lisno", "lisans", "hbysurl", "pacsurl", "sehir" },
				null, null, null, null, "id");
		while (c.moveToNext()) {
			Kurum kurum = new Kurum();
			kurum.setLisno(c.getString(0));
			kurum.setLisans(c.getString(1));
			kurum.setHbysurl(c.getString(2));
			kurum.setPacsurl(c.getString(3));
			kurum.setSehir(c.getString(4));
			kurumlar.add(kurum);
		}
		c.close();
		return kurumlar;
	}

	public void addAllKurum(List<Kurum> kurumlar) {
		SQLiteDatabase db = getWritableDatabase();
		for (Kurum kurum : kurumlar) {
			ContentValues values = new ContentValues();
			values.put("lisno", kurum.getLisno());
			values.put("lisans", kurum.getLisans());
			values.put("hbysurl", kurum.getHbysurl());
			values.put("pacsurl", kurum.getPacsurl());
			values.put("sehir", kurum.getSehir());
			// One row per Kurum, in list order; the id is assigned by the table, so a later
			// getAllKurum returns them in the same order.
			db.insert(TABLE_KURUM, null, values);
		}
	}

	public void deleteAllKurum() {
		getWritableDatabase().delete(TABLE_KURUM, null, null);
	}
}
