package com.evriRa;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database: Settings (one row), Users and LocationRequest. Callers hand in their
 * own SQL fragments; select returns every field value of every row, row after row, one element each.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "evriRa.db";

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Settings (Enabled TEXT, GPSMINUTES TEXT)");
		db.execSQL("INSERT INTO Settings (Enabled, GPSMINUTES) VALUES ('F', '10')");
		db.execSQL("CREATE TABLE Users (UserID INTEGER PRIMARY KEY AUTOINCREMENT, DisplayName TEXT, "
				+ "Email TEXT, PhoneNumber TEXT, Pin TEXT, Enabled TEXT)");
		db.execSQL("CREATE TABLE LocationRequest (RequestID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "PhoneNumber TEXT, Sent TEXT, RequestDateTime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Makes the database and its tables on the first start; later calls find it made. */
	public void createDataBase() throws IOException {
		getWritableDatabase();
	}

	public void openDataBase() {
		getWritableDatabase();
	}

	public List<String> select(String table, String fields, String where, String order) {
		String sql = "SELECT " + fields + " FROM " + table;
		if (where.length() > 0)
			sql += " WHERE " + where;
		if (order.length() > 0)
			sql += " ORDER BY " + order;
		List<String> values = new ArrayList<String>();
		Cursor cursor = getWritableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext())
			for (int i = 0; i < cursor.getColumnCount(); i++)
				values.add(cursor.getString(i));
		cursor.close();
		return values;
	}

	public void insertRecord(String table, String fields, String values) {
		getWritableDatabase().execSQL("INSERT INTO " + table + " (" + fields + ") VALUES (" + values + ")");
	}

	public void UpdateRecord(String table, String setList, String whereClause) {
		getWritableDatabase().execSQL("UPDATE " + table + " SET " + setList + " " + whereClause);
	}

	public void DeleteRecord(String table, String field, String rest) {
		getWritableDatabase().execSQL("DELETE FROM " + table + " WHERE " + field + rest);
	}
}
