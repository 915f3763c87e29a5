/*
 * Exposes the single SQLite table acc through a content provider under authority mumu.accs, where
 * each row maps a package name to an integer switch. Every entry point first matches the Uri, and
 * both the collection path and the acc/# row path go to the same table. SelectionBuilder merges
 * the caller's selection with an _id clause. Writes that change rows notify observers on a Uri;
 * except for delete, they also start AccService. The call method adds an acc_start action that
 * switches a package on through update and then dispatches a launch through AccLauncher.
 */
package com.obbedex.acc.persistence;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.obbedex.acc.AccLauncher;
import com.obbedex.acc.AccService;
import com.obbedex.acc.data.AppData;

import java.util.ArrayList;
import java.util.List;

public class AccsContentProvider extends ContentProvider {

    private static final int ACCS = 1;
    private static final int ACC_ID = 2;

    // The Uri matcher.
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Initialize Android Content Provider Uri matcher
        uriMatcher.addURI("mumu.accs", "acc", ACCS);
        // acc/# matches only a numeric last segment, such as acc/7, which parseId later reads back
        // as 7; any other path gives NO_MATCH.
        uriMatcher.addURI("mumu.accs", "acc/#", ACC_ID);
    }

    /**
     * Both fields are set once in onCreate and shared by every CRUD method; resolver delivers the
     * change notifications.
     */
    private ContentResolver resolver;
    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        resolver = getContext().getContentResolver();
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown ACC_URI: " + uri);
        }

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = null;

        switch (match) {
            case ACCS:
            case ACC_ID:
                // Example: Uri acc/7 with selection switch=? and args [1] yields (switch=?) AND
                // (_id = ?) with args [1, 7].
                SelectionBuilder builder = buildSelection(uri, selection, selectionArgs, match);
                c = db.query("acc", projection, builder.getSelection(),
                        builder.getSelectionArgs(), null, null, sortOrder);
                break;
            default:
                break;
        }

        if (c != null) {
            // Registers the cursor on the requested Uri so it can reload when a later write
            // notifies that Uri.
            c.setNotificationUri(resolver, uri);
        }

        return c;
    }

    /**
     * Reads the second path segment as the row id, so it needs a Uri of the form acc/<id>, such as
     * the one insert returns. A bare acc Uri has only one segment and throws
     * IndexOutOfBoundsException, and a non-numeric segment throws NumberFormatException.
     */
    public static long parseId(Uri uri) {
        return Long.parseLong(uri.getPathSegments().get(1));
    }

    /**
     * Builds the WHERE clause from the caller's selection first, then for ACC_ID an _id match,
     * joined with AND. With neither, the selection is empty, the statement runs without a WHERE
     * clause and covers every row.
     */
    private static SelectionBuilder buildSelection(Uri uri, String selection, String[] selectionArgs, int match) {
        SelectionBuilder selectionBuilder = new SelectionBuilder();

        selectionBuilder.addClause(selection, selectionArgs);

        if (match == ACC_ID) {
            selectionBuilder.addClause("_id = ?", new Long[]{parseId(uri)});
        }

        return selectionBuilder;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the same string for every Uri, matched or not.
        return "acc";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        final int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown ACC_URI: " + uri);
        }

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        long insertId;

        switch (match) {
            case ACCS:
                // The UNIQUE package column makes a second insert of a known package fail, and
                // CONFLICT_IGNORE turns that failure into a return of -1 instead of an exception.
                insertId = db.insertWithOnConflict("acc", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
                // package 已存在时插入失败(只更新其余字段)
                int updateCount = 0;
                if (insertId == -1) {
                    // Removing package from the caller's ContentValues keeps the key column out of
                    // the SET list; the caller's object is changed by this.
                    String packageName = values.getAsString("package");
                    values.remove("package");
                    updateCount = db.update("acc",
                            values,
                            "package=?",
                            new String[]{packageName});
                }
                // returnUri stays null when an existing row was updated, so callers such as
                // PackageSwitchDao get -1 in that case.
                Uri returnUri = null;
                if (insertId > -1) {
                    returnUri = ContentUris.withAppendedId(uri, insertId);
                }

                // Only 数据发生改变 do notifyChange
                if (insertId > -1 || updateCount > 0) {
                    // A new row is announced on its own id Uri, while an update of an existing row
                    // is announced only on the collection Uri.
                    resolver.notifyChange(returnUri != null ? returnUri : uri, null);
                }

                if (returnUri != null || updateCount > 0) {
                    startAccService();
                }

                return returnUri;
            // acc/# Uris are not accepted for insert and return null.
            default:
                return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // An unmatched Uri falls through the switch and returns 0 without throwing, unlike query
        // and insert.
        final int match = uriMatcher.match(uri);

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        int delCount = 0;
        switch (match) {
            case ACCS:
            case ACC_ID:
                SelectionBuilder builder = buildSelection(uri, selection, selectionArgs, match);
                delCount = db.delete("acc", builder.getSelection(),
                        builder.getSelectionArgs());
                if (delCount > 0) {
                    resolver.notifyChange(uri, null);
                }
                break;
        }

        return delCount;
    }

    /**
     * 批量插入, package 已存在的行被忽略
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        final int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown ACC_URI: " + uri);
        }

        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        int insertCount = 0;
        switch (match) {
            case ACCS:
                try {
                    // All rows go in one transaction; if an insert throws, endTransaction in
                    // finally runs without setTransactionSuccessful and every row is rolled back.
                    db.beginTransaction();
                    for (ContentValues value : values) {
                        // Rows whose package already exists are ignored, not updated, so their
                        // switch keeps its old value and they are not counted.
                        long insertId = db.insertWithOnConflict("acc", null, value,
                                SQLiteDatabase.CONFLICT_IGNORE);
                        if (insertId != -1) {
                            insertCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                if (insertCount > 0) {
                    // Notifies the collection Uri once for the whole batch rather than once per
                    // row.
                    resolver.notifyChange(AccsContract.AccEntry.CONTENT_URI, null);

                    startAccService();
                }

                break;
        }

        return insertCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = uriMatcher.match(uri);

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        int updateCount = 0;
        switch (match) {
            case ACCS:
            case ACC_ID:
                SelectionBuilder builder = buildSelection(uri, selection, selectionArgs, match);
                // ACC_ID limits the update to one _id; ACCS with a null selection updates every
                // row.
                updateCount = db.update("acc", values, builder.getSelection(), builder.getSelectionArgs());
                if (updateCount > 0) {
                    resolver.notifyChange(uri, null);

                    startAccService();
                }
                break;
        }

        return updateCount;
    }

    /**
     * Collects AND-joined clauses, keeping positional arguments in the same order as their ?
     * placeholders.
     */
    private static class SelectionBuilder {
        public StringBuilder clauses;
        public List<String> args;

        public SelectionBuilder() {
            this.clauses = new StringBuilder();
            this.args = new ArrayList<>();
        }

        public String getSelection() {
            return this.clauses.toString();
        }

        public <T> void addClause(String clause, T... vals) {

            // A null or empty clause is skipped together with its values, so arguments passed
            // without a selection are dropped.
            if (clause == null || clause.isEmpty())
                return;

            if (this.clauses.length() != 0) {
                this.clauses.append(" AND ");
            }

            // Parentheses keep an OR inside a caller's clause from binding across the AND.
            this.clauses.append("(").append(clause).append(")");
            if (vals != null) {
                for (T val : vals) {
                    // Values are stored as strings because SQLite selection arguments are a
                    // String[]; a Long id becomes its decimal text.
                    this.args.add(val.toString());
                }
            }
        }

        public String[] getSelectionArgs() {
            String[] selectionArgs = new String[args.size()];
            return args.toArray(selectionArgs);
        }
    }

    /**
     * getContext can be null before the provider is attached, and the service start is skipped
     * then.
     */
    private void startAccService() {
        Context c = getContext();
        if (c != null) {
            c.startService(new Intent(c, AccService.class));
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = null;
        // Only the acc_start method is handled, and only with a non-empty package in arg and a
        // non-null extras Bundle; everything else returns null.
        if ("acc_start".equals(method) && !TextUtils.isEmpty(arg) && extras != null) {
            boolean updated = false;
            ContentValues values = new ContentValues();
            values.put("switch", 1);
            // Goes through this provider's update, so a matched row also triggers notifyChange and
            // startAccService; no row is created for an unknown package.
            int updateCount = update(AccsContract.AccEntry.CONTENT_URI, values,
                    "package=?", new String[] { arg });
            if (updateCount > 0) {
                updated = true;
            }

            if (updated) {
                String callName = extras.getString("caller_package");
                // Dispatch happens only when a row was switched on, and caller_package from extras
                // is forwarded as the caller name.
                AccLauncher.dispatchAction(getContext(), AppData.STATE_INSTALLED, true, arg, null, null, callName);
            }

            bundle = new Bundle();
            // The success flag reports whether a row for the package existed and was updated.
            bundle.putBoolean("success", updated);
        }

        return bundle;
    }
}
