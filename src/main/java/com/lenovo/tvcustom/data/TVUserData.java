/*
 * Stores string settings as rows of type, name and value in a content provider at a fixed URI,
 * with each row addressed by its type and name pair. getValue reads one value and setValue updates
 * a row or falls back to addValue to insert one. getAllValue renders every row as text for
 * inspection.
 */
package com.lenovo.tvcustom.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class TVUserData {
	// define type
	public static final String TYPE_WEIBO = "Weibo";
	public static final String TYPE_LENOVO = "Lenovo";
	public static final String TYPE_VOD = "VOD";

	// define name if type = "Weibo"
	public static final String NAME_WBUIDIN3RD = "UIDIn3rd";
	/**
	 * Weibo and Lenovo user names share the name UserName, so their rows are told apart only by
	 * type.
	 */
	public static final String NAME_WBUSERNAME = "UserName";
	public static final String NAME_WBTHIRDSITENAME = "ThirdSiteName";
	public static final String NAME_WBACCESSTOKEN = "AccessToken";
	public static final String NAME_WBSCREENNAME = "ScreenName";
	public static final String NAME_WBTOKENSECRET = "TokenSecret";

	// define name if type= "Lenovo"
	public static final String NAME_LEUSERNAME="UserName";
	
	// define name if type= "VOD"
	public static final String NAME_VODTOKEN="Token";
	
	// define field name
	private static final String FIELD_TYPE = "type";
	private static final String FIELD_NAME = "name";
	private static final String FIELD_VALUE = "value";

	// uri
	private static final Uri USERDATA_URI = Uri
			.parse("content://com.android.provider.tvuserdb/userdata");

	public static String getValue(Context context, String type, String name) {
		String value = null;
		// Both type and name are passed as selection arguments, so the query matches only rows
		// with exactly that pair.
		String where = "(" + FIELD_TYPE + "=?) AND (" + FIELD_NAME + "=?)";

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(USERDATA_URI, null, where,
					new String[] { type, name }, null);
			// Null is returned when the query yields no cursor, throws, or finds no row.
			if (cursor == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		// Reads the fourth column by fixed position rather than by the value column's name, so the
		// result depends on the provider's column order; when several rows match, only the first
		// is read.
		int index = 3;
		value = cursor.getString(index);
		cursor.close();

		return value;
	}

	private static boolean addValue(Context context, String type, String name,
			String value) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(FIELD_TYPE, type);
		contentValues.put(FIELD_NAME, name);
		contentValues.put(FIELD_VALUE, value);

		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = contentResolver.insert(USERDATA_URI, contentValues);
		// Success is judged only by insert returning a non-null row URI.
		if (uri != null) {
			return true;
		}
		return false;
	}

	/**
	 * Updates the row of type and name, even one holding a null value, and inserts one only when
	 * none matches. Synchronized so the update-then-insert pair is not interleaved by other
	 * callers of this method in this process.
	 */
	public synchronized static boolean setValue(Context context, String type,
			String name, String value) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(FIELD_VALUE, value);
		String where = "(" + FIELD_TYPE + "=?) AND (" + FIELD_NAME + "=?)";

		ContentResolver contentResolver = context.getContentResolver();
		int count = contentResolver.update(USERDATA_URI, contentValues,
				where, new String[] { type, name });
		if (count > 0)
			return true;
		else
			return addValue(context, type, name, value);
	}

	/**
	 * Builds a text dump of every row and returns a message string instead of null when the query
	 * fails or finds nothing.
	 */
	public static String getAllValue(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(USERDATA_URI, null, null, null, null);
			if (cursor == null) {
				return "Cursor is null";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return "No Data";
		}

		int ncount = cursor.getCount();
		String out = "Total " + ncount + " records.\n";
		while (cursor.moveToNext()) {
			// Each row adds one line of _id--type--name--value ending in a newline, so a single
			// row gives "Total 1 records." and then a line such as "7--VOD--Token--abc".
			out += cursor.getString(cursor.getColumnIndex("_id")) + "--";
			out += cursor.getString(cursor.getColumnIndex(FIELD_TYPE)) + "--";
			out += cursor.getString(cursor.getColumnIndex(FIELD_NAME)) + "--";
			out += cursor.getString(cursor.getColumnIndex(FIELD_VALUE)) + "\n";
		}

		cursor.close();
		return out;
	}
}
