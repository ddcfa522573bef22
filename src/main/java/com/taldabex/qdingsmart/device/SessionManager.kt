/*
 * Keeps the signed-in session in memory as three fields: login result, user info and room list.
 * Each is mirrored into PrefsHelper as JSON under its own key, and the init block restores them on
 * first access, treating an empty stored string as absent. Login, register and password reset each
 * run a request with two blocks. A preHandle block, when handed true, builds a local result and
 * invokes the caller's callback itself; an addPreCallback block saves the returned data. A
 * successful login then refreshes the room list, which the device queries and version checks read,
 * and logout writes empty strings so the next start restores nothing.
 */
package com.taldabex.qdingsmart.device

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.taldabex.extend.getObjListFromAssets
import com.taldabex.extend.gson
import com.taldabex.extend.log
import com.taldabex.extend.toJson
import com.taldabex.qdingsmart.appContext
import com.taldabex.qdingsmart.model.base.ApiResult
import com.taldabex.qdingsmart.data.prefs.PrefsHelper
import com.taldabex.qdingsmart.model.RoomLocation
import com.welvetec.sqldatabase.UserDoorDeviceInfo
import com.welvetec.sqldatabase.UserDoorDeviceInfoManager
import java.util.Collections

object SessionManager {
    var loginResult: LoginResult? = null
    var userInfo: UserInfo? = null
    var roomList: List<RoomLocation> = listOf()

    /**
     * Runs once, when the object is first touched, so every caller sees whatever the last login,
     * register or logout persisted.
     */
    init {
        var json = PrefsHelper.getInstance().getString("KEY_LOGIN_RESULT", "")
        loginResult = if (!TextUtils.isEmpty(json)) {
            gson.log("json = ***")
            gson.fromJson(json, LoginResult::class.java)
        } else null

        json = PrefsHelper.getInstance().getString("KEY_USER_INFO", "")
        userInfo = if (!TextUtils.isEmpty(json)) {
            gson.log("json = ***")
            gson.fromJson(json, UserInfo::class.java)
        } else null

        val type = object : TypeToken<List<RoomLocation>>() {}.type
        json = PrefsHelper.getInstance().getString("KEY_ROOM_LIST", "")
        // A missing or empty key, or JSON that parses to null, leaves roomList as an empty list
        // rather than null.
        roomList = if (!TextUtils.isEmpty(json)) {
            val roomGson = GsonBuilder().create()
            roomGson.log("json = $json")
            roomGson.fromJson<List<RoomLocation>>(json, type) ?: emptyList()
        } else emptyList()

        // Token and password are kept out of the log
        SessionManager.log("loginResult == " + loginResult?.app_user_id)
        SessionManager.log("userInfo == " + userInfo?.account)
        SessionManager.log("roomList == $roomList")
    }

    /**
     * On success, addPreCallback saves the credentials with loginSucces true and stores the
     * returned LoginResult. It then starts a refreshing getRoomList with an empty callback, so the
     * rooms arrive later through the roomList field only.
     */
    fun login(
        account: String,
        pwd: String,
        callback: (ApiResult<LoginResult>) -> Unit
    )  {
        //登录
        LoginRequest(account, pwd, callback)
            .preHandle {
                // When the flag is true, a LoginResult built from the account is saved and handed
                // straight to the caller, without passing through the saving in addPreCallback.
                if (it) {
                    val testResult = ApiResult<LoginResult>().also {
                        loginResult = LoginResult(account, "token", "app_user_id", 1)
                        it.data = loginResult
                    }
                    loginResult?.let {
                        val json = it.toJson()
                        PrefsHelper.getInstance().putString("KEY_LOGIN_RESULT", json)
                    }
                    callback.invoke(testResult)
                }
            }
            .addPreCallback {
                log("login result = ${it.isSuccess}")
                //保存数据
                if (it.isSuccess && it.data != null) {
                    userInfo = UserInfo(account, pwd,true)
                    userInfo?.let {
                        PrefsHelper.getInstance().putString("KEY_USER_INFO", it.toJson())
                    }
                    loginResult = it.data
                    loginResult?.let {
                        PrefsHelper.getInstance().putString("KEY_LOGIN_RESULT", it.toJson())
                    }
                    getRoomList(true) {

                    }
                }
            }
            .execute()
    }

    /**
     * 检测自动登录
     */
    fun loginAuto(callback: (ApiResult<LoginResult>) -> Unit): Boolean {
        //检测有没有保存的账号密码
        return if (userInfo != null) {
            // Only login sets loginSucces to true; regist and modifyPwd save it as false, so after
            // those the saved account and password go through login again.
            if (userInfo!!.loginSucces) {
                val loginResult = ApiResult<LoginResult>()
                loginResult.data = this.loginResult
                loginResult.msg = "已登录成功"
                callback.invoke(loginResult)
            } else login(userInfo!!.account, userInfo!!.pwd, callback)
            // True means saved user info was found and handled; false means nothing is saved and
            // the callback is not invoked here.
            true
        } else false
    }

    /**
     * 注册
     */
    fun regist(
        mobile: String,
        pwd: String,
        verify_code: String,
        verify_key: String,
        callback: (ApiResult<BaseDeviceRequest>) -> Unit
    )  {
        //注册
        RegisterRequest(mobile, pwd, verify_code, verify_key, callback)
            .preHandle {
                // Like login's preHandle, this saves the user, but the ApiResult it returns has no
                // data set.
                if (it) {
                    val testResult = ApiResult<BaseDeviceRequest>()
                    userInfo = UserInfo(mobile, pwd, false)
                    userInfo?.let {
                        PrefsHelper.getInstance().putString("KEY_USER_INFO", it.toJson())
                    }
                    callback.invoke(testResult)
                }
            }
            .addPreCallback {
                //保存数据
                if (it.isSuccess) {
                    // False marks the account as not yet logged in, so loginAuto will log in with
                    // these credentials instead of reporting success.
                    userInfo = UserInfo(mobile, pwd, false)
                    userInfo?.let {
                        PrefsHelper.getInstance().putString("KEY_USER_INFO", it.toJson())
                    }
                }
            }
            .execute()
    }

