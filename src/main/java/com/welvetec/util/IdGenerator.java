package com.welvetec.util;

import com.welvetec.opendoor.bean.protocol.ProtocolVersion;

/**
 * 设备标识
 */
public final class IdGenerator {

    /**
     * The 12-character id the server knows for a door, taken from its name or SSID by the rule in
     * ProtocolVersion. A name not following the rule is returned as it is, and null gives "".
     */
    public static String generate(String name) {
        if (name == null) {
            return "";
        }
        return ProtocolVersion.parse(name) != null ? name.substring(3) : name;
    }
}
