/*
 * A mutable record for one parking charge, with one string field per column of the charge table.
 * It is filled either from a server parking entry in MainFragmentActivity or from a database row
 * in RFCADao.queryChargeBySpaces; nothing is parsed or checked on set.
 */
package com.dratabex.charge.model;

public class Charge {
    /**
     * The server's recordid for the stay; RFCADao stores it as given, without making it unique.
     */
    private String id;
    private String spaces;
    private String plates;
    private String parkname;
    /**
     * Kept as text; RFCADao orders open records by it as a string.
     */
    private String starttime;
    /**
     * Null or empty marks the record as still open in RFCADao's queries and in the delete in
     * replaceSpaces.
     */
    private String endtime;
    private String totalfees;
    private String time;
    /**
     * RFCADao writes "1" here for every record it inserts.
     */
    private String spacestate;
    private String chargestate;
    private String payway;
    private String photourl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSpaces() {
        return spaces;
    }

    public void setSpaces(String spaces) {
        this.spaces = spaces;
    }

    public String getPlates() {
        return plates;
    }

    public void setPlates(String plates) {
        this.plates = plates;
    }

    public String getParkname() {
        return parkname;
    }

    public void setParkname(String parkname) {
        this.parkname = parkname;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getTotalfees() {
        return totalfees;
    }

    public void setTotalfees(String totalfees) {
        this.totalfees = totalfees;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSpacestate() {
        return spacestate;
    }

    public void setSpacestate(String spacestate) {
        this.spacestate = spacestate;
    }

    public String getChargestate() {
        return chargestate;
    }

    public void setChargestate(String chargestate) {
        this.chargestate = chargestate;
    }

    public String getPayway() {
        return payway;
    }

    public void setPayway(String payway) {
        this.payway = payway;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }
}
