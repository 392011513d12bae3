/*
 * Relative request paths built once from BaseURL when the class loads, so changing BaseURL later
 * does not change the others.
 */
package com.dratabex.util;

public class HttpURLUtil {
    public static String BaseURL = "/stp_handset_v1/";
    public static String UnBind = BaseURL + "operator/unbindCard.do";
    public static String appointmentCarArriveURL = BaseURL + "parking/appointmentArrive.do";
    public static String PushMessage = BaseURL + "oth/pushMessage.do";
}
