package net.miletix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import net.miletix.android.api.ApiHandler;

import newsserver.NewsServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;

/**
 * Base of the app's tests: a fresh news server stand-in on a free port for each test, the app
 * pointed at it, and a bounded wait that lets the main looper run.
 */
public abstract class AppTest {

    protected NewsServer server;

    @Before
    public void startServer() throws Exception {
        server = NewsServer.start(0);
        System.setProperty(ApiHandler.SERVER_PROPERTY, server.getUrl());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        App.db.close();
        // Activities of an earlier test are never destroyed: a new default bus drops them.
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // the clock moves on, so animations and delayed work run as on a device
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
