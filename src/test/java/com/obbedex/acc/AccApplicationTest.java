/*
 * Checks that the application class declared in the manifest is the one Robolectric starts, and
 * that it registers an AccMsgReceiver at runtime. Actions are gathered from the filters of every
 * registered AccMsgReceiver into one set, so the four expected actions may be split over several
 * registrations and still pass.
 */
package com.obbedex.acc;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccApplicationTest {

    @Test
    public void startsFromManifestAndRegistersItsReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AccApplication);
        Set<String> actions = new HashSet<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof AccMsgReceiver) {
                IntentFilter f = w.getIntentFilter();
                for (int i = 0; i < f.countActions(); i++) actions.add(f.getAction(i));
            }
        }
        // The set's text is the failure message, so a missing action shows which actions were
        // registered.
        assertTrue(actions.toString(), actions.contains("nemu.intent.action.NEW_TASK")
                && actions.contains(Intent.ACTION_BOOT_COMPLETED)
                && actions.contains("nemu.intent.action.SHOW_ACCELERATOR_PANEL")
                && actions.contains("uu.intent.action.STOP_ACCELERATE"));
    }
}
