package com.dratabex.mibiao.udp.util;

/**
 * The .NET string helpers that MibiaoUtil uses.
 */
public class DotNetToJavaStringHelper {
    /**
     * As .NET's String.PadLeft: pads s on the left with ch to width characters; a string that is
     * already as long or longer is returned unchanged.
     */
    public static String padLeft(String s, int width, char ch) {
        if (s.length() >= width) {
            return s;
        }
        StringBuilder sb = new StringBuilder(width);
        for (int i = s.length(); i < width; i++) {
            sb.append(ch);
        }
        return sb.append(s).toString();
    }
}
