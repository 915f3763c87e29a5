// Stand-in for the emulator (the app's host program): boots the app from its manifest under Robolectric with the
// stand-ins of stubs/ running, delivers the steps given on the command line and prints what the app did.
package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.uuromsdk.UUKit;
import com.netease.uuromsdk.model.Game;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class Emulator {
    /** Usage: see README. Each argument is one step: a verb and its words. */
    public static void main(String[] args) {
        System.setProperty("host.steps", String.join("\u0001", args));
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Installs a package (a game) with its launcher activity, as the package manager would hold it. */
    public static PackageInfo installPackage(Context context, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = pkg;
            activityInfo.name = pkg + ".Main";
            activityInfo.applicationInfo = info.applicationInfo;
        }});
        return info;
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
        private Application app;
        private int broadcastsSeen;
        private int toastsSeen;
        private int startId;
        private String pngDir;
        private String accelerating = "[]";
        /** The activities started for a result, with the one that asked: it gets the result when they finish. */
        private final Map<ActivityController<? extends Activity>, Activity> askers = new HashMap<>();
        /** The system's record of activity starts with their request codes (any ShadowActivity reads it). */
        private ShadowActivity starts;
        /** The real time up to which the app's clock has been moved. */
        private long clock;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            starts = shadowOf(new Activity());
            clock = System.currentTimeMillis();
            StandIns.start(app);
            print("app started: " + app.getClass().getName() + " " + app.getPackageName());
            pump(300);
            String steps = System.getProperty("host.steps", "");
            for (String step : steps.isEmpty() ? new String[0] : steps.split("\u0001")) {
                System.out.println();
                print("> " + step);
                perform(step.trim().split("\\s+"));
                pump(1500);
                report();
            }
            System.out.println();
            printRows();
            print("services running: " + services.keySet());
            StandIns.stop();
        }

        private void perform(String[] w) throws Exception {
            switch (w[0]) {
                case "png": pngDir = w[1]; new File(pngDir).mkdirs(); break;
                case "install": install(w[1], w.length > 2 ? String.join(" ", Arrays.copyOfRange(w, 2, w.length)) : w[1]); break;
                case "setprop": ShadowSystemProperties.override(w[1], w[2]); break;
                case "broadcast":
                    app.sendBroadcast(intent(w));
                    broadcastsSeen = shadowOf(app).getBroadcastIntents().size();
                    break;
                case "service": deliver(intent(w).setComponent(new ComponentName(app, "com.obbedex.acc.AccService"))); break;
                case "query": printCursor(app.getContentResolver().query(Uri.parse(w[1]), null, null, null, null)); break;
                case "insert": print("inserted " + app.getContentResolver().insert(Uri.parse(w[1]), values(w, 2))); break;
                case "update": print("updated " + app.getContentResolver().update(Uri.parse(w[1]), values(w, 2), null, null) + " rows"); break;
                case "call": print("call returned " + app.getContentResolver().call(Uri.parse(w[1]), w[2], w.length > 3 ? w[3] : null, extras(w, 4))); break;
                case "click": click(w[1]); break;
                case "wait": pump(Long.parseLong(w[1])); break;
                case "cat": cat(w[1]); break;
                case "revoke": revokeVpn(); break;
                case "sdk": sdk(w); break;
                case "page": page(String.join(" ", Arrays.copyOfRange(w, 1, w.length))); break;
                case "link": link(w[1]); break;
                default: StandIns.command(w);
            }
        }

        /** Calls UUKit as an SDK user would: "sdk feedback CONTACT CONTENT..." or "sdk delays" (of each accelerating game). */
        private void sdk(String[] w) throws Exception {
            UUKit kit = UUKit.getInstance();
            if (w[1].equals("feedback")) {
                kit.feedback(String.join(" ", Arrays.copyOfRange(w, 3, w.length)), w[2], (code, msg) -> print("UUKit.feedback answered " + code + " " + msg));
            } else if (w[1].equals("delays")) {
                for (Game g : kit.getAcceleratingGames()) {
                    kit.getDelays(g, (code, time, msg) -> print("UUKit.getDelays(" + g.name + ") answered " + code + " " + time + " ms " + msg));
                }
            } else {
                UUKit.class.getMethod(w[1]).invoke(kit);
                print("called UUKit." + w[1] + "()");
            }
        }

        /** Prints the app's files under its files dir whose path starts with the given one ("feedbacks/op-"). */
        private void cat(String prefix) throws Exception {
            File start = new File(app.getFilesDir(), prefix);
            File[] files = start.getParentFile().listFiles();
            for (File f : files == null ? new File[0] : files) {
                if (!f.getPath().startsWith(start.getPath())) continue;
                print("file " + f.getName() + ":");
                for (String line : java.nio.file.Files.readAllLines(f.toPath())) print("  " + line);
            }
        }

        /** Another app takes the VPN: the system revokes the running VpnService. */
        private void revokeVpn() {
            for (ServiceController<? extends Service> c : services.values()) {
                if (c.get() instanceof android.net.VpnService) {
                    print("the system revokes " + c.get().getClass().getName());
                    ((android.net.VpnService) c.get()).onRevoke();
                }
            }
        }

        private Intent intent(String[] w) {
            Intent i = new Intent(w[1]);
            for (int k = 2; k < w.length; k++) {
                String[] kv = w[k].split("=", 2);
                if (kv[0].equals("data")) i.setData(Uri.parse(kv[1]));
                else if (kv[0].equals("component")) i.setClassName(app, kv[1]);
                else if (kv[0].endsWith(":int")) i.putExtra(kv[0].substring(0, kv[0].length() - 4), Integer.parseInt(kv[1]));
                else if (kv[0].endsWith(":bool")) i.putExtra(kv[0].substring(0, kv[0].length() - 5), Boolean.parseBoolean(kv[1]));
                else i.putExtra(kv[0], kv[1]);
            }
            return i;
        }

        private Bundle extras(String[] w, int from) {
            Bundle b = new Bundle();
            for (int k = from; k < w.length; k++) {
                String[] kv = w[k].split("=", 2);
                b.putString(kv[0], kv[1]);
            }
            return b;
        }

        private ContentValues values(String[] w, int from) {
            ContentValues v = new ContentValues();
            for (int k = from; k < w.length; k++) {
                String[] kv = w[k].split("=", 2);
                v.put(kv[0], kv[1]);
            }
            return v;
        }

        private void install(String pkg, String label) {
            installPackage(app, pkg, label);
            print("installed " + pkg + " (" + label + ")");
        }

        /**
         * Runs the main looper for a while, its clock moving with the real time, playing the system's part for services
         * and activities.
         */
        private void pump(long millis) throws Exception {
            ShadowApplication sa = shadowOf(app);
            long end = System.currentTimeMillis() + millis;
            do {
                tick();
                Intent started;
                while ((started = sa.getNextStartedService()) != null) deliver(started);
                Intent stopped;
                while ((stopped = sa.getNextStoppedService()) != null) destroy(stopped.getComponent().getClassName());
                for (String name : new ArrayList<>(services.keySet())) {
                    ShadowService shadow = shadowOf(services.get(name).get());
                    if (shadow.isStoppedBySelf()) destroy(name);
                }
                ShadowActivity.IntentForResult start;
                while ((start = starts.getNextStartedActivityForResult()) != null) {
                    launch(start.intent, start.requestCode >= 0 && !activities.isEmpty() ? asking() : null);
                }
                for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
                    if (c.get().isFinishing()) {
                        activities.remove(c);
                        print("activity finished: " + c.get().getClass().getName());
                        c.pause().stop().destroy();
                        Activity asker = askers.remove(c);
                        if (asker != null) shadowOf(asker).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    }
                }
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
            tick();
        }

        /** Moves the app's clock on by the real time gone by, running what falls due on the main looper. */
        private void tick() {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - clock));
            clock = now;
        }

        @SuppressWarnings("unchecked")
        private void deliver(Intent intent) throws Exception {
            ComponentName cn = intent.getComponent();
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
                print("service intent for elsewhere: " + describe(intent));
                return;
            }
            String name = cn.getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, c);
                publishRunningServices();
                print("service created: " + name);
            }
            c.withIntent(intent).startCommand(0, ++startId);
        }

        private void destroy(String name) {
            ServiceController<? extends Service> c = services.remove(name);
            if (c != null) {
                c.destroy();
                publishRunningServices();
                print("service stopped: " + name);
            }
        }

        private void publishRunningServices() {
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
            for (String name : services.keySet()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, name);
                info.started = true;
                running.add(info);
            }
            shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(running);
        }

        /** Starts an activity of the app; the user answers one elsewhere that an activity (asker) asks a result of. */
        @SuppressWarnings("unchecked")
        private void launch(Intent intent, Activity asker) throws Exception {
            ComponentName cn = intent.getComponent();
            if (cn != null && cn.getPackageName().equals(app.getPackageName())) {
                ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cn.getClassName()), intent).setup();
                activities.add(c);
                if (asker != null) askers.put(c, asker);
                print("activity started: " + cn.getClassName());
            } else if (asker != null) {
                shadowOf(asker).receiveResult(intent, Activity.RESULT_OK, answer(intent));
            } else {
                print("activity intent for elsewhere: " + describe(intent));
            }
        }

        /** The newest activity still open: the one that asked for a result. */
        private Activity asking() {
            for (int i = activities.size() - 1; i > 0; i--) {
                if (!activities.get(i).get().isFinishing()) return activities.get(i).get();
            }
            return activities.get(0).get();
        }

        /** What the user answers when an activity asks another app: allows the permissions asked, or picks a picture. */
        private Intent answer(Intent asked) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
                String[] permissions = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                print("the user allows: " + Arrays.toString(permissions));
                shadowOf(app).grantPermissions(permissions);
                return new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[permissions.length]);
            }
            print("the user accepts: " + describe(asked));
            return Intent.ACTION_GET_CONTENT.equals(asked.getAction()) ? picture() : null;
        }

        /** The user picks a picture from the gallery: a 64x48 PNG. */
        private Intent picture() {
            Uri uri = Uri.parse("content://media/external/images/media/1");
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            shadowOf(app.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(png.toByteArray()));
            return new Intent().setData(uri);
        }

        /** What the shown web page's script does with alert(JSON): hands it to the page's WebChromeClient. */
        private void page(String json) {
            WebView web = shownWebView();
            if (web != null) {
                print("page says " + json);
                shadowOf(web).getWebChromeClient().onJsAlert(web, shadowOf(web).getLastLoadedUrl(), json, new android.webkit.JsResult(r -> { }));
            }
        }

        /** The user taps a link to the URL in the shown web page: the page's WebViewClient decides what happens. */
        private void link(String url) {
            WebView web = shownWebView();
            if (web != null) {
                print("the user taps a link to " + url);
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
            }
        }

        /** The web page in the topmost window that shows one. */
        private WebView shownWebView() {
            for (View root : topFirst()) {
                WebView web = findWebView(root);
                if (web != null) return web;
            }
            print("no web page shown");
            return null;
        }

        private WebView findWebView(View v) {
            if (v instanceof WebView) return (WebView) v;
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                WebView web = findWebView(((ViewGroup) v).getChildAt(i));
                if (web != null) return web;
            }
            return null;
        }

        private void click(String idName) {
            int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
            for (View root : topFirst()) {
                View v = root.findViewById(id);
                if (v != null && v.isShown()) {
                    if (v.isEnabled()) v.performClick();
                    print(v.isEnabled() ? "clicked " + idName : "view " + idName + " is shown but disabled: not clicked");
                    return;
                }
            }
            print("no view shown with id " + idName);
        }

        private List<View> windows() {
            WindowManager wm = (WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE);
            return new ArrayList<>(((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews());
        }

        /** The shown windows, the topmost (the newest) first. */
        private List<View> topFirst() {
            List<View> windows = windows();
            java.util.Collections.reverse(windows);
            return windows;
        }

        private void report() throws Exception {
            StandIns.report();
            List<String> names = new ArrayList<>();
            List<Game> running = UUKit.getInstance().getAcceleratingGames();
            if (running != null) for (Game g : running) names.add(g.name + " (gid " + g.gid + ")");
            String games = names.toString();
            if (!games.equals(accelerating)) print("UUKit.getAcceleratingGames(): " + (accelerating = games));
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (; broadcastsSeen < sent.size(); broadcastsSeen++) print("broadcast sent: " + describe(sent.get(broadcastsSeen)));
            if (toastsSeen < ShadowToast.shownToastCount()) {
                View view = ShadowToast.getLatestToast().getView();
                print("toast: " + (view instanceof TextView ? ((TextView) view).getText() : ShadowToast.getTextOfLatestToast()));
            }
            toastsSeen = ShadowToast.shownToastCount();
            int n = 0;
            for (View root : windows()) {
                List<String> texts = new ArrayList<>();
                collectTexts(root, texts);
                n++;
                if (!texts.isEmpty()) print("window " + n + " shown: " + texts);
                if (pngDir != null && root.getWidth() > 0 && root.getHeight() > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(bitmap));
                    File file = new File(pngDir, "window-" + n + ".png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    print("saved " + file);
                }
            }
        }

        private void collectTexts(View v, List<String> texts) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof WebView) texts.add("page " + shadowOf((WebView) v).getLastLoadedUrl());
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                String t = ((TextView) v).getText().toString();
                if (v instanceof android.widget.CompoundButton) t += ((android.widget.CompoundButton) v).isChecked() ? " [on]" : " [off]";
                texts.add(t);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), texts);
            }
        }

        private void printRows() {
            try {
                print("rows of content://mumu.accs/acc:");
                printCursor(app.getContentResolver().query(Uri.parse("content://mumu.accs/acc"), null, null, null, null));
            } catch (RuntimeException e) {
                print("provider: " + e);
            }
        }

        private void printCursor(Cursor c) {
            if (c == null) {
                print("  (no cursor)");
                return;
            }
            try {
                while (c.moveToNext()) {
                    StringBuilder row = new StringBuilder("  ");
                    for (int i = 0; i < c.getColumnCount(); i++) row.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
                    print(row.toString());
                }
            } finally {
                c.close();
            }
        }

        private static String describe(Intent i) {
            StringBuilder s = new StringBuilder(String.valueOf(i.getAction()));
            if (i.getPackage() != null) s.append(" to ").append(i.getPackage());
            if (i.getComponent() != null) s.append(" to ").append(i.getComponent().getClassName());
            if (i.getData() != null) s.append(" data=").append(i.getData());
            Bundle b = i.getExtras();
            if (b != null) {
                for (String k : b.keySet()) {
                    Object v = b.get(k);
                    s.append(' ').append(k).append('=').append(v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
                }
            }
            return s.toString();
        }

        private static void print(String s) {
            System.out.println("[emulator] " + s);
        }
    }
}
