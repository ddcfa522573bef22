/*
 * Response to SendSmsCodeRequest that adds only verifyKey to BaseResult.
 */
package com.taldabex.qdingsmart.device

import com.taldabex.qdingsmart.model.base.BaseResult

data class VerifyCodeResult(val verifyKey: String) : BaseResult() {
    override fun toString(): String {
        return "GetAuthCodeResult(verifyKey=$verifyKey)"
    }
}
