// Stand-in for the recognition SDK's Java side (the vendor jar is not to be had): the plates found in one run.
package com.ice.entity;

public class IceVlprRults {
    private int s32NumOutput;
    private IceVlprOutputs[] astOutput = new IceVlprOutputs[0];

    public int getS32NumOutput() {
        return s32NumOutput;
    }

    public void setS32NumOutput(int s32NumOutput) {
        this.s32NumOutput = s32NumOutput;
    }

    public IceVlprOutputs[] getAstOutput() {
        return astOutput;
    }

    public void setAstOutput(IceVlprOutputs[] astOutput) {
        this.astOutput = astOutput;
    }
}
