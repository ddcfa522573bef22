/*
 * Gson-mapped entry of a device list result. Every field is a nullable String that stays null
 * unless the JSON key in its @SerializedName is present.
 */
package com.taldabex.qdingsmart.device

import com.google.gson.annotations.SerializedName

/**
 * 获取设备列表的返回结果。
 */
open class DeviceInfo {
    @SerializedName("wifi_rssi")
    val wifi_rssi: String? = null

    @SerializedName("bluetooth_rssi")
    val bluetooth_rssi: String? = null

    /**
     * Property name differs from its JSON key, open_time.
     */
    @SerializedName("open_time")
    val timer: String? = null

    @SerializedName("project")
    val project: String? = null

    @SerializedName("version")
    val version: String? = null

    /**
     * JSON key brake_type is read into type.
     */
    @SerializedName("brake_type")
    val type: String? = null

    /**
     * JSON key mac is read into device_mac.
     */
    @SerializedName("mac")
    val device_mac: String? = null

    @SerializedName("city")
    val city: String? = null

    @SerializedName("province")
    val province: String? = null

    @SerializedName("position_str")
    val position_str: String? = null
}
