// Stand-in for the recognition SDK's Java side (the vendor jar is not to be had): finds the
// storage roots (the primary one, then removable cards such as a TF card).
package com.ice.util_jar;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathUtils {
    /** The storage roots, primary first; the app's files dir when there is no external storage. */
    public static String[] getPaths(Context context) {
        List<String> paths = new ArrayList<String>();
        File primary = Environment.getExternalStorageDirectory();
        paths.add(primary != null ? primary.getAbsolutePath()
                : context.getFilesDir().getAbsolutePath());
        File[] appDirs = context.getExternalFilesDirs(null);
        for (int i = 1; appDirs != null && i < appDirs.length; i++) {
            if (appDirs[i] == null) {
                continue;
            }
            String path = appDirs[i].getAbsolutePath();
            int cut = path.indexOf("/Android/");
            String root = cut > 0 ? path.substring(0, cut) : path;
            if (!paths.contains(root)) {
                paths.add(root);
            }
        }
        return paths.toArray(new String[0]);
    }
}
