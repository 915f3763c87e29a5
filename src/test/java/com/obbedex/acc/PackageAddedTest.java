package com.obbedex.acc;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PackageAddedTest extends CoreTestBase {

    @Test
    public void aListedPackageGetsItsRowAndBroadcastAnUnlistedOneNothing() throws Exception {
        install("com.example.notes", "Notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        await("the server check", () -> server.requests.size() == 1);
        install("com.tencent.ig", "PUBG Mobile");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tencent.ig")));

        await("ACTION_ADD_ACC_PACKAGE", () -> broadcastSent("com.obbedex.acc.ACTION_ADD_ACC_PACKAGE", "package:com.tencent.ig"));
        assertEquals(Integer.valueOf(0), switches().get("com.tencent.ig"));
        assertFalse(switches().containsKey("com.example.notes"));
        assertFalse(broadcastSent("com.obbedex.acc.ACTION_ADD_ACC_PACKAGE", "package:com.example.notes"));
    }

    @Test
    public void anUpdateOfAnInstalledPackageAsksNothing() throws Exception {
        Intent replacing = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tencent.ig"));
        replacing.putExtra(Intent.EXTRA_REPLACING, true);
        app.sendBroadcast(replacing);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tencent.tmgp.sgame")));
        await("the server check", () -> broadcastSent("com.obbedex.acc.ACTION_ADD_ACC_PACKAGE", "package:com.tencent.tmgp.sgame"));
        assertEquals(1, server.requests.size());
        assertTrue(switches().containsKey("com.tencent.tmgp.sgame"));
        assertFalse(switches().containsKey("com.tencent.ig"));
    }
}
