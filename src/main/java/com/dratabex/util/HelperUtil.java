/*
 * Static helpers shared by the screens: toasts and a text dialog, a blocking JSON POST, time
 * formatting and parsing in the yyyy-MM-dd HH:mm:ss and yyyyMMdd forms, clearing notifications and
 * reading the version code.
 */
package com.dratabex.util;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HelperUtil {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * One client serves every postHTTP call, so its connection pool and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 字符串有值时返回 true（null、空串和 "null" 视为无值）
     */
    public static boolean flagISNull(String s) {
        // Examples: null, "" and "   " give false, and "null" gives false, but "NULL" and " null "
        // give true, as the "null" check is case-sensitive and untrimmed.
        return s != null && s.trim().length() > 0 && !"null".equals(s);
    }

    public static void TotastShow(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void customDialogShow(Dialog dialog, Context context, String msg) {
        TextView textView = new TextView(context);
        textView.setPadding(40, 40, 40, 40);
        textView.setText(msg);
        dialog.setContentView(textView);
        // The dialog cannot be closed by Back or an outside touch, so the caller must dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 以 JSON 提交 map，返回应答内容
     */
    public static String postHTTP(String url, Map<String, Object> map) throws IOException {
        RequestBody body = RequestBody.create(JSONObject.toJSONString(map),
                MediaType.parse("application/json;charset=utf-8"));
        // Blocks until the reply arrives, so callers must run it off the main thread. The body is
        // returned for any HTTP status, and a network failure throws IOException.
        try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return response.body().string();
        }
    }

    public static String printTime() {
        // A new SimpleDateFormat is made per call because the class is not thread-safe.
        return new SimpleDateFormat(TIME_FORMAT).format(new Date());
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转为服务器使用的 yyyyMMddHHmmss
     */
    public static String StrToRepalce(String time) {
        return time.replaceAll("[- :]", "");
    }

    public static Date StrToDate(String str) {
        try {
            // Text that does not parse, or null, gives null instead of throwing.
            return new SimpleDateFormat(TIME_FORMAT).parse(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static String cpuTime() {
        return StrToRepalce(printTime());
    }

    public static void evationNotificationManager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * 当前时间是否在早上九点之前
     */
    public static boolean FlagHoursIsInNine() {
        // Uses the device's local time: hours 0 to 8 give true, and from 09:00 on the result is
        // false.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 9;
    }

    /**
     * 给 yyyy-MM-dd HH:mm:ss 格式的时间加减天数，返回 yyyyMMdd
     */
    public static String addDays(String time, int days) {
        Calendar calendar = Calendar.getInstance();
        Date date = StrToDate(time);
        // An unparseable time silently falls back to the current time.
        if (date != null) {
            calendar.setTime(date);
        }
        // Calendar carries across month and year ends: adding 1 to the 31st of a 31-day month
        // gives the 1st of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    /**
     * a 早于 b 时返回 true，无法解析时返回 false
     */
    public static boolean compareTime(String a, String b) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
            // Equal times give false, since before is strict.
            return format.parse(a).before(format.parse(b));
        } catch (ParseException e) {
            return false;
        }
    }

    public static String printTimeyyyyMMdd() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package info cannot be found.
            return 0;
        }
    }
}
