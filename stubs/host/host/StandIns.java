// Starts the stand-ins of stubs/ for the emulator session and points the app's settings at them.
package host;

import android.app.Application;

public final class StandIns {
    private StandIns() {
    }

    static void start(Application app) throws Exception {
    }

    static void command(String[] words) throws Exception {
        throw new IllegalArgumentException("unknown step: " + words[0]);
    }

    static void stop() {
    }
}
