/*
 * Declares an empty subclass of BaseResult that adds no members.
 */
package com.taldabex.qdingsmart.device

import com.taldabex.qdingsmart.model.base.BaseResult

class BaseDeviceRequest: BaseResult() {
}
