package com.welvetec.opendoor.bean.protocol;

/**
 * 门禁协议版本
 * <p>
 * The naming rule for doors, used for the advertised BLE name and the Wi-Fi SSID alike:
 * "QD", one capital letter for the protocol (A = V1, B = V2, D = V4: the n-th letter for
 * protocol n), then the 12-character id the server knows for the door ([A-Z0-9]{12}), e.g.
 * "QDD00A1B2C3D4E5" is a V4 door with id "00A1B2C3D4E5". Such names match the SSID regex
 * ^QD[_A-Z].+; util.IdGenerator takes the id back out of them.
 */
public enum ProtocolVersion {
    V1('A'), V2('B'), V4('D');

    private final char letter;

    ProtocolVersion(char letter) {
        this.letter = letter;
    }

    /** The protocol of a door name or SSID, or null when the name does not follow the rule. */
    public static ProtocolVersion parse(String name) {
        if (name != null && name.matches("QD[A-Z][A-Z0-9]{12}")) {
            for (ProtocolVersion version : values()) {
                if (version.letter == name.charAt(2)) {
                    return version;
                }
            }
        }
        return null;
    }
}
