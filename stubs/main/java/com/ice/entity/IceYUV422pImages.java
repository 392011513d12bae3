// Stand-in for the recognition SDK's Java side (the vendor jar is not to be had): the image
// handed to the engine (the whole YUV buffer in pu8YData).
package com.ice.entity;

public class IceYUV422pImages {
    private int s32Width;
    private int s32Height;
    private byte[] pu8YData;

    public int getS32Width() {
        return s32Width;
    }

    public void setS32Width(int s32Width) {
        this.s32Width = s32Width;
    }

    public int getS32Height() {
        return s32Height;
    }

    public void setS32Height(int s32Height) {
        this.s32Height = s32Height;
    }

    public byte[] getPu8YData() {
        return pu8YData;
    }

    public void setPu8YData(byte[] pu8YData) {
        this.pu8YData = pu8YData;
    }
}
