/*
 * Drives the main screen's parking-space grid through Robolectric against a local back-end server
 * and checks what a tap or long press on a space shows, starts, stores and sends. Each test first
 * calls start, which writes an edited copy of the back-end data to a temp file, starts the server
 * on it, signs in and waits until the grid holds six spaces. The helpers then lay out the grid to
 * reach a cell, wait for a new dialog, a started activity or a toast, and filter the server's
 * recorded requests by path. tearDown makes one last request before stopping the server.
 */
package com.dratabex.charge.adapter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratabex.MainFragmentActivity;
import com.dratabex.bluetoothprinter.BluetoothPrinterDialog;
import com.dratabex.charge.ChargeDetailsActivity;
import com.dratabex.charge.ChargeItemListActivity;
import com.dratabex.charge.ChargePayMenuActivity;
import com.dratabex.charge.model.Charge;
import com.dratabex.db.RFCADao;
import com.dratabex.stubs.BackEndServer;
import com.dratabex.stubs.Host;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;
import com.maps.gd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Jobs 3 to 6: the main screen's grid tapped and long-pressed by a signed-in attendant, against the back end. */
@RunWith(RobolectricTestRunner.class)
public class ChargeSudokuAdapterTest {
    private static final String PLATE = "浙A12345"; // on A002, with a photo; its second record is in arrears

    /**
     * All three fields are set by start, so a test must call start before any helper that uses
     * them.
     */
    private Application app;
    private BackEndServer server;
    private GridView grid;

    @After
    public void tearDown() throws Exception {
        // Null when a test failed before start created the server, so there is nothing to stop.
        if (server != null) {
            // the server answers one request at a time: a last round trip lets the app's calls have their replies
            new URL("http://127.0.0.1:" + server.port() + "/").openStream().close();
            server.stop();
        }
    }

    /** Starts the back end on the data file as edit changes it, signs in on the launcher screen, opens the grid. */
    private void start(Consumer<JSONObject> edit) throws Exception {
        // Only the temp copy gets the edit; the data file itself is left as it is for the other
        // tests.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(Host.DATA)), UTF_8));
        edit.accept(data);
        File file = File.createTempFile("backend", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toJSONString().getBytes(UTF_8));
        app = RuntimeEnvironment.getApplication();
        server = Host.startBackEnd(file.getPath());
        Intent next = Host.signIn("zhang", "123456");
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        grid = main.findViewById(R.id.gv_spaces);
        // The lambda gives null rather than false, because the tests treat a non-null result from
        // waitFor as done; assertNotNull fails if the adapter never reaches six spaces.
        assertNotNull(Host.waitFor(() -> grid.getAdapter().getCount() == 6 ? true : null));
    }

    /**
     * Drops the second record (index 1) of PLATE, which is the one in arrears, so the arrears
     * lookup for PLATE finds nothing and the menus take their no-arrears form.
     */
    private static void clearPlate(JSONObject data) {
        data.getJSONObject("records").getJSONArray(PLATE).remove(1);
    }

    /** The grid's cell of space A00n as laid out on the screen (its root is the item_bg view). */
    private View cell(String space) {
        // The grid is measured and laid out at a fixed 480x800 so that it creates its child views;
        // getChildAt finds no cells until layout has run.
        grid.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // Maps the space name to a child index, e.g. "A003" gives "003", then 3, then child 2;
        // this holds only if the cells follow space order from A001, which the next line checks.
        View cell = grid.getChildAt(Integer.parseInt(space.substring(1)) - 1);
        assertEquals(space, ((TextView) cell.findViewById(R.id.spaces_id)).getText().toString());
        return cell;
    }

    private String state(String space) {
        return ((TextView) cell(space).findViewById(R.id.state_id)).getText().toString();
    }

