// Stand-in for the recognition SDK's Java side (the vendor jar is not to be had): what a caller hands RecogService for one
// recognition: the YUV420sp picture, its size, and the rotation and rectangle in plateIDCfg.
package com.ice.entity;

public class PlateRecognitionParameter {
    public byte[] picByte;
    public int width;
    public int height;
    public PlateIDCfg plateIDCfg = new PlateIDCfg();

    public static class PlateIDCfg {
        public int bRotate;
        public int left;
        public int right;
        public int top;
        public int bottom;
    }
}
