/*
 * Drives the feedback WebView screen and the screens it opens. The test plays the page's script:
 * it hands JSON commands to the screen's alert handler and reads the javascript: URL the screen
 * loads in reply. Image picking goes through the permission screen and an upload server. Image
 * viewing goes through the viewer and its bottom dialog, and each screen's result is handed back
 * by hand. Every test runs after init has answered, with the SDK's upload base pointed at the
 * upload server.
 */
package com.netease.uuromsdk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.netease.uuromsdk.SdkTestBase;
import com.netease.uuromsdk.UUKit;
import com.netease.uuromsdk.helper.PreferenceStore;
import com.netease.uuromsdk.receiver.QoSKeepAliveReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.UploadServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// A plain Application: the test makes UUKit's calls itself, as a host app would.
@Config(application = Application.class)
public class FeedbackScreensTest extends SdkTestBase {
    private UploadServer upload;
    private WebViewActivity page;

    @Before
    public void setUp() throws Exception {
        upload = new UploadServer(0).start();
        // Points the SDK's upload base at this test's upload server.
        ShadowSystemProperties.override("uu.upload.base", upload.base());
        boolean[] done = {false};
        // The result code is ignored; setUp only waits for init to answer.
        kit("standin-player-0001").init((resultCode, list, msg) -> done[0] = true);
        run(() -> done[0]);
    }

    @After
    public void tearDown() {
        upload.stop();
    }