    private AlertDialog tapForMenu(String space) throws InterruptedException {
        // Kept so that an older dialog still reported as the latest is not taken for the new menu.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        cell(space).performClick();
        AlertDialog menu = Host.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // A new dialog counts only once it is showing, so the poll waits for the app to
            // display it.
            return d != before && d != null && d.isShowing() ? d : null;
        });
        assertNotNull("no menu for " + space, menu);
        return menu;
    }

    private static List<String> items(AlertDialog menu) {
        List<String> list = new ArrayList<>();
        for (CharSequence c : shadowOf(menu).getItems()) {
            list.add(c.toString());
        }
        return list;
    }

    private Intent started(Class<?> screen) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // activity started, in order.
        Intent intent = Host.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void toast(String text) throws InterruptedException {
        // The assertion after the wait makes a timeout report the text of the toast that did
        // appear.
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private List<JSONObject> requests(String path) {
        List<JSONObject> list = new ArrayList<>();
        // server.requests records every request the server received; only those whose "path"
        // matches are kept, in arrival order.
        for (JSONObject r : server.requests) {
            if (path.equals(r.getString("path"))) {
                list.add(r);
            }
        }
        return list;
    }

    private String lastData(String path, String key) {
        List<JSONObject> list = requests(path);
        assertFalse("no request to " + path, list.isEmpty());
        // The "data" object of the latest request to the path; it fails if the path was never
        // called.
        return list.get(list.size() - 1).getJSONObject("data").getString(key);
    }

    @Test
    public void tapOnFreeSpaceInManualModeEntersCar() throws Exception {
        start(d -> { });
        PreferencesUtils.putBoolean(app, "print", true);
        PreferencesUtils.putString(app, "A005", "1"); // geomagnetic: the sensor enters the car, not a tap
        // A005 is set to geomagnetic mode, so this tap must send nothing; the single enter request
        // checked below shows that only the A001 tap reached the server.
        cell("A005").performClick();
        cell("A001").performClick();

        toast("成功！");
        List<JSONObject> enters = requests("car/enter.do");
        assertEquals(1, enters.size());
        JSONObject data = enters.get(0).getJSONObject("data");
        assertEquals("A001", data.getString("parkingno"));
        assertEquals("zhang", data.getString("username"));
        // The enter also writes a local charge row for the space, with the record id the server
        // returned.
        Charge charge = new RFCADao(app).queryChargeBySpaces("A001");
        assertEquals("R2001", charge.getId());
        assertEquals(data.getString("enterTime"), HelperUtil.StrToRepalce(charge.getStarttime()));
        // The cell's state text changes after the reply arrives, so it is polled rather than read
        // once.
        assertNotNull(Host.waitFor(() -> "有车".equals(state("A001")) ? true : null));
        assertEquals("空闲", state("A005"));
        assertNull(new RFCADao(app).queryChargeBySpaces("A005"));

        // With the "print" preference on, a successful enter opens the printer screen with the new
        // record's details.
        Intent printer = started(BluetoothPrinterDialog.class);
        assertEquals("R2001", printer.getStringExtra("id"));
        assertEquals("人民路停车场", printer.getStringExtra("parkname"));
        assertEquals(charge.getStarttime(), printer.getStringExtra("starttime"));
        assertEquals("A001", printer.getStringExtra("spaces"));
    }

    @Test
    public void plateInArrearsOnLaterRecordGetsArrearsMenu() throws Exception {
        start(d -> { });
        // Tapping the occupied A002 makes the app ask the server for arrears on the plate parked
        // there.
        AlertDialog menu = tapForMenu("A002");
        assertEquals(PLATE, lastData("parkrec/arrears.do", "plateno"));
        // Three items appear because PLATE still has its record in arrears.
        assertEquals(asList("停车收费", "进场补打", "欠费补交"), items(menu));

        shadowOf(menu).clickOnItem(0);
        Intent details = started(ChargeDetailsActivity.class);
        assertEquals("R1001", details.getStringExtra("id"));
        assertEquals(PLATE, details.getStringExtra("plates"));

        // The menu closes after a choice, so each item is reached through a fresh tap.
        shadowOf(tapForMenu("A002")).clickOnItem(2);
        Intent arrears = started(ChargeItemListActivity.class);
        assertEquals("arrears", arrears.getStringExtra("arrears"));
        assertEquals("R1001", arrears.getStringExtra("id"));

        // Reprinting needs the "print" preference on; the next test shows the refusal when it is
        // off.
        PreferencesUtils.putBoolean(app, "print", true);
        shadowOf(tapForMenu("A002")).clickOnItem(1);
        Intent printer = started(BluetoothPrinterDialog.class);
        // For the reprint the app asks for the plate's arrears total, and that total reaches the
        // printer as totalfees.
        assertEquals(PLATE, lastData("parkrec/countArrears.do", "plateno"));
        assertEquals("15.00", printer.getStringExtra("totalfees"));
        assertEquals("true", printer.getStringExtra("repair"));
    }

    @Test
    public void clearPlateGetsPayMenuOrSettleAndReprint() throws Exception {
        // With the record in arrears removed, neither plate owes anything.
        start(ChargeSudokuAdapterTest::clearPlate);
        // no photo yet: straight to the pay menu
        cell("A003").performClick();
        Intent pay = started(ChargePayMenuActivity.class);
        assertEquals("浙B67890", lastData("parkrec/arrears.do", "plateno"));
        assertEquals("浙B67890", pay.getStringExtra("plates"));
        assertEquals("2026-12-17 09:00:00", pay.getStringExtra("intime"));

        AlertDialog menu = tapForMenu("A002");
        // After the tap the app has stored "false" under the plate's own name in the "rfca_config"
        // preferences.
        assertEquals("false", app.getSharedPreferences("rfca_config", 0).getString(PLATE, null));
        // Without arrears the menu has two items, and "结算" comes first.
        assertEquals(asList("结算", "进场补打"), items(menu));
        shadowOf(menu).clickOnItem(1);
        toast("打印功能已关闭");
        // With printing off, the reprint shows a toast and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        PreferencesUtils.putBoolean(app, "print", true);
        shadowOf(tapForMenu("A002")).clickOnItem(1);
        Intent printer = started(BluetoothPrinterDialog.class);
        assertEquals("R1001", printer.getStringExtra("id"));
        assertEquals("true", printer.getStringExtra("repair"));
        // Without arrears the reprint's totalfees is the local charge row's total, not a server
        // figure.
        assertEquals(new RFCADao(app).queryChargeBySpaces("A002").getTotalfees(), printer.getStringExtra("totalfees"));

        shadowOf(tapForMenu("A002")).clickOnItem(0);
        Intent details = started(ChargeDetailsActivity.class);
        assertEquals("R1001", details.getStringExtra("id"));
        // Here starttime travels as a serialized Date, compared with the same text parsed by
        // HelperUtil.StrToDate.
        assertEquals(HelperUtil.StrToDate("2026-12-17 08:30:00"), details.getSerializableExtra("starttime"));

        // arrears turn up on the server while the menu is open: the reprint carries them
        menu = tapForMenu("A002");
        // The new server runs on the unedited data file, in which PLATE has its record in arrears
        // again.
        server.stop();
        server = Host.startBackEnd(Host.DATA);
        // The test signs in again against the new server before the menu item is chosen.
        assertNotNull(Host.signIn("zhang", "123456"));
        // The menu was opened before the restart, so its items stay those of the no-arrears case
        // while the click is handled against the new data.
        shadowOf(menu).clickOnItem(1);
        printer = started(BluetoothPrinterDialog.class);
        assertEquals("15.00", printer.getStringExtra("totalfees"));
        assertEquals("yesPrint", printer.getStringExtra("isPrint"));
    }

    @Test
    public void cardUnbindClearsFlagOrFailsWhenServerRefuses() throws Exception {
        start(ChargeSudokuAdapterTest::clearPlate);
        // The per-space card flag is keyed "card" plus the space name and turns the second item
        // into "卡片解绑".
        PreferencesUtils.putBoolean(app, "cardA002", true);
        AlertDialog menu = tapForMenu("A002");
        assertEquals(asList("结算", "卡片解绑"), items(menu));
        shadowOf(menu).clickOnItem(1);
        toast("解绑成功");
        assertEquals("A002", lastData("operator/unbindCard.do", "parkingno"));
        assertEquals("zhang", lastData("operator/unbindCard.do", "username"));
        assertFalse(server.isBound("A002"));
        // The default passed here is true, so false shows that the flag was written as false, not
        // just removed.
        assertFalse(PreferencesUtils.getBoolean(app, "cardA002", true));

        // the flag still set on the handset, but no card is bound there any more
        PreferencesUtils.putBoolean(app, "cardA002", true);
        shadowOf(tapForMenu("A002")).clickOnItem(1);
        toast("解绑失败");
        // A second unbind request is sent even though the card was already unbound on the server.
        assertEquals(2, requests("operator/unbindCard.do").size());
        // When the server refuses, the handset's flag is left set.
        assertTrue(PreferencesUtils.getBoolean(app, "cardA002"));

        shadowOf(tapForMenu("A002")).clickOnItem(0);
        Intent details = started(ChargeDetailsActivity.class);
        assertEquals("R1001", details.getStringExtra("id"));
        // In this menu the details screen gets starttime as text, unlike the Date passed in the
        // reprint test.
        assertEquals("2026-12-17 08:30:00", details.getStringExtra("starttime"));
    }

    @Test
    public void longPressSwitchesMode() throws Exception {
        start(d -> { });
        // a free space and an occupied one each have their own menu; each item is tried on both
        String[][] cases = {{"A001", "0", "geo", "1"}, {"A001", "1", "manual", "2"},
                {"A002", "0", "geo", "1"}, {"A002", "1", "manual", "2"}};
        for (String[] c : cases) {
            String space = c[0];
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            cell(space).performLongClick();
            // Read without waiting: the long-press dialog is shown during performLongClick.
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(menu != before && menu.isShowing());
            assertEquals(asList("地磁模式", "手动模式"), items(menu));
            shadowOf(menu).clickOnItem(Integer.parseInt(c[1]));
            // The preference changes at once on the click, before any server reply.
            assertEquals(c[3], PreferencesUtils.getString(app, space));
            // The app restarts the main screen after a mode switch.
            started(MainFragmentActivity.class);
            // The server's mode for the space is polled, since the request completes after the
            // click.
            assertEquals(c[2], Host.waitFor(() -> c[2].equals(server.modeOf(space)) ? c[2] : null));
        }
    }

    @Test
    public void longPressRefusedWithoutSensorOrWhenReserved() throws Exception {
        start(d -> { });
        // "-1" for A004 and "3" for A006 are the two preference values that make a long press
        // refuse to switch.
        PreferencesUtils.putString(app, "A004", "-1");
        PreferencesUtils.putString(app, "A006", "3");
        cell("A004").performLongClick();
        assertEquals("车位无地磁，只支持手动模式", ShadowToast.getTextOfLatestToast());
        cell("A006").performLongClick();
        assertEquals("预约状态无法切换模式", ShadowToast.getTextOfLatestToast());
        // Neither refusal opens a dialog, and neither preference is changed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("-1", PreferencesUtils.getString(app, "A004"));
        assertEquals("3", PreferencesUtils.getString(app, "A006"));
    }
}
