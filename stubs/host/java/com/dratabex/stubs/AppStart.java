/*
 * The start: runs the app under Robolectric as Android would (not a test of the run; the README's
 * start command names it). The back-end stand-in serves its data file on a free loopback port, the
 * server setting points the app at it, the launcher screen signs in with the user given
 * (-Duser=.. -Dpassword=..), and the main screen's grid is printed: space, plate, state.
 */
package com.dratabex.stubs;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dratabex.MainFragmentActivity;
import com.maps.gd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackEndServer server = Host.startBackEnd(System.getProperty("data", Host.DATA));
        try {
            Intent next = Host.signIn(System.getProperty("user", ""), System.getProperty("password", ""));
            if (next == null) {
                System.out.println("sign-in refused: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
            GridView grid = main.findViewById(R.id.gv_spaces);
            Host.waitFor(() -> grid.getAdapter().getCount() > 0 ? Boolean.TRUE : null);
            System.out.println("signed in as " + System.getProperty("user") + "; spaces:");
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View item = grid.getAdapter().getView(i, null, grid);
                System.out.printf("%-6s %-10s %s%n", text(item, R.id.spaces_id), text(item, R.id.tv_plates),
                        text(item, R.id.state_id));
            }
        } finally {
            server.stop();
        }
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
