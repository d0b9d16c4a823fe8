/*
 * Serves an in-memory login table to code that queries the provider authority, so tests can read
 * what sign-in saved or seed rows before a pay call. register() creates it under that authority;
 * insert appends copies, query returns every row and delete empties the table. await lets tests
 * poll for results that arrive after main-looper work or on other threads.
 */
package com.lenovo.stv.payment;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;

/** The Lenovo ID app's login-data provider, plainly in memory; and a wait on the main looper. */
public class LenovoIdProvider extends ContentProvider {
    private static final String[] COLUMNS = {"username", "tgt", "st", "userid", "islogin"};
    /**
     * Copy-on-write, so a test can iterate or seed rows while inserts happen concurrently.
     */
    public final List<ContentValues> rows = new CopyOnWriteArrayList<ContentValues>();

    public static LenovoIdProvider register() {
        return Robolectric.buildContentProvider(LenovoIdProvider.class)
                .create("com.lenovo.stv.lenovoid.provider").get();
    }

    /** The first non-null value of what, running the main looper meanwhile; fails after 10 s. */
    public static <T> T await(Callable<T> what) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idles before each check so posted main-thread work lands, then sleeps 20 ms between
            // polls.
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Selection, projection and order are ignored: every row comes back with all five columns
        // in COLUMNS order, and keys a row lacks read as null.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (ContentValues row : rows) {
            Object[] values = new Object[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) {
                values[i] = row.get(COLUMNS[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores a copy, so later changes to the caller's values don't alter the saved row.
        rows.add(new ContentValues(values));
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Clears all rows whatever the selection and reports how many were removed.
        int count = rows.size();
        rows.clear();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates change nothing and always report zero rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
