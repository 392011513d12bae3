// Stand-in for the recognition SDK's Java side (the vendor jar is not to be had): copies the
// engine's model files out of the assets.
package com.ice.util_jar;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OperateFile {
    /**
     * Copies asset {@code asset} to a file {@code name} under the primary storage root (the app's
     * files dir when that can't be made); IOException when the asset is missing.
     */
    public static void copyFileToSD(Context context, String asset, String name) throws IOException {
        File dir = new File(PathUtils.getPaths(context)[0]);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = context.getFilesDir();
        }
        try (InputStream in = context.getAssets().open(asset);
             OutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
