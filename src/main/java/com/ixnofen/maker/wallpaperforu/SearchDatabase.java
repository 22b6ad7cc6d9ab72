package com.ixnofen.maker.wallpaperforu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps every search query, typed or spoken, in the order it was made. The search box lists them
 * as suggestions. The screens never close their helper, so each call closes the database again.
 */
public class SearchDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "SearchDatabase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "search";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_IMAGE_NAME = "imagename";

	public SearchDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_IMAGE_NAME + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/** Stores one query; the value goes in as a bound parameter, so any text is kept as typed. */
	public void insertImageName(String name) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_IMAGE_NAME, name);
		db.insert(TABLE_NAME, null, values);
		db.close();
	}

	/** All stored queries, oldest first. */
	public ArrayList<String> getAllImageName() {
		ArrayList<String> names = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[] { COLUMN_IMAGE_NAME }, null, null, null, null, COLUMN_ID);
		try {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
			db.close();
		}
		return names;
	}
}
