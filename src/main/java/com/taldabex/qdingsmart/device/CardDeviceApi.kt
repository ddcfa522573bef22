/*
 * Turns two card-device calls into callbacks. Each method builds a request with its inputs and a
 * result lambda, chains empty preHandle and addPreCallback blocks, then calls execute. The lambda
 * turns the ApiResult into a code and an optional device list for the optional callback, so
 * callers never handle ApiResult directly.
 */
package com.taldabex.qdingsmart.device

import com.taldabex.qdingsmart.model.ActiveCardDevice
import com.taldabex.qdingsmart.model.base.ApiResult

/**
 * 激活卡可用的设备列表的封装
 */
object CardDeviceApi {

    /**
     * @param outer_app_user_id  注意为外部appUserId
     *
     * 获取用户已经获得的门禁设备的列表
     */
    fun getUserActiveCardDeviceList(outer_app_user_id: String, callback: ((Int, List<ActiveCardDevice>?) -> Unit)? = null) {

        CheckOpenCardOfflineRequest(outer_app_user_id) { result: ApiResult<RoomDoorListResult> ->
            if (result.isSuccess()) {
                result.data.run {
                    // On success the code passed on is the payload's resultCode, not the
                    // wrapper's.
                    callback?.invoke(getResultCode(), getDeviceList())
                }
            }else {
                // On failure the wrapper's code is passed on with a null list. With no callback,
                // the result is dropped.
                callback?.invoke(result.code, null)
            }
        }.preHandle {

        }.addPreCallback {

        }.execute()
    }

    /**
     * @param outer_app_user_id  注意为外部appUserId
     * @param mac             要激活离线卡的门禁mac地址
     * @param cardNo          要激活的离线卡卡号
     * @param cardValidity    离线卡有效期
     */
    fun postActiveCardDevice(outer_app_user_id: String, mac: String, cardNo: Long, cardValidity: Long, callback: ((Int, List<ActiveCardDevice>?) -> Unit)? = null) {
        OfflineCardRequest(outer_app_user_id, mac, cardNo, cardValidity) { result: ApiResult<OfflineCardResult> ->
            if (result.isSuccess()) {
                result.data.run {
                    // The payload's own isSuccess becomes 0 or -1. No device list is ever passed
                    // here, even though the callback type allows one.
                    callback?.invoke(if (isSuccess()) 0 else -1, null)
                }
            }else {
                // Same failure path as the list query: the wrapper's code with a null list.
                callback?.invoke(result.code, null)
            }
        }.preHandle {

        }.addPreCallback {

        }.execute()

    }

}
