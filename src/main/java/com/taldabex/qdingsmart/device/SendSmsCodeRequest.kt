/*
 * Describes the SMS verify code call for one mobile number; its callback receives a
 * VerifyCodeResult carrying verifyKey.
 */
package com.taldabex.qdingsmart.device

import com.taldabex.qdingsmart.model.base.ApiResult
import com.taldabex.qdingsmart.network.ApiRequest

class SendSmsCodeRequest(val mobile: String, callback: (apiResult: ApiResult<VerifyCodeResult>) -> Unit)
    : ApiRequest<VerifyCodeResult>("qdh-cloud-api/api/json/common/createAppSmsVerify", VerifyCodeResult::class.java, callback)
