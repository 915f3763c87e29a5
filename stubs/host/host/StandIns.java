// Starts the stand-ins of stubs/ for the emulator session, points the app's settings at them and prints what they received.
package host;

import android.app.Application;

import com.obbedex.store.StandInStore;

import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.List;

public final class StandIns {
    private static UUSdkServer uu;
    private static AccServer accServer;
    private static HostApi hostApi;
    private static AccNodes nodes;
    private static UploadServer upload;
    private static StandInStore store;
    private static int uuSeen, statsSeen, logsSeen, nodeEventsSeen, feedbacksSeen, uploadsSeen;

    private StandIns() {
    }

    static void start(Application app) throws Exception {
        uu = new UUSdkServer(new File("stubs/data/uu-server.json"), 0).start();
        ShadowSystemProperties.override("uu.dispatcher.base", uu.base());
        accServer = new AccServer(new File("stubs/data/acc-server.json"), new File("target/acc-server-logs"), 0).start();
        ShadowSystemProperties.override("acc.server.base", accServer.base());
        hostApi = new HostApi(new File("stubs/data/host-player.json"), 0).start();
        ShadowSystemProperties.override("nemud.host.address", "127.0.0.1");
        ShadowSystemProperties.override("nemud.frontend.port", String.valueOf(hostApi.port()));
        com.obbedex.acc.util.MumuUtils.init();
        nodes = new AccNodes(new File("stubs/data/acc-nodes.json")).start();
        store = StandInStore.start(app);
        upload = new UploadServer(0).start();
        ShadowSystemProperties.override("uu.upload.base", upload.base());
    }

    /** Steps for the stand-ins: "store login USER PASSWORD", "store cancel", "store logout". */
    static void command(String[] w) throws Exception {
        if (!w[0].equals("store")) {
            throw new IllegalArgumentException("unknown step: " + w[0]);
        }
        switch (w[1]) {
            case "login": store.login(w[2], w[3]); break;
            case "cancel": store.cancelLogin(); break;
            case "logout": store.logout(); break;
            default: throw new IllegalArgumentException("unknown store step: " + w[1]);
        }
    }

    /** Prints what the stand-ins received since the last report (the host API and the app server print their own). */
    static void report() {
        uuSeen = print("sdk server answered ", uu.requests, uuSeen);
        feedbacksSeen = print("sdk server kept feedback ", uu.feedbacks, feedbacksSeen);
        statsSeen = print("app server stats: ", accServer.stats, statsSeen);
        logsSeen = print("app server stored log archive: ", accServer.logs, logsSeen);
        nodeEventsSeen = print("node: ", nodes.events, nodeEventsSeen);
        uploadsSeen = print("upload server stored ", upload.uploads, uploadsSeen);
    }

    private static int print(String what, List<?> list, int seen) {
        for (; seen < list.size(); seen++) {
            System.out.println("[stand-in] " + what + list.get(seen));
        }
        return seen;
    }

    static void stop() {
        upload.stop();
        nodes.stop();
        hostApi.stop();
        accServer.stop();
        uu.stop();
    }
}