    private static void run(BooleanSupplier until) {
        // At most 300 rounds of 20 ms, about 6 s. If the condition still does not hold, the test
        // fails with "timed out".
        for (int i = 0; i < 300 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", until.getAsBoolean());
    }

    /** UUKit.feedbackWebView(), and the screen it starts. */
    private WebView openFeedback() {
        UUKit.getInstance().feedbackWebView();
        // Robolectric records the launch instead of performing it, so the test builds the activity
        // from the recorded intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        return page.getWebView();
    }

    /** What the page's alert() does: hands a {"method", "data"} command to the screen. */
    private void pageSays(String json) {
        WebView web = page.getWebView();
        // The JsResult's receiver does nothing, so how the alert is confirmed has no effect; the
        // page URL passed is the last one loaded.
        shadowOf(web).getWebChromeClient().onJsAlert(web, shadowOf(web).getLastLoadedUrl(), json, new JsResult(r -> { }));
    }

    private String lastScript() {
        // The screen replies by loading a javascript: URL, so the last loaded URL is its latest
        // reply script.
        return shadowOf(page.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void feedbackWebViewLoadsTheServersPageWithTheSession() {
        WebView web = openFeedback();
        assertEquals(server.base() + "/app/feedback", shadowOf(web).getLastLoadedUrl());
        // Only the presence of the Ntes-UU header is checked, not its value.
        assertNotNull(shadowOf(web).getLastAdditionalHttpHeaders().get("Ntes-UU"));
    }

    @Test
    public void thePagesFeedbackListComesFromTheServer() {
        openFeedback();
        pageSays("{\"method\":\"get_feedback_list\",\"data\":{\"callback_id\":\"list\"}}");
        run(() -> lastScript().startsWith("javascript:put_feedback_list("));
        // The reply carries back the callback_id the command sent, along with the list from the
        // server.
        assertTrue(lastScript(), lastScript().contains("\"callback_id\":\"list\"") && lastScript().contains("Lag in PUBG Mobile"));
    }

    @Test
    public void aCommandWithoutAnOptionalKeyIsStillAnswered() {
        openFeedback();
        // A data object without callback_id must still get a reply.
        pageSays("{\"method\":\"get_feedback_list\",\"data\":{}}");
        run(() -> lastScript().startsWith("javascript:put_feedback_list("));
        assertTrue(lastScript(), lastScript().contains("Lag in PUBG Mobile"));
    }

    @Test
    public void aPickedImageIsUploadedAndItsUrlHandedToThePage() {
        openFeedback();
        pageSays("{\"method\":\"pick_image_url\",\"data\":{\"callback_id\":\"7\"}}");
        // Granted before the permission screen is built, so that screen finds the permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Building the permission screen the page started lets the flow go on to the picker.
        Robolectric.buildActivity(RequestPermissionActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        Uri image = Uri.parse("content://gallery/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40×30 PNG, so the content read from the URI is a valid image.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // The picker's result carries the content URI registered above.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));

        run(() -> lastScript().startsWith("javascript:return_image_url("));
        // Exactly one upload is recorded, and its name must begin with "uu/".
        assertEquals(1, upload.uploads.size());
        assertTrue(upload.uploads.get(0), upload.uploads.get(0).startsWith("uu/"));
        // The reply's JSON has a space after the colon, so callback_id is matched with that
        // spacing.
        assertTrue(lastScript(), lastScript().contains("\"callback_id\": \"7\"") && lastScript().contains(upload.base() + "/files/"));
    }

    @Test
    public void theImageViewerDeletesAnImageOnceTheBottomDialogConfirms() {
        openFeedback();
        // Opens the viewer at image 0 of two, with deleting allowed.
        pageSays("{\"method\":\"view_images\",\"data\":{\"index\":0,\"images\":[\"http://127.0.0.1/a.jpg\",\"http://127.0.0.1/b.jpg\"],\"show_delete\":true}}");
        ShadowActivity.IntentForResult view = shadowOf(page).getNextStartedActivityForResult();
        // The system's copy of the launch intent, as it starts the viewer again after the app's process was gone.
        Parcel sent = Parcel.obtain();
        view.intent.writeToParcel(sent, 0);
        // The viewer is first built from the original intent; the parcel copy is used only when it
        // is rebuilt.
        ActivityController<ImageViewerActivity> viewerScreen = Robolectric.buildActivity(ImageViewerActivity.class, view.intent).setup();
        ImageViewerActivity viewer = viewerScreen.get();
        // The buttons take no click in the first 800 ms of the clock, which a device is long past.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // View ids are looked up by name in the app's resources.
        viewer.findViewById(app.getResources().getIdentifier("uu_delete", "id", app.getPackageName())).performClick();

        ShadowActivity.IntentForResult ask = shadowOf(viewer).getNextStartedActivityForResult();
        BottomDialogActivity dialog = Robolectric.buildActivity(BottomDialogActivity.class, ask.intent).setup().get();
        dialog.findViewById(app.getResources().getIdentifier("uu_positive_title", "id", app.getPackageName())).performClick();
        // 300 ms lets the dialog's closing steps run on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(dialog.isFinishing());
        // RESULT_POSITIVE is the code the viewer receives as confirmation of the delete.
        assertEquals(BottomDialogActivity.RESULT_POSITIVE, shadowOf(dialog).getResultCode());

        shadowOf(viewer).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // One image is left, so "1/1" means position 1 of 1.
        assertEquals("1/1", viewer.mTitle.getText().toString());
        // The app goes to the background, its process is killed, and the user comes back: the deletion stays.
        Bundle state = new Bundle();
        viewerScreen.saveInstanceState(state);
        sent.setDataPosition(0);
        // Rebuilt from the parcelled intent and the saved state, the way the system restores it
        // after process death.
        viewer = Robolectric.buildActivity(ImageViewerActivity.class, Intent.CREATOR.createFromParcel(sent)).setup(state).get();
        assertEquals("1/1", viewer.mTitle.getText().toString());
        viewer.onBackPressed();
        // Pressing back finishes the viewer with RESULT_OK and an intent describing the images
        // that remain.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        shadowOf(page).receiveResult(view.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The page is told the new list: index 0, only the first image left, and show_delete
        // false.
        assertEquals("javascript:delete_image_url({\"index\":0,\"images\":[\"http://127.0.0.1/a.jpg\"],\"show_delete\":false})", lastScript());
    }

    @Test
    public void aUuMobileLinkOpensTheBundledFeedbackPageAndAnUnknownOneIsRefused() throws Exception {
        WebView web = openFeedback();
        // Handing the link to the client as a navigation starts a new WebViewActivity instead of
        // loading the link in this one.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "uu-mobile://user_feedback");
        WebViewActivity bundled = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/html/feedback/index_chs.html", shadowOf(bundled.getWebView()).getLastLoadedUrl());
        // The page's script reads no other file of the device.
        assertFalse(bundled.getWebView().getSettings().getAllowFileAccessFromFileURLs());
        try (java.io.InputStream html = app.getAssets().open("html/feedback/index_chs.html")) {
            // The bundled page issues the same get_feedback_list command that the screen serves.
            assertTrue(new String(html.readAllBytes(), "UTF-8").contains("get_feedback_list"));
        }

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "uu-mobile://nothing");
        // Refusal shows as the toast, and no screen is started.
        assertEquals("暂不支持此链接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startedOnAUufeedbackUriItLogsInAgainStoresTheSessionAndLoadsTheFeedbackPage() {
        // With no stored session, the screen must log in before it can load the page.
        new PreferenceStore(app).remove("session_id").commit();
        // Cleared so that requests.get(0) is the first request this screen makes.
        server.requests.clear();
        page = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class).setData(Uri.parse("uu://uufeedback"))).setup().get();
        // Any loaded URL ends the wait; the assertion then checks that it is the feedback page.
        run(() -> lastScript() != null);
        assertEquals(server.base() + "/app/feedback", lastScript());
        // Host is asked first, then auth, and both are answered ok.
        assertTrue(server.requests.toString(), server.requests.get(0).startsWith("/v4/host: ok") && server.requests.get(1).startsWith("/v4/auth: ok"));
        assertNotNull(new PreferenceStore(app).getDecryptedString("session_id", null));
    }

    @Test
    public void theQoSKeepAliveAlarmCancelsTheStoredQoSAway() {
        new PreferenceStore(app).putEncryptedString("qos_id", "qos-1").commit();
        // An explicit broadcast to the receiver, as the alarm would send it.
        app.sendBroadcast(new Intent(app, QoSKeepAliveReceiver.class));
        // Two separate waits in order: first the server sees the qos request, then the stored
        // qos_id disappears.
        run(() -> server.requests.contains("/v4/qos: ok"));
        run(() -> new PreferenceStore(app).getDecryptedString("qos_id", null) == null);
    }
}
