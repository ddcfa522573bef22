/*
 * Internal response type for OfflineCardRequest that adds nothing to BaseResult.
 */
package com.taldabex.qdingsmart.device

import com.taldabex.qdingsmart.model.base.BaseResult

internal class OfflineCardResult : BaseResult()
