package com.taldabex.qdingsmart.device

/**
 * Holds an account and password pair. loginSucces is marked transient, so Java serialization and
 * default Gson skip it.
 */
data class UserInfo(//账号
var account: String,
                    //密码
                    var pwd: String,
                    /**
                     * 是否登录成功
                     */
                    @Transient var loginSucces: Boolean)
