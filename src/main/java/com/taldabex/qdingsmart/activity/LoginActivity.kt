/*
 * Uses BaseNavActivity's shared setup with only the login layout.
 */
package com.taldabex.qdingsmart.activity

import com.taldabex.qdingsmart.R

class LoginActivity : BaseNavActivity() {

    override fun getLayoutId() =R.layout.activity_login

}
