/*
 * Holds the sign-in response: the account, a token and two user ids, one a String and one a Long.
 */
package com.taldabex.qdingsmart.device

import com.taldabex.qdingsmart.model.base.BaseResult

data class LoginResult(val account: String, val token: String, val app_user_id: String, val inner_app_user_id: Long) : BaseResult() {
    fun isValid(): Boolean {
        return true
    }

    override fun toString(): String {
        return "LoginResult(account=$account, token=$token, app_user_id=$app_user_id, inner_app_user_id=$inner_app_user_id)"
    }
}
