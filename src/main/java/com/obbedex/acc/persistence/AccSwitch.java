/*
 * Reads and writes per-package acceleration switches and acceleration times through the content
 * resolver at the acc URI. Rows hold a package name, a switch value (0 closed, 1 opened) and an
 * acceleration time. Single-package writes go through insert and return the row id parsed from the
 * returned URI, or -1. Bulk methods build IN selections with one argument per package. checkAccs
 * turns a query cursor back into a package-to-switch map.
 */
package com.obbedex.acc.persistence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obbedex.acc.Logger;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class AccSwitch {

    private static final String TAG = "AccSwitch";

    /**
     * Copies each row into the map and skips empty package names. A package seen twice keeps its
     * last value. The cursor is always closed, even if reading throws.
     */
    public static void checkAccs(Cursor cursor, Map<String, Integer> accSwitchMap) {
        if (cursor != null) {
            try {
                int packagePosition = cursor.getColumnIndex(Accs.Impl.COLUMN_PACKAGE);
                int switchPosition = cursor.getColumnIndex(Accs.Impl.COLUMN_SWITCH);
                while (cursor.moveToNext()) {
                    String item = cursor.getString(packagePosition);
                    int switchValue = cursor.getInt(switchPosition);
                    if (!TextUtils.isEmpty(item)) {
                        accSwitchMap.put(item, switchValue);
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    public static void clearAllAccs(ContentResolver cr) {
        // Null selection and arguments delete every row.
        cr.delete(Accs.Impl.ACC_URI, null, null);
    }

    public static void deleteGames(ContentResolver cr, Collection<String> uninstalledPackages) {
        try {
            if (uninstalledPackages != null && uninstalledPackages.size() > 0) {
                for (String item : uninstalledPackages) {
                    Logger.d(TAG, "deleteGames: item  = " + item);
                }
            }

            // A null collection throws here. The catch block handles it, so nothing is deleted.
            int count = uninstalledPackages.size();
            StringBuilder where = new StringBuilder();

            where.append(Accs.Impl.COLUMN_PACKAGE).append(" IN(");
            where.append("?");

            for (int i = 0; i < count; i++) {
                where.append(", ");
                where.append("?");
            }
            where.append(")");

            String[] whereStringArr = new String[count];
            uninstalledPackages.toArray(whereStringArr);
            cr.delete(Accs.Impl.ACC_URI, where.toString(), whereStringArr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An accTime of zero or less leaves the time column out of the written values.
     */
    public static long disable(ContentResolver cr, String pakname, long accTime) {
        return setSwitch(cr, pakname, false, accTime);
    }

    public static long enable(ContentResolver cr, String pakname, long accTime) {
        return setSwitch(cr, pakname, true, accTime);
    }


    /**
     * 一键启动所有的加速游戏
     */
    public static void enableAllAccs(ContentResolver cr, Collection<String> onlineGames) {
        // Only existing rows are updated. Packages without a row get no new row.
        if (cr == null || onlineGames == null) {
            return;
        }
        int count = onlineGames.size();
        String[] selectionArgs = new String[count];
        onlineGames.toArray(selectionArgs);

        ContentValues values = new ContentValues();
        values.put(Accs.Impl.COLUMN_SWITCH, Accs.Impl.SWITCH_OPENED);

        StringBuilder where = new StringBuilder(50);
        where.append(Accs.Impl.COLUMN_PACKAGE);
        where.append(" in (");

        // One placeholder per package, comma-separated. For 3 games the selection is "package in
        // (?,?,?)".
        for (int i = 0; i < count; i++) {
            where.append("?");
            if (i < count - 1) {
                where.append(",");
            }
        }
        where.append(")");

        try {
            cr.update(Accs.Impl.ACC_URI, values, where.toString(), selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public static boolean isSwitchOpened(Integer opened) {
        // A null switch counts as closed. Only 1, which is SWITCH_OPENED, counts as opened.
        return opened != null && opened == 1;
    }

    /**
     * disabledAccs must not be null. It is modified in place.
     */
    public static void setPackagesDefaultSwitch(ContentResolver cr, Set<String> disabledAccs, Set<String> enabledAccs) {
        Log.d(TAG, "setPackagesDefaultSwitch: ");
        if (enabledAccs != null) {
            // Removes enabled packages from the disabled set, so a package in both sets is written
            // only as opened. For example, disabled {a, b} and enabled {b, c} become disabled {a},
            // which gives 3 rows: a closed, b opened and c opened.
            disabledAccs.removeAll(enabledAccs);
        }

        int countValues = disabledAccs.size();

        // Sized after the removal, so every slot is filled by the two loops below.
        int valuesSize = (enabledAccs != null) ? (countValues + enabledAccs.size()) : countValues;
        ContentValues[] valuesList = new ContentValues[valuesSize];

        int i = 0;
        for (String disabledAcc : disabledAccs) {
            ContentValues values = new ContentValues();
            values.put(Accs.Impl.COLUMN_PACKAGE, disabledAcc);
            values.put(Accs.Impl.COLUMN_SWITCH, Accs.Impl.SWITCH_CLOSED);
            valuesList[i++] = values;
        }

        if (enabledAccs != null) {
            for (String enabledAcc : enabledAccs) {
                ContentValues values = new ContentValues();
                values.put(Accs.Impl.COLUMN_PACKAGE, enabledAcc);
                values.put(Accs.Impl.COLUMN_SWITCH, Accs.Impl.SWITCH_OPENED);
                valuesList[i++] = values;
            }
        }
        try {
            cr.bulkInsert(Accs.Impl.ACC_URI, valuesList);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    private static long setSwitch(ContentResolver cr, String pakname, boolean enabled, long accTime) {
        ContentValues values = new ContentValues();
        values.put(Accs.Impl.COLUMN_PACKAGE, pakname);
        values.put(Accs.Impl.COLUMN_SWITCH, enabled ? Accs.Impl.SWITCH_OPENED
                : Accs.Impl.SWITCH_CLOSED);
        if (accTime > 0)
            values.put(Accs.Impl.COLUMN_ACC_TIME, accTime);

        Uri uri = null;
        try {
            uri = cr.insert(Accs.Impl.ACC_URI, values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        // Returns -1 if the insert threw or returned no URI.
        return uri != null ? AccsContentProvider.parseId(uri) : -1;
    }

    public static long updateAccTime(ContentResolver cr, String pkgName, long accTime) {
        long accId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(Accs.Impl.COLUMN_PACKAGE, pkgName);
            values.put(Accs.Impl.COLUMN_ACC_TIME, accTime);
            // Writes only the package and time. The switch value is not part of these values.
            Uri uri = cr.insert(Accs.Impl.ACC_URI, values);
            if (uri != null) {
                accId = AccsContentProvider.parseId(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accId;
    }
}
