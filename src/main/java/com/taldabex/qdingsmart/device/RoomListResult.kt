/*
 * Response holding the list of RoomLocation entries for RoomListRequest.
 */
package com.taldabex.qdingsmart.device

import com.taldabex.qdingsmart.model.RoomLocation
import com.taldabex.qdingsmart.model.base.BaseResult

class RoomListResult(val room_list: List<RoomLocation>) : BaseResult()
