/*
 * Checks the package-added path. The app asks its server about a newly installed package. Only a
 * package the server lists gets a provider row and an ACTION_ADD_ACC_PACKAGE broadcast; its switch
 * is off unless the game is on by default. An update of a package already installed is not checked
 * with the server.
 */
package com.obbedex.acc;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PackageAddedTest extends CoreTestBase {

    @Test
    public void aListedPackageGetsItsRowAndBroadcastAnUnlistedOneNothing() throws Exception {
        install("com.example.notes", "Notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        // Waiting for the first check keeps the two packages' requests apart, so the later
        // assertions about the notes package mean something.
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
        // A default-on game gets its row switched on.
        await("the server check", () -> Integer.valueOf(1).equals(switches().get("com.tencent.tmgp.sgame")));
        // Only one request, for the new package; the replacing broadcast made none.
        assertEquals(1, server.requests.size());
        assertFalse(switches().containsKey("com.tencent.ig"));
    }
}
