/*
 * Maps the server's numeric project type onto an enum. parseCode scans the four values linearly
 * and falls back to UNKNOWN.
 */
package com.welvetec.opendoor.bean;

/**
 * 小区项目类型：1为QC202，2为QC204，3为两者混合，其余为未知
 */
public enum QDProjectType {
    UNKNOWN(0),
    QC202(1),
    QC204(2),
    MIX(3);

    private final int code;

    QDProjectType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * 服务器返回的类型码转为枚举值；null（请求失败）或未知的码返回UNKNOWN，从不返回null
     */
    public static QDProjectType parseCode(Integer code) {
        if (code != null) {
            for (QDProjectType type : values()) {
                // This unboxes code, and the null check above keeps it from throwing. For example,
                // parseCode(2) returns QC204, while parseCode(7) matches nothing and ends at
                // UNKNOWN.
                if (type.code == code) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
