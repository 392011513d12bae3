/*
 * An Activity declaring no members, so it behaves as a plain platform Activity.
 */
package com.dratabex.bluetoothprinter;

import android.app.Activity;

public class BluetoothPrinterDialog extends Activity {
}
