// Stand-in for the recognition SDK's Java side (the vendor jar is not to be had): the parameters
// of one recognition run.
package com.ice.entity;

public class IceVlprProcParas {
    private int s32MaxPlateWidth;
    private int s32MinPlateWidth;
    private IceRects stRecRect;

    public int getS32MaxPlateWidth() {
        return s32MaxPlateWidth;
    }

    public void setS32MaxPlateWidth(int s32MaxPlateWidth) {
        this.s32MaxPlateWidth = s32MaxPlateWidth;
    }

    public int getS32MinPlateWidth() {
        return s32MinPlateWidth;
    }

    public void setS32MinPlateWidth(int s32MinPlateWidth) {
        this.s32MinPlateWidth = s32MinPlateWidth;
    }

    public IceRects getStRecRect() {
        return stRecRect;
    }

    public void setStRecRect(IceRects stRecRect) {
        this.stRecRect = stRecRect;
    }
}
