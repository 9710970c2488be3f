/*
 * Stand-in for the device's telephony provider (content://telephony/carriers), which a phone has
 * and Robolectric does not. It keeps the APN rows in a real SQLite table and the preferred APN's
 * id under carriers/preferapn, with only what APNUtils calls: query all rows, one row
 * (carriers/ID) or the preferred row, insert returning carriers/ID, update by _id, delete.
 * Device registers it.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class TelephonyProvider extends ContentProvider {
	private static final String COLUMNS = "name TEXT, apn TEXT, proxy TEXT, port TEXT, user TEXT, password TEXT, server TEXT,"
			+ " mmsc TEXT, mmsproxy TEXT, mmsport TEXT, mcc TEXT, mnc TEXT, numeric TEXT, type TEXT, authtype TEXT, current TEXT";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMNS + ")");
		db.execSQL("CREATE TABLE preferapn (apn_id INTEGER)");
		return true;
	}

	private static boolean isPrefer(Uri uri) {
		return "preferapn".equals(uri.getLastPathSegment());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (isPrefer(uri)) {
			return db.rawQuery("SELECT carriers.* FROM carriers JOIN preferapn ON carriers._id = preferapn.apn_id", null);
		}
		if (uri.getPathSegments().size() > 1) {
			return db.query("carriers", projection, "_id=?", new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
		}
		return db.query("carriers", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("carriers", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(Uri.parse("content://telephony/carriers"), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (isPrefer(uri)) {
			db.delete("preferapn", null, null);
			db.insert("preferapn", null, values);
			return 1;
		}
		return db.update("carriers", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(isPrefer(uri) ? "preferapn" : "carriers", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
