/*
 * Result of a door opening, which DoorAccessManager builds from the SDK's QDAccessResult.
 */
package com.taldabex.qdingsmart.device

import com.welvetec.opendoor.bean.QDAccessResult

data class OpenDoorResult(val mac: String?, val result_code: Int, val result_msg: String?) {
    fun isSuccess() = result_code == 0

    fun isNeedCallback() = result_code == QDAccessResult.ERROR_OPEN_DOOR_FREQUENTLY.errCode

    /**
     * Code -99 gets a fixed message; every other code returns result_msg, which may be null.
     */
    fun getUserTips(): String? = when (result_code) {
        -99 -> "网络异常,请稍后重试"
        else -> result_msg
    }

    override fun toString(): String {
        return "OpenDoorResult(mac=$mac, result_code=$result_code, result_msg=$result_msg)"
    }
}
