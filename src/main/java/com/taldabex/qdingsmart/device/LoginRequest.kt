/*
 * Describes the sign-in call: phone and password are held as properties, and ApiRequest gets the
 * path, LoginResult class and callback.
 */
package com.taldabex.qdingsmart.device

import com.taldabex.qdingsmart.model.base.ApiResult
import com.taldabex.qdingsmart.network.ApiRequest

class LoginRequest(val phone: String, val password: String, callback: (apiResult: ApiResult<LoginResult>) -> Unit)
    : ApiRequest<LoginResult>("qdh-cloud-api/api/json/userApi/appUserSingin", LoginResult::class.java, callback)
