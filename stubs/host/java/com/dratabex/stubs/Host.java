/*
 * Host-run helpers shared by the start (AppStart) and the tests: the back-end stand-in started
 * from its data file with the app's server setting pointed at it, and waiting on the main looper
 * while the app's background threads work.
 */
package com.dratabex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dratabex.util.ConfigUtil;
import com.dratabex.util.PreferencesUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.Supplier;

public final class Host {
    public static final String DATA = "stubs/host/backend.json";

    private Host() {
    }

    /** Starts the back end from the data file and points the server setting at it. */
    public static BackEndServer startBackEnd(String dataFile) throws IOException {
        BackEndServer server = BackEndServer.start(new File(dataFile));
        Context app = RuntimeEnvironment.getApplication();
        PreferencesUtils.putString(app, "serverIP", "127.0.0.1");
        PreferencesUtils.putString(app, "serverPort", String.valueOf(server.port()));
        ConfigUtil.serverIP = null;
        return server;
    }

    /** Runs the main looper until check gives a value (null after about ten seconds). */
    public static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
