package net.ixmezo.games.musicflash.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stands in for the phone's media store (authority "media"): albums, artists, audio and images
 * kept in an in-memory SQLite database under MediaStore's column names. Queries run the caller's
 * projection, selection, arguments and sort order unchanged; rows are added with insert.
 * Register with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public class MediaStoreProvider extends ContentProvider {

	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String[] tables = { "albums", "artists", "audio", "images" };
	static {
		matcher.addURI("media", "external/audio/albums", 0);
		matcher.addURI("media", "external/audio/artists", 1);
		matcher.addURI("media", "external/audio/media", 2);
		matcher.addURI("media", "external/images/media", 3);
		// Only images have an item URI here; an item URI for audio, albums or artists throws,
		// unlike the real media store.
		matcher.addURI("media", "external/images/media/#", 7);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_key TEXT,"
						+ " artist TEXT, artist_id INTEGER, album_art TEXT, numsongs INTEGER)");
				db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT, artist_key TEXT,"
						+ " number_of_albums INTEGER, number_of_tracks INTEGER)");
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
						+ " title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT,"
						+ " album TEXT, album_id INTEGER, duration INTEGER, is_music INTEGER DEFAULT 1)");
				db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
						+ " title TEXT, description TEXT, mime_type TEXT, date_added INTEGER,"
						+ " date_modified INTEGER, is_pending INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The table a URI names, for its list and, for images, for one of its rows. */
	private String table(Uri uri) {
		int match = matcher.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return tables[match % 4];
	}

	/** An item URI narrows the selection to its row. */
	private String where(Uri uri, String selection) {
		if (matcher.match(uri) < 4) {
			return selection;
		}
		String byId = "_id = " + ContentUris.parseId(uri);
		return selection == null ? byId : byId + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, where(uri, selection),
				selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// This is always null here; the real media store returns a MIME type for each URI.
		return null;
	}

	/** An image's bytes live in a file named by its id, recorded in the row's _data. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getFilesDir(), "media-" + ContentUris.parseId(uri) + ".jpg");
		ContentValues values = new ContentValues();
		values.put("_data", file.getAbsolutePath());
		update(uri, values, null, null);
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}
}
