/*
 * Copies the server address from preferences into static fields that other code reads.
 */
package com.dratabex.util;

import android.text.TextUtils;

import com.dratabex.application.RFCAApplication;

public class ConfigUtil {
    public static String serverIP;
    public static String serverPort;

    /**
     * 从设置中读取服务器地址和端口（偏好 serverIP / serverPort），两者都已设置时返回 true
     */
    public static boolean getServerConfig() {
        String ip = PreferencesUtils.getString(RFCAApplication.getContext(), "serverIP");
        String port = PreferencesUtils.getString(RFCAApplication.getContext(), "serverPort");
        // If either value is missing, both fields keep whatever they held before and false is
        // returned.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
            return false;
        }
        serverIP = ip;
        serverPort = port;
        return true;
    }

    public static boolean isPrintEnabled() {
        // False while the print preference has never been written.
        return PreferencesUtils.getBoolean(RFCAApplication.getContext(), "print");
    }
}
