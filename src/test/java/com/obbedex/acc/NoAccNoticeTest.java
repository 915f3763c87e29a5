/*
 * Checks the notice for a game whose switch is off: the host gets a code -1 notice, no VPN starts
 * and nothing is accelerated. It also checks that the notice counts kept in the nfy_wt preference
 * start over in a new week. Notify state listing the game is saved first, so that the game may get
 * notices at all.
 */
package com.obbedex.acc;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.netease.uuromsdk.UUKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoAccNoticeTest extends CoreTestBase {

    @Test
    public void aGameWhoseSwitchIsOffGetsTheNoAccNoticeAndNoVpn() throws Exception {
        install("com.tencent.ig", "PUBG Mobile");
        addRow("com.tencent.ig", 0);
        AccNotifier.saveNotifyState(app, Collections.singleton("com.tencent.ig"), 7, 2, 7, 21);

        app.sendBroadcast(new Intent("nemu.intent.action.NEW_TASK", Uri.parse("package:com.tencent.ig")));
        // The broadcast and the service starts it queued are delivered once before the first await
        // round.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();

        await("the no-acc notice", () -> !host.postsTo("/v1/player/acc_toast").isEmpty());
        String notice = host.postsTo("/v1/player/acc_toast").get(0);
        assertTrue(notice, notice.contains("\"code\":-1") && notice.contains("com.tencent.ig"));
        // vpnStarted shows that no VPN start was ever asked for, not merely that none is running
        // now.
        assertTrue(!vpnStarted && vpn == null);
        assertTrue(UUKit.getInstance().getAcceleratingGames().isEmpty());
    }

    @Test
    public void theNoticeCountsOfAnEarlierWeekStartAgain() throws Exception {
        install("com.tencent.ig", "PUBG Mobile");
        addRow("com.tencent.ig", 0);
        AccNotifier.saveNotifyState(app, Collections.singleton("com.tencent.ig"), 7, 2, 7, 21);
        int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Last week ended one notice short of the week limit, on this weekday one short of the day limit.
        AppHelper.getPrefs(app).edit().putString("nfy_wt", (week == 1 ? 2 : week - 1) + "/20/" + day + "/6").commit();

        app.sendBroadcast(new Intent("nemu.intent.action.NEW_TASK", Uri.parse("package:com.tencent.ig")));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();

        // After one notice in the new week both counts restart at 1; in week 10 on day 3 this
        // reads 10/1/3/1.
        String counted = week + "/1/" + day + "/1";
        await("the notice counted afresh", () -> counted.equals(AppHelper.getPrefs(app).getString("nfy_wt", null)));
    }
}
