package com.taldabex.qdingsmart.device

import com.taldabex.qdingsmart.network.ApiRequest
import com.taldabex.qdingsmart.model.base.ApiResult

/**
 * 校验离线权限
 */
internal class CheckOpenCardOfflineRequest(val outer_app_user_id: String, callback: (ApiResult<RoomDoorListResult>) -> Unit) : ApiRequest<RoomDoorListResult>(
        "/basedata_api/Basedata_Bj_App_User_Api/check_app_user_can_open_card_offline/", RoomDoorListResult::class.java, callback, false)
