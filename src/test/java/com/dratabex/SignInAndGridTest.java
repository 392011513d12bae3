/*
 * Robolectric tests of signing in and of the space grid, run against a back-end server that Host
 * starts with its DATA set before each test and stops after. Sign-in tests use Host.signIn, which
 * yields the intent of the next screen or null, and then check the stored token, the user row and
 * the toast. Grid tests sign in, build MainFragmentActivity and wait until the adapter holds six
 * spaces. That happens only after loadSpaces has stored the server's parkings and the broadcast
 * has reloaded the grid.
 */
package com.dratabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dratabex.db.RFCADao;
import com.dratabex.stubs.BackEndServer;
import com.dratabex.stubs.Host;
import com.dratabex.util.PreferencesUtils;
import com.maps.gd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: sign in from the launcher screen, then the lot's spaces in the grid. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndGridTest {
    private BackEndServer server;
    /**
     * Robolectric gives each test a fresh application, so preferences and rfca.db start empty
     * every time.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Host.startBackEnd(Host.DATA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInKeepsTokenAndUserAndOpensMainScreen() throws Exception {
        Intent next = Host.signIn("zhang", "123456");
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The first request the server recorded must be the login call.
        assertEquals("account/login.do", server.requests.get(0).getString("path"));
        assertFalse(PreferencesUtils.getString(app, "token").isEmpty());
        assertEquals("zhang", new RFCADao(app).queryUserByNewTime().getUserName());
    }

    @Test
    public void refusedSignInShowsServerErrtext() throws Exception {
        // The server refuses the empty password. The null return means no next screen was started,
        // and the token stays at the empty default.
        assertNull(Host.signIn("zhang", ""));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferencesUtils.getString(app, "token"));
    }

    private GridView openGrid() throws Exception {
        Host.signIn("zhang", "123456");
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gv_spaces);
        // Polls until six items show, since the load and the broadcast finish asynchronously.
        Host.waitFor(() -> grid.getAdapter().getCount() == 6 ? grid : null);
        return grid;
    }

    /**
     * Builds a fresh item view and returns its space, plate and state texts plus the resource id
     * its background was created from.
     */
    private static String[] item(GridView grid, int position) {
        View v = grid.getAdapter().getView(position, null, grid);
        int bg = shadowOf(v.findViewById(R.id.item_bg).getBackground()).getCreatedFromResId();
        return new String[]{((TextView) v.findViewById(R.id.spaces_id)).getText().toString(),
                ((TextView) v.findViewById(R.id.tv_plates)).getText().toString(),
                ((TextView) v.findViewById(R.id.state_id)).getText().toString(), String.valueOf(bg)};
    }

    @Test
    public void gridShowsSpacesWithPlateStateAndBackground() throws Exception {
        GridView grid = openGrid();
        // Each expectation is the four values joined by single spaces, so any change to a shown
        // text or background breaks it.
        assertEquals("A001 -- -- 空闲 " + R.drawable.btn_orange, String.join(" ", item(grid, 0)));
        assertEquals("A002 浙A12345 有车 " + R.drawable.btn_green, String.join(" ", item(grid, 1)));
        assertEquals("A003 浙B67890 有车 " + R.drawable.btn_red, String.join(" ", item(grid, 2)));
        assertEquals("A004 -- -- 故障 " + R.drawable.btn_red, String.join(" ", item(grid, 3)));
    }

    @Test
    public void bigIconsAndCardStatesUseTheirBackgrounds() throws Exception {
        // Written directly, as PreferencesUtils has no int setter; these preferences are set
        // before the grid opens.
        app.getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putInt("iconType", 1).commit();
        PreferencesUtils.putBoolean(app, "cardA002", true);
        PreferencesUtils.putBoolean(app, "cardA003", true);
        GridView grid = openGrid();
        assertEquals(String.valueOf(R.drawable.blue_bg), item(grid, 0)[3]);
        assertEquals(String.valueOf(R.drawable.green_state_bg), item(grid, 1)[3]);
        assertEquals(String.valueOf(R.drawable.red_state_bg), item(grid, 2)[3]);
    }

    @Test
    public void gridReloadsFromDatabaseOnBroadcast() throws Exception {
        GridView grid = openGrid();
        // Writes to the local database only, not to the server. The broadcast then reloads the
        // grid, and position 4 is the fifth space in ORDER BY spaces order.
        new RFCADao(app).updateSpaceState("A005", "R9", "2026-12-17 10:00:00");
        app.sendBroadcast(new Intent("ChargeListUpdateReceiver"));
        assertEquals("有车", Host.waitFor(() -> "有车".equals(item(grid, 4)[2]) ? "有车" : null));
    }
}
