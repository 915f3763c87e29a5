/*
 * Drives game acceleration end to end against the local servers set up by CoreTestBase. A new-task
 * broadcast, a provider call or a service start makes AccService start a game through UUKit, bring
 * up the VPN service and post a notice to the host's /v1/player/acc_toast endpoint. Each test
 * waits with await, which also plays the system's part. It then checks the SDK's list of
 * accelerating games, the VPN controller and the posted notice bodies, whose code field tells an
 * on notice (0), an off notice (-2), a no-VPN notice (4) and an SDK error apart.
 */
package com.obbedex.acc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.uuromsdk.UUKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A game's task starts with its switch on: AccService accelerates it through UUKit and tells the host. */
@RunWith(RobolectricTestRunner.class)
public class AccelerationTest extends CoreTestBase {

    /**
     * Installs the package and writes its provider row with the switch on, then announces a new
     * task whose data is a package: URI.
     */
    private void startTaskWithSwitchOn(String pkg, String label) {
        install(pkg, label);
        addRow(pkg, 1);
        app.sendBroadcast(new Intent("nemu.intent.action.NEW_TASK", Uri.parse("package:" + pkg)));
    }

    /**
     * Counts the posted notice bodies that carry this code and mention the package anywhere in
     * their text.
     */
    private int notices(int code, String pkg) {
        int n = 0;
        for (String body : host.postsTo("/v1/player/acc_toast")) {
            // The trailing comma keeps codes apart: "code":-2, does not match a body holding
            // "code":-21,. It also means a code written as the last JSON field, with no comma
            // after it, is never counted.
            if (body.contains("\"code\":" + code + ",") && body.contains(pkg)) {
                n++;
            }
        }
        return n;
    }

    private boolean notice(int code, String pkg) {
        return notices(code, pkg) > 0;
    }

    @Test
    public void aGameIsAcceleratedUntilItsTaskStops() throws Exception {
        startTaskWithSwitchOn("com.tencent.ig", "PUBG Mobile");

        // Both conditions are needed: the notice alone does not show that the VPN service was
        // started and is still running.
        await("the acceleration-on notice with the VPN up", () -> notice(0, "com.tencent.ig") && vpn != null);
        // Only this game is accelerating, so index 0 is its entry; the gid comes from the SDK
        // server's data file.
        assertEquals("1002", UUKit.getInstance().getAcceleratingGames().get(0).gid);

        // A stop names the game in the package_name extra, unlike the new-task broadcast, which
        // carries the package in its data.
        Intent stop = new Intent("uu.intent.action.STOP_ACCELERATE");
        stop.putExtra("package_name", "com.tencent.ig");
        app.sendBroadcast(stop);
        await("the VPN down and the off notice", () -> vpn == null && notice(-2, "com.tencent.ig"));
        assertTrue(UUKit.getInstance().getAcceleratingGames().isEmpty());
    }

    @Test
    public void aDuplicateInstanceIsToldItIsNotSupportedAndDoesNotKeepTheGameAccelerated() throws Exception {
        startTaskWithSwitchOn("com.tencent.ig", "PUBG Mobile");
        await("the acceleration", () -> notice(0, "com.tencent.ig"));

        // The same package again, this time with an app_name extra naming a duplicate instance;
        // the original is still accelerated.
        Intent duplicate = new Intent("nemu.intent.action.NEW_TASK", Uri.parse("package:com.tencent.ig"));
        duplicate.putExtra("app_name", "#N1 PUBG Mobile");
        app.sendBroadcast(duplicate);
        // The expected text is read from the app's own resources, so the check holds in any locale
        // the test runs under.
        String notSupported = app.getString(R.string.multi_app_not_supported);
        await("the not-supported toast", () -> ShadowToast.getLatestToast() != null
                && notSupported.equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
        // One stop is sent for the duplicate and one for the original. After both, the VPN must be
        // down and no game accelerated.
        app.sendBroadcast(new Intent("uu.intent.action.STOP_ACCELERATE")
                .putExtra("package_name", "com.tencent.ig").putExtra("app_name", "#N1 PUBG Mobile"));
        app.sendBroadcast(new Intent("uu.intent.action.STOP_ACCELERATE").putExtra("package_name", "com.tencent.ig"));

        await("the VPN down and no game accelerated", () -> vpn == null && UUKit.getInstance().getAcceleratingGames().isEmpty());
    }

    @Test
    public void accStartFromTheStoreAcceleratesTheGameThenLaunchesIt() throws Exception {
        install("com.tencent.ig", "PUBG Mobile");
        // The switch starts off; a successful acc_start is expected both to accelerate the game
        // and to launch it.
        addRow("com.tencent.ig", 0);

        Bundle extras = new Bundle();
        extras.putString("caller_package", "com.obbedex.store");
        // The caller_package extra names the store as the caller, as an outside call would.
        assertTrue(app.getContentResolver().call(ACC_URI, "acc_start", "com.tencent.ig", extras).getBoolean("success"));

        await("the game launched", () -> launchedActivities.stream().anyMatch(
                i -> i.getComponent() != null && "com.tencent.ig".equals(i.getComponent().getPackageName())));
        assertEquals(launchedActivities.toString(), "1002", UUKit.getInstance().getAcceleratingGames().get(0).gid);
    }

    @Test
    public void aLaunchOfAPackageThatIsNoGameLaunchesItOnceTheGameListLacksIt() throws Exception {
        install("com.example.notes", "Notes");
        app.startService(new Intent(app, AccService.class).setAction("nemu.intent.action.ACTION_ACC_LAUNCH")
                .setData(Uri.parse("package:com.example.notes")));

        await("Notes launched", () -> launchedActivities.stream().anyMatch(
                i -> i.getComponent() != null && "com.example.notes".equals(i.getComponent().getPackageName())));
        // The count of /v4/game requests is sampled twice, a second apart. Equal counts show the
        // game list stopped being fetched after the launch. A third sleep before the first sample
        // lets any request already in flight arrive first.
        Thread.sleep(1000);
        long gameLists = uu.requests.stream().filter(r -> r.startsWith("/v4/game")).count();
        Thread.sleep(1000);
        assertEquals("the game list is fetched no more", gameLists, uu.requests.stream().filter(r -> r.startsWith("/v4/game")).count());
    }

    @Test
    public void aNodeRefusingTheMembershipGivesTheFailureNotice() throws Exception {
        startTaskWithSwitchOn("com.miHoYo.GenshinImpact", "Genshin Impact");

        // A failed start is retried once; both fail.
        await("the failure notices", () -> notices(UUKit.CODE_SDK_ERROR, "com.miHoYo.GenshinImpact") == 2);
        // The message the node sent back must reach the store as a value of this tracking event.
        assertTrue(tracked("加速结果", "你当前不是移动端会员，开通后即可加速外服游戏哦"));
        assertTrue(UUKit.getInstance().getAcceleratingGames().isEmpty());
    }

    @Test
    public void anotherVpnTakingOverGivesTheNoVpnNotice() throws Exception {
        startTaskWithSwitchOn("com.tencent.ig", "PUBG Mobile");
        await("the acceleration", () -> notice(0, "com.tencent.ig"));

        // Another app's VPN starts: the system revokes this one.
        vpn.get().onRevoke();
        // Any notice with code 4 counts here; it is not matched against the package.
        await("the VPN down and the no-VPN notice", () -> vpn == null
                && host.postsTo("/v1/player/acc_toast").stream().anyMatch(b -> b.contains("\"code\":4,")));
        assertTrue(UUKit.getInstance().getAcceleratingGames().isEmpty());
    }
}
