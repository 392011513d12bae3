/*
 * Writes a debug message to logcat under the tag Okhttp.
 */
package utiles;

import android.util.Log;

public class Okhttp {
    public static void showLog(String msg) {
        Log.d("Okhttp", msg);
    }
}
