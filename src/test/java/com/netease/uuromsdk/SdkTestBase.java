/*
 * Before each test, clears the UUKit singleton, starts the SDK server from its JSON data and
 * points the SDK's dispatcher property at it. After each test, stops the server and unregisters
 * the old UUKit from EventBus. Subclasses call kit() to configure the fresh instance before they
 * call init with their own callback.
 */
package com.netease.uuromsdk;

import android.app.Application;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Field;

import host.UUSdkServer;

/** The SDK on its own, as a host app uses it: a fresh UUKit against the SDK server's stand-in. */
public abstract class SdkTestBase {
    protected Application app;
    protected UUSdkServer server;

    @Before
    public void startSdkServer() throws Exception {
        // UUKit is a process singleton; each test starts from a fresh one.
        Field instance = UUKit.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        server = new UUSdkServer(new File("stubs/data/uu-server.json"), 0).start();
        // Overridden for each test, so each fresh UUKit talks to that test's server.
        ShadowSystemProperties.override("uu.dispatcher.base", server.base());
    }

    @After
    public void stopSdkServer() throws Exception {
        server.stop();
        // The next test's UUKit must be the only one on the process-wide EventBus.
        Field subscriber = UUKit.class.getDeclaredField("mEventBusSubscriber");
        subscriber.setAccessible(true);
        // This must run before the next @Before clears INSTANCE, while getInstance() still returns
        // this test's UUKit; after that, the old subscriber can no longer be reached.
        EventBus.getDefault().unregister(subscriber.get(UUKit.getInstance()));
    }

    /** What GameHelper.initSdk and AccService do before UUKit.init, with the given user id. */
    protected UUKit kit(String userId) {
        // Configures the instance without calling init, so each test supplies its own callback.
        UUKit kit = UUKit.getInstance();
        kit.setApplication(app);
        kit.setClientBrand("MuMu");
        kit.useLog(false);
        kit.setUserId(userId);
        return kit;
    }
}
