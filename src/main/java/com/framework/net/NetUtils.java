/*
 * Three connection states: Wi-Fi, mobile data, or none.
 */
package com.framework.net;

public class NetUtils {
    public enum NetType {
        WIFI, MOBILE, NONE
    }
}
