// Stand-in for the recognition SDK's Java side (the vendor jar is not to be had): its time and
// first-run helpers. The vendor's time server can't be had, so the "net" time is the machine's clock.
package com.ice.util_jar;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {
    /** The last time handed to setTimeToNet, in seconds. */
    public static int timeSentToNet;

    /** 1 on the first call for this app's data, then 0. */
    public static int isFirst(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ICE_FIRST", 0);
        if (preferences.getBoolean("started", false)) {
            return 0;
        }
        preferences.edit().putBoolean("started", true).commit();
        return 1;
    }

    /** Keeps now, in seconds, as the time of the last recognition (preferences RECOG_TIME, int time). */
    public static void setRecogTime(Context context) {
        context.getSharedPreferences("RECOG_TIME", 0).edit()
                .putInt("time", getTimeFormNet()).commit();
    }

    public static int getRecogTime(Context context) {
        return context.getSharedPreferences("RECOG_TIME", 0).getInt("time", 0);
    }

    public static int getTimeFormNet() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static void setTimeToNet(int time) {
        timeSentToNet = time;
    }
}
