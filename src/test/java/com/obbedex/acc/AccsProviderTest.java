/*
 * Exercises the acceleration content provider directly through a ContentResolver: insert, query,
 * update, bulk insert and the acc_start call method. It also checks that writes and a successful
 * acc_start queue AccService starts. CoreTestBase supplies only the setup here; nothing calls
 * await, so the queued starts are inspected and never delivered.
 */
package com.obbedex.acc;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccsProviderTest extends CoreTestBase {

    /**
     * Every row carries acc_time 1000, so the query can show the column was stored.
     */
    private static ContentValues row(String pkg, int on) {
        ContentValues v = new ContentValues();
        v.put("package", pkg);
        v.put("switch", on);
        v.put("acc_time", 1000L);
        return v;
    }

    @Test
    public void insertQueryUpdateAndAccStartFromOutside() {
        ContentResolver cr = app.getContentResolver();
        Uri inserted = cr.insert(ACC_URI, row("com.tencent.tmgp.sgame", 0));
        assertNotNull(inserted);
        assertNotNull("each write starts AccService", shadowOf(app).getNextStartedService());
        // A second insert of the same package updates the row in place.
        assertNull(cr.insert(ACC_URI, row("com.tencent.tmgp.sgame", 1)));
        try (Cursor c = cr.query(inserted, new String[]{"package", "switch", "acc_time"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("com.tencent.tmgp.sgame", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals(1000L, c.getLong(2));
        }
        ContentValues off = new ContentValues();
        off.put("switch", 0);
        // An update by package selection reports exactly one changed row.
        assertEquals(1, cr.update(ACC_URI, off, "package=?", new String[]{"com.tencent.tmgp.sgame"}));

        Bundle extras = new Bundle();
        extras.putString("caller_package", "com.obbedex.store");
        // The package goes in the arg parameter. The switch was just set back to 0, and acc_start
        // turns it on again.
        Bundle result = cr.call(ACC_URI, "acc_start", "com.tencent.tmgp.sgame", extras);
        assertTrue(result.getBoolean("success"));
        assertEquals(Integer.valueOf(1), switches().get("com.tencent.tmgp.sgame"));
        Intent launch = null;
        // Drains the queued service starts and keeps the last one, which must be the launch
        // request carrying the game as a package: URI.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            launch = i;
        }
        assertEquals("nemu.intent.action.ACTION_ACC_LAUNCH", launch.getAction());
        assertEquals("package:com.tencent.tmgp.sgame", launch.getDataString());

        // A package with no row is refused with success false.
        assertFalse(cr.call(ACC_URI, "acc_start", "com.example.unknown", extras).getBoolean("success"));
    }

    @Test
    public void bulkInsertCountsOnlyNewPackages() {
        ContentResolver cr = app.getContentResolver();
        cr.insert(ACC_URI, row("com.tencent.tmgp.sgame", 1));
        // Only the package that had no row is counted. The existing row is neither counted nor
        // switched off, so its switch stays 1.
        assertEquals(1, cr.bulkInsert(ACC_URI, new ContentValues[]{row("com.tencent.tmgp.sgame", 0), row("com.tencent.ig", 0)}));
        assertEquals(Integer.valueOf(1), switches().get("com.tencent.tmgp.sgame"));
    }
}
