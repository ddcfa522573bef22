package com.welvetec.opendoor.bean.wifi;

/**
 * Wifi开门常量
 */
public final class WifiConstants {

    /** Every door SSID starts with this (naming rule in ProtocolVersion). */
    public static final String SSID_PREFIX = "QD";

    /** TCP port on the door network's gateway that takes the door commands. */
    public static final int PORT = 8899;
}
