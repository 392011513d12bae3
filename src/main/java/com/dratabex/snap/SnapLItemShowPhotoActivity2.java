/*
 * An Activity declaring no members, so it behaves as a plain platform Activity.
 */
package com.dratabex.snap;

import android.app.Activity;

public class SnapLItemShowPhotoActivity2 extends Activity {
}
