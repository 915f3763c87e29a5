/*
 * Checks what a boot-completed broadcast makes the app do. It asks the app's server about the
 * installed packages, stores a switch row for each game, saves tips settings and the packages to
 * notify in the app's prefs, and sends a tracking event for games switched on. The second test
 * makes the server answer with errors and checks that an existing switch stays on.
 */
package com.obbedex.acc;

import android.content.Intent;
import android.content.SharedPreferences;

import com.obbedex.acc.request.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BootTest extends CoreTestBase {

    @Test
    public void bootFetchesTipsAndSwitchesThenTracksTheSwitchedOnGames() throws Exception {
        install("com.tencent.tmgp.sgame", "Honor of Kings");
        install("com.tencent.ig", "PUBG Mobile");
        install("com.example.notes", "Notes");
        // Switched on in an earlier session.
        addRow("com.tencent.tmgp.sgame", 1);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // The notes package gets no row, so a size of 2 means both games were recorded.
        await("switch rows", () -> switches().size() == 2);
        assertEquals(Integer.valueOf(1), switches().get("com.tencent.tmgp.sgame"));
        assertEquals(Integer.valueOf(0), switches().get("com.tencent.ig"));
        SharedPreferences prefs = AppHelper.getPrefs(app);
        // The tips settings land in prefs apart from the rows, so they are awaited on their own.
        await("tips settings", () -> prefs.contains("nfy_ts"));
        assertEquals("3/2/5/15", prefs.getString("nfy_ts", null));
        assertEquals(new HashSet<>(Arrays.asList("com.tencent.tmgp.sgame", "com.tencent.ig")), prefs.getStringSet("acc_ntfs", null));
        await("emulator-launch tracking", () -> tracked("\u6a21\u62df\u5668\u542f\u52a8\u5f00\u5173\u72b6\u6001", "Honor of Kings"));
    }

    @Test
    public void bootKeepsTheSwitchesWhenTheServerAnswersWithAnError() throws Exception {
        install("com.tencent.ig", "PUBG Mobile");
        addRow("com.tencent.ig", 1);
        // The app's server answers every request under this base with an error code.
        ShadowSystemProperties.override("acc.server.base", server.base() + "/broken");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // The request having arrived is not enough. Waiting until the OkHttp dispatcher has no
        // running calls ensures the error answer has been handled before the switch is read.
        await("the games check answered", () -> server.requests.contains("POST /broken/v1/games/check")
                && RequestManager.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        assertEquals(Integer.valueOf(1), switches().get("com.tencent.ig"));
    }
}
