/*
 * Describes the registration call with phone, password, a verify code and its key; the callback
 * gets ApiResult<BaseDeviceRequest>.
 */
package com.taldabex.qdingsmart.device

import com.taldabex.qdingsmart.model.base.ApiResult
import com.taldabex.qdingsmart.network.ApiRequest

class RegisterRequest(val phone: String, val password: String, val verify_code: String, val verify_key: String, callback: (apiResult: ApiResult<BaseDeviceRequest>) -> Unit)
    : ApiRequest<BaseDeviceRequest>("qdh-cloud-api/api/json/userApi/registAppUser", BaseDeviceRequest::class.java, callback)
