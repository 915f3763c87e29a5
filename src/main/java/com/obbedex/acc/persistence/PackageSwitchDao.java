/*
 * Static helpers that read and write package switch rows through a ContentResolver against
 * AccsContract's Uri, so every change passes through the provider's notify and service logic.
 * Writes are done in four ways: insert with an update fallback, bulk insert of new rows only,
 * update by an IN list, or delete. SQLiteExceptions from most calls are printed and replaced by a
 * neutral result. readSwitches turns a query cursor into a package-to-switch map, which isSwitchOn
 * then tests.
 */
package com.obbedex.acc.persistence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class PackageSwitchDao {

    public static int applyPackageSwitches(
            ContentResolver cr,
            Set<String> disabledPackages,
            Set<String> enabledPackages) {

        if (enabledPackages != null) {
            // Removes enabled packages from the disabled set in place, so the caller's set is
            // changed and a package in both sets ends up enabled; disabledPackages must not be
            // null.
            disabledPackages.removeAll(enabledPackages);
        }

        // Example: disabled {a, b} and enabled {b, c} leave disabled {a}, so the array holds a:0,
        // b:1, c:1 and has size 3.
        int totalPackageSwitches = disabledPackages.size() + (enabledPackages != null ? enabledPackages.size() : 0);

        ContentValues[] bulkValues = new ContentValues[totalPackageSwitches];

        int i = 0;
        for (String packageId : disabledPackages) {
            ContentValues values = new ContentValues();
            values.put("package", packageId);
            values.put("switch", 0);
            bulkValues[i++] = values;
        }

        if (enabledPackages != null) {
            for (String packageId : enabledPackages) {
                ContentValues values = new ContentValues();
                values.put("package", packageId);
                values.put("switch", 1);
                bulkValues[i++] = values;
            }
        }

        int bulkInserted = 0;

        try {
            // The provider's bulkInsert ignores packages that already have a row, so the result
            // counts only new packages and existing switches keep their values.
            bulkInserted = cr.bulkInsert(AccsContract.AccEntry.CONTENT_URI, bulkValues);
        } catch (SQLiteException e) {
            // On SQLiteException the count stays 0.
            e.printStackTrace();
        }

        return bulkInserted;
    }

    public static long enablePackage(ContentResolver cr, String packageId) {
        return setPackageSwitch(cr, packageId, true);
    }

    public static long disablePackage(ContentResolver cr, String packageId) {
        return setPackageSwitch(cr, packageId, false);
    }

    /**
     * Inserts a row through the provider's insert, which updates the existing row instead when the
     * package is already stored.
     */
    private static long setPackageSwitch(ContentResolver cr, String packageId, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("package", packageId);
        values.put("switch", enabled ? 1 : 0);

        Uri uri = null;
        try {
            uri = cr.insert(AccsContract.AccEntry.CONTENT_URI, values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // Returns the new row id parsed from the returned Uri. It returns -1 when an existing row
        // was updated, when nothing changed, or when an SQLiteException occurred.
        long idResult = -1;
        if (uri != null) {
            idResult = AccsContentProvider.parseId(uri);
        }

        return idResult;
    }

    /**
     * A null selection makes the provider delete every row in acc.
     */
    public static void deleteAll(ContentResolver cr) {
        // Clear package switches
        cr.delete(AccsContract.AccEntry.CONTENT_URI, null, null);
    }

    public static void enablePackages(ContentResolver cr, Collection<String> packages) {
        int count = packages.size();
        String[] idArr = new String[count];
        packages.toArray(idArr);
        ContentValues values = new ContentValues();
        values.put("switch", 1);

        // Example: three packages give package in (?,?,?), with the array elements bound in
        // iteration order.
        StringBuilder where = new StringBuilder(50);
        where.append("package")
                .append(" in (");
        for (int i = 0; i < count; i++) {
            where.append("?");
            if (i < (count - 1)) {
                where.append(",");
            }
        }
        where.append(")");
        try {
            cr.update(AccsContract.AccEntry.CONTENT_URI, values, where.toString(), idArr);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public static void readSwitches(Cursor c, Map<String, Integer> packageSwitch) {
        if (c != null) {
            int packageColIndex;
            int swithColIndex;
            try {
                // Column indexes are looked up once, and the cursor must include both package and
                // switch. A package seen twice keeps its last value, and the cursor is closed even
                // if reading throws.
                packageColIndex = c.getColumnIndex("package");
                swithColIndex = c.getColumnIndex("switch");
                while (c.moveToNext()) {
                    packageSwitch.put(c.getString(packageColIndex), c.getInt(swithColIndex));
                }
            } finally {
                c.close();
            }
        }
    }

    public static boolean isSwitchOn(Integer switchSetting) {
        // Null, meaning no row for the package, counts as off; only the value 1 counts as on.
        return switchSetting != null && switchSetting == 1;
    }

    /**
     * Deletes rows whose package is in the collection with one IN query through the provider,
     * which notifies on the collection Uri when rows are removed.
     */
    public static int deletePackages(ContentResolver cr, Collection<String> packages) {
        StringBuilder where = new StringBuilder();
        where.append("package").append(" IN(")
                .append("?");
        int count = packages.size();
        for (int i = 0; i < count; i++) {
            where.append(", ?");
        }
        where.append(")");
        String[] idArr = new String[packages.size()];
        packages.toArray(idArr);
        return cr.delete(AccsContract.AccEntry.CONTENT_URI, where.toString(), idArr);
    }
}
