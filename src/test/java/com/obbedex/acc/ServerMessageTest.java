/*
 * Tests how the app reacts to "nemu.intent.action.ACCELERATE" broadcasts, each carrying a JSON
 * "params" extra, by checking what they cause: a stopped AccService, cleared switches, a blocked
 * game start, or a log upload to the server that CoreTestBase provides. Every broadcast is
 * followed by idling the main looper, so the receivers have run before anything is asserted.
 * Service starts are only queued by the shadow application, so tests call runStartedServices when
 * the service's own work matters.
 */
package com.obbedex.acc;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** nemu.intent.action.ACCELERATE: the host's and the server's messages, through AccMsgReceiver and AccService. */
@RunWith(RobolectricTestRunner.class)
public class ServerMessageTest extends CoreTestBase {

    /**
     * Returns only after the main looper is idle, so AccMsgReceiver has handled the message; any
     * service it starts is left queued for runStartedServices.
     */
    private void accelerate(String params) {
        Intent intent = new Intent("nemu.intent.action.ACCELERATE");
        intent.putExtra("params", params);
        app.sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void unavailableStopsTheServiceAndClearsTheSwitchesUntilAvailableAgain() throws Exception {
        addRow("com.tencent.tmgp.sgame", 1);
        runStartedServices();

        // With state 1 this message is expected to clear every switch and stop AccService, which
        // the two checks below confirm.
        accelerate("{\"type\":\"accelerate_switch\",\"state\":1,\"msg\":\"expired\"}");
        runStartedServices();
        await("switches cleared", () -> switches().isEmpty());
        // getNextStoppedService takes the oldest stop request off the shadow's queue, so this
        // reads the stop caused by the message above.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(AccService.class.getName(), stopped.getComponent().getClassName());

        // While unavailable, a game start does not reach the service.
        app.sendBroadcast(new Intent("nemu.intent.action.NEW_TASK", Uri.parse("package:com.tencent.tmgp.sgame")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Null means no start request was queued after the NEW_TASK broadcast was handled.
        assertNull(shadowOf(app).getNextStartedService());
        // The server's next message still gets through and makes it available again.
        accelerate("{\"type\":\"accelerate_switch\",\"state\":0}");
        // State 0 brings getAccState back to 0, and a service start is queued again.
        assertEquals(0, AccControl.getAccState(app));
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void code2SendsTheLogsToTheServer() throws Exception {
        // A feedback file under files/feedbacks gives the upload some content to pack.
        File feedbacks = new File(app.getFilesDir(), "feedbacks");
        feedbacks.mkdirs();
        java.nio.file.Files.write(new File(feedbacks, "op-today.txt").toPath(), "feedback".getBytes());

        accelerate("{\"type\":\"toast_open\",\"code\":2}");
        runStartedServices();

        // Polls until a DATA_UPLOAD broadcast has been sent; the upload runs in the started
        // service.
        await("the upload", () -> broadcastSent("nemu.intent.action.DATA_UPLOAD", null));
        assertEquals(1, server.logs.size());
        try (ZipFile zip = new ZipFile(server.logs.get(0))) {
            // The archive's first entry is expected to be named with the "log_" prefix.
            assertTrue(zip.entries().nextElement().getName().startsWith("log_"));
        }
        // Keeps the last DATA_UPLOAD intent, which is the most recent broadcast if several were
        // sent.
        Intent upload = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("nemu.intent.action.DATA_UPLOAD".equals(i.getAction())) upload = i;
        }
        assertEquals("com.netease.nemu_vapi_android.nemu", upload.getPackage());
        // The extra may encode slashes as "\/", which JSON allows, so they are undone before
        // searching for the server's /logs/ URL; the data itself is the failure message.
        assertTrue(upload.getStringExtra("data"), upload.getStringExtra("data").replace("\\/", "/").contains(server.base() + "/logs/"));
    }
}
