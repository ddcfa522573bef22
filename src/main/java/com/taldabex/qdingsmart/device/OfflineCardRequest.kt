/*
 * Internal request for the offline card call, carrying user id, device MAC, card number and
 * validity, and passing false as ApiRequest's fourth argument.
 */
package com.taldabex.qdingsmart.device

import com.taldabex.qdingsmart.model.base.ApiResult
import com.taldabex.qdingsmart.network.ApiRequest

internal class OfflineCardRequest(val outer_app_user_id: String, val mac: String, val card_no: Long, val card_validity: Long, callback: (apiResult: ApiResult<OfflineCardResult>) -> Unit)
    : ApiRequest<OfflineCardResult>("/brake_api/Brake_Card_Api/open_card_offline/", OfflineCardResult::class.java, callback, false)
