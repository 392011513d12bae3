// Stand-in for the recognition SDK's Java side (the vendor jar is not to be had): reads the
// licence mode kept in an asset.
package com.ice.util_jar;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Mode {
    /** The number in the asset {@code file}; 0 when there is no such asset or no number in it. */
    public static int getMode(String file, Context context) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(file), "UTF-8"))) {
            String line = reader.readLine();
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }
}
