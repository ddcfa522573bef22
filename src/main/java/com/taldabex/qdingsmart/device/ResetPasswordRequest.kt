/*
 * Describes the password reset call; like RegisterRequest, it takes phone, password, verify code
 * and key, but its callback gets ResetPasswordResult.
 */
package com.taldabex.qdingsmart.device

import com.taldabex.qdingsmart.model.base.ApiResult
import com.taldabex.qdingsmart.network.ApiRequest

class ResetPasswordRequest(val phone: String, val password: String, val verify_code: String, val verify_key: String, callback: (apiResult: ApiResult<ResetPasswordResult>) -> Unit)
    : ApiRequest<ResetPasswordResult>("qdh-cloud-api/api/json/userApi/resetAppUserPwd", ResetPasswordResult::class.java, callback)
