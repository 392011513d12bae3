/*
 * Carries the head of one charge rule as public fields, each with a getter that only reads it; no
 * value is checked or converted here.
 */
package com.dratabex.mibiao.udp.model;

/**
 * The head of a meter's charge rule: amounts in yuan, free time in minutes.
 */
public class ChargeRuleModel {
    public int SerialNumber;
    public int ChargeRuleNo;
    public int ChargeType;
    public int FreeTime;
    /**
     * Held as a double, so yuan amounts such as 12.5 keep their fraction.
     */
    public double AllDayMostAmount;
    public boolean IsFullCharge;
    public boolean IsFreeTimeCharge;

    public int getSerialNumber() {
        return SerialNumber;
    }

    public int getChargeRuleNo() {
        return ChargeRuleNo;
    }

    public int getChargeType() {
        return ChargeType;
    }

    public int getFreeTime() {
        return FreeTime;
    }

    public double getAllDayMostAmount() {
        return AllDayMostAmount;
    }

    public boolean isIsFullCharge() {
        return IsFullCharge;
    }

    public boolean isIsFreeTimeCharge() {
        return IsFreeTimeCharge;
    }
}
