package com.welravo.ivchannels;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welravo.ivchannels.config.AppConstants;
import com.welravo.standin.ApiServer;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

/** Starts the API stand-in on a free loopback port and points the app's one setting at it. */
public class ApiServerRule extends ExternalResource {

    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        server = new ApiServer();
        server.start(0);
        AppConstants.setApiServerUrl("http://127.0.0.1:" + server.getPort() + "/vb");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper (where Volley delivers) until the condition holds, for at most 30 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
