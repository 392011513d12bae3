/*
 * An Activity declaring no members, so it behaves as a plain platform Activity.
 */
package com.dratabex.charge;

import android.app.Activity;

public class ChargePayMenuActivity extends Activity {
}
