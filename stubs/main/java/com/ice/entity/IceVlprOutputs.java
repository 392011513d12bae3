// Stand-in for the recognition SDK's Java side (the vendor jar is not to be had): one recognised plate.
package com.ice.entity;

/**
 * Plain holder of one recognised plate; unlike the other fields, the plate rectangle starts as an
 * empty IceRects, not null.
 */
public class IceVlprOutputs {
    private String as8PlateNum;
    private int ePlateColor;
    private int ePlateType;
    private float flConfidence;
    private IceRects stPlateRect = new IceRects();
    private int eVehicleColor;

    public String getAs8PlateNum() {
        return as8PlateNum;
    }

    public void setAs8PlateNum(String as8PlateNum) {
        this.as8PlateNum = as8PlateNum;
    }

    public int getePlateColor() {
        return ePlateColor;
    }

    public void setePlateColor(int ePlateColor) {
        this.ePlateColor = ePlateColor;
    }

    public int getePlateType() {
        return ePlateType;
    }

    public void setePlateType(int ePlateType) {
        this.ePlateType = ePlateType;
    }

    public float getFlConfidence() {
        return flConfidence;
    }

    public void setFlConfidence(float flConfidence) {
        this.flConfidence = flConfidence;
    }

    public IceRects getStPlateRect() {
        return stPlateRect;
    }

    public void setStPlateRect(IceRects stPlateRect) {
        this.stPlateRect = stPlateRect;
    }

    public int geteVehicleColor() {
        return eVehicleColor;
    }

    public void seteVehicleColor(int eVehicleColor) {
        this.eVehicleColor = eVehicleColor;
    }
}
