package com.dormenix.kgteacher.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormenix.kgteacher.AppRun;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the server stand-in signed in as the teacher, and waits for answers on the main thread. */
final class NetTestSupport {
    private NetTestSupport() {
    }

    static StubServer startSignedIn() {
        StubServer server = StubServer.start();
        server.reset();
        AppRun.session(server.userByAccount(StubServer.TEACHER_ACCOUNT), false);
        return server;
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
