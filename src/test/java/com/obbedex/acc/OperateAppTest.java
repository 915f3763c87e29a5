/*
 * Sends four OPERATE_APP broadcasts for one installed game, with states 3, 9, 13 and 5. It then
 * checks that they produced INSTALL_APP broadcasts addressed to the app itself and exactly one
 * activity start, the game's main activity. The receiver runs on the main looper, which is idled
 * once after all four are sent.
 */
package com.obbedex.acc;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.Emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** com.obbedex.action.OPERATE_APP through AccMsgReceiver: install states go back to the app, 13 launches the game. */
@RunWith(RobolectricTestRunner.class)
public class OperateAppTest {

    @Test
    public void installStatesAskTheAppToInstallAndInstalledLaunchesTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        Emulator.installPackage(app, "com.tencent.ig", "PUBG Mobile");

        for (int state : new int[]{3, 9, 13, 5}) {
            app.sendBroadcast(new Intent("com.obbedex.action.OPERATE_APP").putExtra("app_state", state).putExtra("pkg", "com.tencent.ig"));
        }
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> installs = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.obbedex.action.INSTALL_APP".equals(i.getAction())) installs.add(i);
        }
        // State 9's broadcast is second, so the first comes from state 3; states 13 and 5 send
        // none.
        assertEquals(2, installs.size());
        assertEquals(app.getPackageName(), installs.get(1).getPackage());
        assertEquals(9, installs.get(1).getIntExtra("app_state", 0));
        assertEquals("com.tencent.ig", installs.get(1).getStringExtra("pkg"));
        assertEquals("com.tencent.ig.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second activity start would mean a state other than 13 also launched the game.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
