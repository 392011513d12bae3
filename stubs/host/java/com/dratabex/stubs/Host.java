/*
 * Host-run helpers shared by the start (AppStart) and the tests: the back-end stand-in started
 * from its data file with the app's server setting pointed at it, signing in on the launcher
 * screen, and waiting on the main looper while the app's background threads work.
 */
package com.dratabex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dratabex.LoginActivity;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.PreferencesUtils;
import com.maps.gd.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
        pointAt(server.port());
        return server;
    }

    /** Points the server setting at a loopback port; the app reads it again on its next call. */
    public static void pointAt(int port) {
        Context app = RuntimeEnvironment.getApplication();
        PreferencesUtils.putString(app, "serverIP", "127.0.0.1");
        PreferencesUtils.putString(app, "serverPort", String.valueOf(port));
        ConfigUtil.serverIP = null;
    }

    /**
     * Signs in on the launcher screen as a user would: the screen it opens next, or null when the
     * sign-in is refused (its toast then tells why).
     */
    public static Intent signIn(String user, String password) throws InterruptedException {
        ShadowToast.reset(); // an earlier toast is no answer to this sign-in
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                || ShadowToast.getTextOfLatestToast() != null ? Boolean.TRUE : null);
        return next[0];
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
