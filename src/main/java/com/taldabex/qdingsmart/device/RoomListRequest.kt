/*
 * Describes the room list call for one mobile number; the callback gets ApiResult<RoomListResult>.
 */
package com.taldabex.qdingsmart.device

import com.taldabex.qdingsmart.model.base.ApiResult
import com.taldabex.qdingsmart.network.ApiRequest

class RoomListRequest(val mobile: String, callback: (apiResult: ApiResult<RoomListResult>) -> Unit)
    : ApiRequest<RoomListResult>("qdh-cloud-api/api/json/roomApi/getSentryRoomList", RoomListResult::class.java, callback)
