/*
 * Stand-in for the device's media store, which Robolectric lacks: a ContentProvider under the
 * authority "media" (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), backed by SQLite with the columns
 * that the app reads and writes. Like a device's media scanner it indexes the .mp3 files under the
 * external storage when created, and again on ACTION_MEDIA_MOUNTED, then broadcasts
 * ACTION_MEDIA_SCANNER_FINISHED.
 */
package device;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase db = null;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, mime_type TEXT,"
				+ " is_ringtone INTEGER, is_notification INTEGER, is_music INTEGER, is_alarm INTEGER)");
		scan();
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addDataScheme("file");
		getContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				scan();
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, intent.getData()));
			}
		}, filter);
		return true;
	}

	/** Adds a row for each .mp3 file that has none yet. */
	private void scan() {
		for (File file : Device.mp3Files()) {
			if (DatabaseUtils.queryNumEntries(db, "audio", "_data=?", new String[] {file.getPath()}) == 0) {
				ContentValues values = new ContentValues();
				values.put("_data", file.getPath());
				values.put("title", file.getName());
				values.put("mime_type", "audio/mpeg");
				values.put("is_music", 1);
				db.insert("audio", null, values);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("audio", selection, selectionArgs);
	}

	/** The mime type of the row that a content://media/.../ID uri names. */
	@Override
	public String getType(Uri uri) {
		Cursor cursor = db.query("audio", new String[] {"mime_type"}, "_id=?", new String[] {uri.getLastPathSegment()}, null, null, null);
		String type = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return type;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app updates no media store row");
	}
}
