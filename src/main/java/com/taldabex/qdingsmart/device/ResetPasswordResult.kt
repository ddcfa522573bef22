/*
 * Response type for ResetPasswordRequest that adds nothing to BaseResult.
 */
package com.taldabex.qdingsmart.device

import com.taldabex.qdingsmart.model.base.BaseResult

class ResetPasswordResult : BaseResult()
