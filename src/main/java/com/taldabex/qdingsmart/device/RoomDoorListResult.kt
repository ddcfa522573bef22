/*
 * Internal Gson-filled response that maps can_open_card to a result code and door_list to
 * ActiveCardDevice items; a missing door_list yields null.
 */
package com.taldabex.qdingsmart.device

import com.google.gson.annotations.SerializedName
import com.taldabex.qdingsmart.model.ActiveCardDevice
import com.taldabex.qdingsmart.model.base.BaseResult

internal class RoomDoorListResult : BaseResult() {

    /**
     * Example: can_open_card 1 gives 0 if SessionManager.roomList has entries and 1002 if not;
     * null or unlisted values give -1.
     */
    fun getResultCode(): Int {
        return when (can_open_card) {
            0 -> 1000
            1 -> if (SessionManager.roomList.isNotEmpty() == true) 0 else 1002
            2 -> 1001
            else -> -1
        }
    }

    private var can_open_card: Int? = null

    @SerializedName("door_list")
    private var doorList: List<DeviceInfo>? = null

    fun getDeviceList(): List<ActiveCardDevice>? {
        return doorList?.map { ActiveCardDevice(it.device_mac, it.bluetooth_rssi, it.position_str) }
    }
}
