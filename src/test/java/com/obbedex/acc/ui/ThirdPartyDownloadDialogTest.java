/*
 * Tests ThirdPartyDownloadDialog with and without AppData. With data, it checks the file name,
 * version and size lines, then taps the clickable span in tv_desc and waits for a feedback action
 * to reach the host's /v1/player endpoint. It then taps app_btn, expects an install broadcast
 * addressed to the store package, and expects the dialog to close. Without data, showing the
 * dialog must cancel it.
 */
package com.obbedex.acc.ui;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.obbedex.acc.AppPerfomer;
import com.obbedex.acc.CoreTestBase;
import com.obbedex.acc.R;
import com.obbedex.acc.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The third-party download dialog: the app's details, the download handed to the store, the report link. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyDownloadDialogTest extends CoreTestBase {

    @Test
    public void showsTheAppHandsTheDownloadToTheStoreAndReportsToTheHost() throws Exception {
        AppData game = new AppData();
        game.setPackageName("com.tencent.ig");
        game.setName("PUBG Mobile");
        game.setVersionName("3.1.0");
        // 1536 × 1024 = 1,572,864 bytes, which is 1536 / 1024 = 1.5 of the next unit, shown as
        // "1.5M".
        game.setFileSize(1536 * 1024);
        ThirdPartyDownloadDialog dialog = new ThirdPartyDownloadDialog(app);
        dialog.setAppData(game);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        // The expected name keeps only the first nine characters of "com.tencent.ig", followed by
        // six dots.
        assertEquals("文件名：com.tence......", dialog.fileNameView.getText().toString());
        assertEquals("版本：3.1.0", dialog.versionView.getText().toString());
        assertEquals("大小：1.5M", dialog.fileSizeView.getText().toString());

        TextView desc = dialog.findViewById(R.id.tv_desc);
        ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class)[0].onClick(desc);
        await("the feedback action at the host", () -> host.postsTo("/v1/player").contains("{\"action\":\"feedback\"}"));

        dialog.findViewById(R.id.app_btn).performClick();
        // get throws NoSuchElementException if no install broadcast was sent, which fails the
        // test.
        Intent install = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> AppPerfomer.ACTION_CLICK_INSTALLATION.equals(i.getAction())).findFirst().get();
        assertEquals(AppPerfomer.PACKAGE_MUMU_STORE, install.getPackage());
        assertEquals("com.tencent.ig", install.getStringExtra("package"));
        // The button both hands off the download and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutAppDataTheDialogIsCanceledInsteadOfCrashing() {
        ThirdPartyDownloadDialog dialog = new ThirdPartyDownloadDialog(app);
        // A one-element array lets the lambda set the flag, since captured locals must stay
        // effectively final.
        boolean[] canceled = {false};
        dialog.setOnCancelListener(d -> canceled[0] = true);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The cancel listener has already run once show and the looper idle have finished.
        assertTrue(canceled[0]);
    }
}
