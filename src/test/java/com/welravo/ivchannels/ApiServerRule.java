package com.welravo.ivchannels;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welravo.ivchannels.config.AppConstants;
import com.welravo.standin.ApiServer;

import org.junit.rules.ExternalResource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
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

    /** Holds the stand-in's answers to the command until the latch it gives is counted down, as a slow network. */
    public CountDownLatch hold(String cmd) {
        CountDownLatch gate = new CountDownLatch(1);
        ApiServer.Command command = server.command(cmd);
        server.register(cmd, call -> {
            try {
                gate.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return command.run(call);
        });
        return gate;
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
