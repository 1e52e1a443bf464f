/*
 * Keeps one in-memory table per URI path in the static TABLES map, which every instance shares.
 * Rows added through the static add helper are therefore seen by the instance Robolectric
 * registers for an authority. Every value is stored as a String, together with a string _id taken
 * from the static nextId counter, which rises across all tables and is not reset here. query,
 * update and delete all pick their rows through rows, which applies an id at the end of the path
 * and the selection terms.
 */
package com.ixvitro.jobs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The device's address book and media store for job tests (register with
 * Robolectric.buildContentProvider(DeviceProvider.class).create(authority)): rows per
 * table path, selections of "column=?" terms joined by AND, a trailing number in the path is the _id.
 */
public class DeviceProvider extends ContentProvider {
    /**
     * Keys are paths with any trailing id removed, so "/audio/7" and "/audio" name the same list.
     */
    static final Map<String, List<ContentValues>> TABLES = new HashMap<String, List<ContentValues>>();
    static int nextId = 1;

    /**
     * Takes alternating column names and values and stores each value through String.valueOf, so a
     * length of 45L is stored as "45". An odd number of arguments throws at pairs[i + 1]. The new
     * row's URI is returned with its id appended.
     */
    public static Uri add(Uri table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return new DeviceProvider().insert(table, v);
    }

    static List<ContentValues> table(Uri uri) {
        // Removes one trailing "/<digits>" segment so that an item URI maps to its table. A table
        // that does not exist yet is created empty instead of failing.
        String path = uri.getPath().replaceAll("/\\d+$", "");
        if (!TABLES.containsKey(path)) {
            TABLES.put(path, new ArrayList<ContentValues>());
        }
        return TABLES.get(path);
    }

    static List<ContentValues> rows(Uri uri, String selection, String[] args) {
        List<ContentValues> out = new ArrayList<ContentValues>();
        // A path ending in digits limits the result to the row with that _id, compared as a
        // string, which matches how insert stores ids.
        String id = uri.getPath().matches(".*/\\d+$") ? uri.getLastPathSegment() : null;
        for (ContentValues row : table(uri)) {
            boolean match = id == null || id.equals(row.getAsString("_id"));
            // Terms are split on " AND " in any case, and each is "column=value" or "column=?". A
            // "?" in term i reads args[i], not the next unused argument: in "a=x AND b=?", the
            // second term reads args[1].
            String[] terms = TextUtils.isEmpty(selection) ? new String[0] : selection.split("(?i) AND ");
            for (int i = 0; i < terms.length; i++) {
                String[] kv = terms[i].split("=");
                String want = kv[1].trim().equals("?") ? args[i] : kv[1].trim();
                // Values are compared as strings, so a stored "45" matches "45" but not "45.0".
                match &= want.equals(row.getAsString(kv[0].trim()));
            }
            if (match) {
                out.add(row);
            }
        }
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<ContentValues> rows = rows(uri, selection, args);
        if (projection == null) {
            // Without a projection, the columns come from the first matching row's keys, or just
            // _id when nothing matches. A later row that lacks one of those columns gets null in
            // that cell.
            projection = rows.isEmpty() ? new String[] { "_id" } : rows.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor c = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            c.addRow(values);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/mpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are copied, so later changes by the caller do not alter the stored row.
        ContentValues row = new ContentValues(values);
        row.put("_id", String.valueOf(nextId));
        table(uri).add(row);
        // The id is used and then incremented: the first insert returns id 1 and the next returns
        // id 2, whatever the table.
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> gone = rows(uri, selection, args);
        table(uri).removeAll(gone);
        return gone.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<ContentValues> rows = rows(uri, selection, args);
        for (ContentValues row : rows) {
            for (Iterator<String> i = values.keySet().iterator(); i.hasNext(); ) {
                String k = i.next();
                // Updated values are stored as strings, like inserted ones; a null stays null.
                row.put(k, values.get(k) == null ? null : String.valueOf(values.get(k)));
            }
        }
        return rows.size();
    }
}
