/*
 * Calls the static OkHttpURLResponse methods against the local back end and checks the envelope
 * each one posts, the text it returns, token handling, failure messages, stored arrears and the
 * async callback. setUp starts the server on the shared data file and tearDown stops it. signIn
 * logs in through the app's own Login and stores the token in preferences, so tests that need a
 * valid token call it first. Blocking calls run through off, on a background thread, with a
 * 20-second limit.
 */
package utiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dratabex.stubs.BackEndServer;
import com.dratabex.stubs.Host;
import com.dratabex.util.PreferencesUtils;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class OkHttpURLResponseTest {
    private static final String PLATE = "浙A12345";

    private Context ctx;
    private BackEndServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = Host.startBackEnd(Host.DATA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The blocking calls run on a background thread, as the app runs them.
    private static <T> T off(Callable<T> call) throws Exception {
        // get rethrows a failure inside the call wrapped in an ExecutionException, and throws a
        // TimeoutException after 20 seconds.
        FutureTask<T> task = new FutureTask<>(call);
        Thread t = new Thread(task);
        // A daemon thread, so a call that hangs does not keep the test JVM alive.
        t.setDaemon(true);
        t.start();
        return task.get(20, TimeUnit.SECONDS);
    }

    private static Map<String, Object> map(String key, Object value) {
        // A HashMap, so callers can add more keys, as signIn does with the password.
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    // Signs in as the app does and keeps the token where getToken reads it.
    private String signIn() throws Exception {
        Map<String, Object> m = map("username", "zhang");
        m.put("password", "123456");
        String reply = off(() -> OkHttpURLResponse.Login(m, ctx));
        // The token is read from the reply's "data" object.
        String token = JSON.parseObject(reply).getJSONObject("data").getString("token");
        PreferencesUtils.putString(ctx, "token", token);
        return token;
    }

    private JSONObject lastRequest() {
        // The request the server received last; it throws if none has arrived yet.
        return server.requests.get(server.requests.size() - 1);
    }

    @Test
    public void callPostsEnvelopeToServerFromSettingAndReturnsReply() throws Exception {
        String base = "http://127.0.0.1:" + server.port();
        // The address follows the port the server was started on.
        assertEquals(base, OkHttpURLResponse.getServerAddress());
        // This device id must come back in the envelope's "dev" field.
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setDeviceId("865166020123456");
        String token = signIn();
        assertEquals(base + "/stp_handset_v1/handset_h5/statistics.html?token=" + token,
                OkHttpURLResponse.getQueryChargeCount(ctx));

        // The reply text is returned as received; its errno "200" and echoed data are checked
        // below.
        String reply = off(() -> OkHttpURLResponse.SetOpModeManual(map("parkingno", "A005"), ctx));

        JSONObject req = lastRequest();
        assertEquals("parking/setOpMode.do", req.getString("path"));
        assertEquals(token, req.getString("token"));
        assertEquals("manual", req.getString("cmd"));
        assertEquals("1", req.getString("id"));
        assertEquals("865166020123456", req.getString("dev"));
        assertEquals(1, req.getIntValue("ver"));
        // The uuid is only checked to be 32 characters long.
        assertEquals(32, req.getString("uuid").length());
        assertEquals("A005", req.getJSONObject("data").getString("parkingno"));
        JSONObject r = JSON.parseObject(reply);
        assertEquals("200", r.getString("errno"));
        assertEquals("A005", r.getJSONObject("data").getString("parkingno"));
        // The server really changed the space's mode; the reply was not just echoed.
        assertEquals("manual", server.modeOf("A005"));
    }

    @Test
    public void callWithoutTokenToastsExpiryAndReturns() throws Exception {
        // Without a token the call must still return within 10 seconds; isAlive false shows that
        // it did.
        Thread t = new Thread(() -> OkHttpURLResponse.FindRelParkings(new HashMap<>(), ctx));
        t.start();
        t.join(10000);
        assertFalse(t.isAlive());
        assertEquals("登录过期,请重新登录.", Host.waitFor(ShadowToast::getTextOfLatestToast));
        assertEquals("parkinglot/findRelParkings.do", lastRequest().getString("path"));
        // The request goes out with no token in the envelope, and the expiry toast follows.
        assertNull(lastRequest().getString("token"));
    }

    @Test
    public void failedCallReturnsAndToasts() throws Exception {
        signIn();
        // a server that answers every request with status 500
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        refusing.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        refusing.start();
        Host.pointAt(refusing.getAddress().getPort());
        // An HTTP 500 reply returns the same text as the toast.
        assertEquals("请检查网络是否正常", off(() -> OkHttpURLResponse.FindRelParkings(new HashMap<>(), ctx)));
        assertEquals("请检查网络是否正常", Host.waitFor(ShadowToast::getTextOfLatestToast));

        // Once the server is stopped the connection fails and the return text differs, while the
        // toast is the same; resetting the toasts first shows that this toast is a new one.
        refusing.stop(0);
        ShadowToast.reset();
        assertEquals("网络异常", off(() -> OkHttpURLResponse.FindRelParkings(new HashMap<>(), ctx)));
        assertEquals("请检查网络是否正常", Host.waitFor(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void arrearsByPlateGivesYuanAndKeepsIt() throws Exception {
        signIn();
        // The arrears total comes back as yuan with two decimals and is stored under the plate
        // plus "arrears".
        assertEquals("15.00", off(() -> OkHttpURLResponse.FindArrearsByPlateNo(PLATE, ctx)));
        assertEquals("15.00", PreferencesUtils.getString(ctx, PLATE + "arrears"));
        assertEquals("parkrec/countArrears.do", lastRequest().getString("path"));
        assertEquals(PLATE, lastRequest().getJSONObject("data").getString("plateno"));

        int sent = server.requests.size();
        String failed = "欠费不详，请联系收费员确认";
        // The short plate gets the failure text without any request being sent, as the unchanged
        // count shows.
        assertEquals(failed, off(() -> OkHttpURLResponse.FindArrearsByPlateNo("浙A123", ctx)));
        assertEquals(sent, server.requests.size());
        // This plate owes nothing: the failure text is returned, yet "0.00" is stored.
        assertEquals(failed, off(() -> OkHttpURLResponse.FindArrearsByPlateNo("浙B67890", ctx)));
        assertEquals("0.00", PreferencesUtils.getString(ctx, "浙B67890arrears"));
    }

    @Test
    public void invoiceEnabledFollowsServerFlag() throws Exception {
        signIn();
        // The shared data file has "invoice" set to "1", so the flag reads true.
        assertTrue(off(() -> OkHttpURLResponse.getInvoiceEnabled(new HashMap<>(), ctx)));

        server.stop();
        String data = new String(Files.readAllBytes(Paths.get(Host.DATA)), StandardCharsets.UTF_8);
        Path noInvoice = Files.createTempFile("backend", ".json");
        noInvoice.toFile().deleteOnExit();
        // The copy differs only in that flag; the test signs in again against the new server
        // before asking.
        Files.write(noInvoice, data.replace("\"invoice\":\"1\"", "\"invoice\":\"0\"").getBytes(StandardCharsets.UTF_8));
        server = Host.startBackEnd(noInvoice.toString());
        signIn();
        assertFalse(off(() -> OkHttpURLResponse.getInvoiceEnabled(new HashMap<>(), ctx)));
        assertEquals("oth/getInvoiceEnabled.do", lastRequest().getString("path"));
    }

    @Test
    public void isExpireTellsUnauthorizedReply() throws Exception {
        signIn();
        // A reply to a valid token is not counted as expired; the same call with a token the
        // server never issued is.
        assertFalse(OkHttpURLResponse.IsExpire(off(() -> OkHttpURLResponse.FindRelParkings(new HashMap<>(), ctx))));

        PreferencesUtils.putString(ctx, "token", "notissued");
        assertTrue(OkHttpURLResponse.IsExpire(off(() -> OkHttpURLResponse.FindRelParkings(new HashMap<>(), ctx))));
    }

    @Test
    public void querArrearsHandsPlateRecordsToCallbackOnMainThread() throws Exception {
        signIn();
        AtomicReference<String> got = new AtomicReference<>();
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        // querArrears returns at once, and its answer arrives through the callback.
        OkHttpURLResponse.querArrears(map("plateno", PLATE), ctx, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                got.set("error: " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                // The answer must be delivered on the main looper.
                onMain.set(Looper.myLooper() == Looper.getMainLooper());
                got.set(response);
            }
        });

        // Polls until one of the two callbacks has set a value; an error shows up as text starting
        // with "error: ".
        String reply = Host.waitFor(got::get);
        assertTrue(onMain.get());
        assertEquals("parkrec/arrears.do", lastRequest().getString("path"));
        JSONArray records = JSON.parseObject(reply).getJSONObject("data").getJSONArray("records");
        // PLATE has two records, and the second is checked by its id.
        assertEquals(2, records.size());
        assertEquals("R0902", records.getJSONObject(1).getString("recordid"));
    }
}
