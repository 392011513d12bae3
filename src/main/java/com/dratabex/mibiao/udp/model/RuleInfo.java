package com.dratabex.mibiao.udp.model;

/**
 * One time slot of a charge rule: start and end ("HH:mm" for charge type 0), unit time in
 * hours, unit amount and cap in yuan.
 */
public class RuleInfo {
    public int RowIndex;
    public String StartTime;
    public String EndTime;
    public double UnitTime;
    public double UnitAmount;
    public double MostAmount;

    public int getRowIndex() {
        return RowIndex;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public double getUnitTime() {
        return UnitTime;
    }

    public double getUnitAmount() {
        return UnitAmount;
    }

    public double getMostAmount() {
        return MostAmount;
    }
}