    /**
     * 获取验证码
     */
    fun getAuthCode(
        phone: String,
        callback: (ApiResult<VerifyCodeResult>) -> Unit
    ) {
        // There is no addPreCallback here, so nothing about the code is stored in the session.
        SendSmsCodeRequest(phone, callback)
            .preHandle {
                if (it) {
                    val testResult = ApiResult<VerifyCodeResult>().also {
                        it.data = VerifyCodeResult("123456")
                    }
                    callback.invoke(testResult)
                }
            }
            .execute()
    }

    /**
     * 忘记密码
     */
    fun modifyPwd(
        phone: String,
        newPwd: String,
        verify_code: String,
        verify_key: String,
        callback: (ApiResult<ResetPasswordResult>) -> Unit
    )  {
        //忘记密码
        ResetPasswordRequest(phone, newPwd, verify_code, verify_key, callback)
            .addPreCallback {
                //保存数据
                if (!it.isSuccess) return@addPreCallback
                // Only the phone and new password are kept, with loginSucces false, so the next
                // loginAuto logs in again using the new password.
                userInfo = UserInfo(phone, newPwd, false)
                userInfo?.let {
                    PrefsHelper.getInstance().putString("KEY_USER_INFO", it.toJson())
                }
            }
            .execute()
    }

    /**
     * 获取房间列表
     */
    fun getRoomList(refresh: Boolean, callback: (ApiResult<RoomListResult>) -> Unit) {
        // Without refresh, the cached roomList is wrapped and returned synchronously; it is empty
        // if nothing was ever loaded.
        if (!refresh) {
            val testResult = ApiResult<RoomListResult>().also {
                it.data = RoomListResult(roomList)
            }
            callback.invoke(testResult)
        } else {
            // If there is no saved user account, nothing is sent and the callback is never
            // invoked.
            userInfo?.account?.let {
                RoomListRequest(it, callback)
                    .preHandle {
                        if (it) {
                            // The roomList loaded here from the bundled asset is not written to
                            // preferences.
                            roomList = appContext.getObjListFromAssets("json/roomList.json", object : TypeToken<List<RoomLocation>>() {}.type) ?: emptyList()
                            val testResult = ApiResult<RoomListResult>().also {
                                it.data = RoomListResult(roomList)
                            }
                            callback.invoke(testResult)
                        }
                    }
                    .addPreCallback {
                        if (it.isSuccess) {
                            roomList = it.data!!.room_list!!
                            // Rooms are sorted by project_name in ascending order before saving,
                            // so the cached and persisted orders agree; for example, names "B","A"
                            // are stored as "A","B".
                            Collections.sort(roomList) { o1, o2 ->
                                o1.project_name.compareTo(o2.project_name)
                            }
                            PrefsHelper.getInstance().putString("KEY_ROOM_LIST",Gson().toJson(roomList))
                        } else {
                            // On failure, the caller gets the previously cached rooms in data
                            // instead of an empty result.
                            it.data = RoomListResult(roomList)
                        }
                    }
                    .execute()
            }
        }
    }

    /**
     * 获取设备列表
     */
    fun getDeviceList(permission_type: String = ""): List<UserDoorDeviceInfo> {
        // Devices are read from the local database by the current app_user_id; with no login
        // result, the answer is an empty list.
        return loginResult?.let {
            var list =
                UserDoorDeviceInfoManager.getInstance().getUserDoorDeviceInfo(it.app_user_id) ?: emptyList()
            //过滤制定设备类型
            if (!TextUtils.isEmpty(permission_type)) {
                // An empty permission_type keeps all devices; otherwise only exact string matches
                // stay, so "2" keeps a device typed "2" and drops one typed "02".
                val targetList = arrayListOf<UserDoorDeviceInfo>()
                list.forEach {
                    if (permission_type == it.permission_type) {
                        targetList.add(it)
                    }
                }
                list = targetList
            }
            list
        } ?: listOf()
    }

    /**
     * 是否v4.0，并且版本单一
     */
    fun isOnlyV4(): Boolean {
        val room = roomList.find { "1" == it.project_type || "3" == it.project_type }
        // True when there are no rooms or none has project_type "1" or "3"; for example, types
        // ["2","2"] give true and ["2","3"] give false.
        val result = if (roomList.isEmpty() || room == null) true else false
        SessionManager.log("isOnlyV4 == $result")
        return result
    }

    /**
     * 是否v2.0，并且版本单一
     */
    fun isOnlyV2(): Boolean {
        val room = roomList.find { "2" == it.project_type || "3" == it.project_type }
        // Unlike isOnlyV4, an empty list gives false here; true needs at least one room and none
        // of type "2" or "3", so ["1","1"] gives true.
        val result = if (roomList.isEmpty() || room != null) false else true
        SessionManager.log("isOnlyV2 == $result")
        return result
    }

    /**
     * 退出登录
     */
    fun logout() {
        // Empty strings are written instead of removing the keys; init reads them as absent, which
        // restores null fields and an empty room list.
        loginResult = null
        userInfo = null
        roomList = listOf()
        PrefsHelper.getInstance().putString("KEY_USER_INFO", "")
        PrefsHelper.getInstance().putString("KEY_LOGIN_RESULT", "")
        PrefsHelper.getInstance().putString("KEY_ROOM_LIST", "")
    }
}
