/*
 * Holds one selectable device for offline card activation. clone and duplicate both return a
 * shallow copy.
 */
package com.taldabex.qdingsmart.model

/**
 * 离线授权激活卡设备实体bean
 */
class ActiveCardDevice(val mac: String?,
                       val rssi: String?,
                       val position: String?,
                       var selected: Boolean = false):Cloneable {

    public override fun clone(): Any {
        return duplicate()
    }

    fun duplicate(): ActiveCardDevice {
        // Object.clone copies field values, so String fields are shared and selected is copied by
        // value.
        return super.clone() as ActiveCardDevice
    }
}
