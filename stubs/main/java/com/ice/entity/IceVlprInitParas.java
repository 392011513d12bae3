// Stand-in for the recognition SDK's Java side (the vendor jar is not to be had): the engine's init parameters.
package com.ice.entity;

public class IceVlprInitParas {
    private int s32PlateConfidThrld;

    public int getS32PlateConfidThrld() {
        return s32PlateConfidThrld;
    }

    public void setS32PlateConfidThrld(int s32PlateConfidThrld) {
        this.s32PlateConfidThrld = s32PlateConfidThrld;
    }
}
