package com.dratabex.stubs;

// Stands in for the parking back end (the /stp_handset_v1/ service that OkHttpURLResponse and the
// adapter's unbind call talk to), which can't be had here: a small HTTP server on 127.0.0.1 that
// answers from a data file (lot name, spaces, plates' records, bound cards, invoice flag).

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackEndServer {
    private static final String BASE = "/stp_handset_v1/";

    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final String parkname;
    private final String invoice;
    private final Map<String, JSONObject> spaces = new LinkedHashMap<>();
    private final JSONObject records;
    private final Set<String> cards = new HashSet<>();
    private final Map<String, String> modes = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private int nextRecord = 2001;

    private BackEndServer(JSONObject d) throws IOException {
        parkname = d.getString("parkname");
        invoice = d.getString("invoice");
        JSONArray list = d.getJSONArray("spaces");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject s = list.getJSONObject(i);
            spaces.put(s.getString("parkingno"), s);
        }
        records = d.containsKey("records") ? d.getJSONObject("records") : new JSONObject();
        JSONArray c = d.getJSONArray("cards");
        for (int i = 0; c != null && i < c.size(); i++) {
            cards.add(c.getString(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
    }

    public static BackEndServer start(File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        BackEndServer b = new BackEndServer(JSON.parseObject(text));
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String modeOf(String parkingno) {
        return modes.get(parkingno);
    }

    public synchronized boolean isBound(String parkingno) {
        return cards.contains(parkingno);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith(BASE)) {
            path = path.substring(BASE.length());
        }
        String token = null;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String p : query.split("&")) {
                if (p.startsWith("token=")) {
                    token = URLDecoder.decode(p.substring(6), "UTF-8");
                }
            }
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("backend: " + path + " " + text);
        JSONObject body;
        try {
            body = JSON.parseObject(text);
        } catch (RuntimeException e) {
            body = null;
        }
        JSONObject entry = body == null ? new JSONObject() : (JSONObject) body.clone();
        entry.put("path", path);
        entry.put("token", token);
        requests.add(entry);
        JSONObject reply;
        if (body == null) {
            reply = error("400", "bad request");
        } else {
            synchronized (this) {
                if (token != null && !tokens.contains(token)) {
                    reply = error("401", "Unauthorized");
                } else {
                    reply = answer(path, body);
                }
            }
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, JSONObject body) {
        // querArrears posts its map bare, without the envelope: then the body is the data.
        JSONObject data = body.get("data") instanceof JSONObject ? body.getJSONObject("data") : body;
        String no = data.getString("parkingno");
        switch (path) {
            case "account/login.do": {
                String user = data.getString("username");
                String pass = data.getString("password");
                if (user == null || user.isEmpty() || pass == null || pass.isEmpty()) {
                    return error("500", "用户名或密码错误");
                }
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.add(t);
                return ok(new JSONObject().fluentPut("token", t).fluentPut("username", user));
            }
            case "parkinglot/findRelParkings.do": {
                JSONArray list = new JSONArray();
                for (JSONObject s : spaces.values()) {
                    JSONObject p = new JSONObject();
                    for (String k : new String[]{"parkingno", "state", "plateno", "recordid", "entertime", "photourl"}) {
                        p.put(k, s.getString(k) == null ? "" : s.getString(k));
                    }
                    list.add(p);
                }
                return ok(new JSONObject().fluentPut("parkname", parkname).fluentPut("parkings", list));
            }
            case "car/enter.do": {
                JSONObject s = no == null ? null : spaces.get(no);
                if (s == null || !"0".equals(s.getString("state"))) {
                    return error("500", s == null ? "车位不存在" : "车位已有车").fluentPut("data", new JSONObject());
                }
                String r = "R" + nextRecord++;
                s.put("state", "1");
                s.put("recordid", r);
                s.put("entertime", enterTime(data.getString("enterTime")));
                s.put("photourl", "");
                return ok(new JSONObject().fluentPut("recordid", r));
            }
            case "parking/setOpMode.do": {
                String cmd = body.getString("cmd");
                if (no == null || !("geo".equals(cmd) || "manual".equals(cmd))) {
                    return error("500", "模式错误");
                }
                modes.put(no, cmd);
                return ok(data);
            }
            case "parkrec/arrears.do": {
                JSONArray recs = records.getJSONArray(String.valueOf(data.getString("plateno")));
                return ok(new JSONObject().fluentPut("records", recs == null ? new JSONArray() : recs));
            }
            case "parkrec/countArrears.do": {
                JSONArray recs = records.getJSONArray(String.valueOf(data.getString("plateno")));
                int num = 0;
                long sum = 0;
                for (int i = 0; recs != null && i < recs.size(); i++) {
                    JSONObject r = recs.getJSONObject(i);
                    if ("5".equals(r.getString("chargestate"))) {
                        num++;
                        sum += r.getLongValue("amount");
                    }
                }
                return ok(new JSONObject().fluentPut("num", num).fluentPut("totalArrearAmount", sum));
            }
            case "operator/bindCard.do":
                if (no == null) {
                    return error("500", "车位不存在");
                }
                cards.add(no);
                return ok(data);
            case "operator/unbindCard.do":
                if (no == null || !cards.remove(no)) {
                    return error("500", "车位未绑卡");
                }
                return ok(data);
            case "oth/getInvoiceEnabled.do":
                return ok(new JSONObject().fluentPut("enabled", "1".equals(invoice) ? "1" : "0"));
            default:
                return ok(data);
        }
    }

    // yyyyMMddHHmmss as the app sends it, kept as yyyy-MM-dd HH:mm:ss as the grid reads it.
    private static String enterTime(String t) {
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return out.format(new SimpleDateFormat("yyyyMMddHHmmss").parse(t));
        } catch (Exception e) {
            return out.format(new java.util.Date());
        }
    }

    private static JSONObject ok(Object data) {
        return new JSONObject().fluentPut("errno", "200").fluentPut("errtext", "").fluentPut("data", data);
    }

    private static JSONObject error(String errno, String errtext) {
        return new JSONObject().fluentPut("errno", errno).fluentPut("errtext", errtext);
    }
}
