/*
 * Refreshes the session's room list for HomeFragment and reports success and a message through a
 * callback, ignoring calls made while a refresh is running.
 */
package com.taldabex.qdingsmart.frag

import androidx.lifecycle.ViewModel
import android.os.Build
import androidx.annotation.RequiresApi
import com.taldabex.qdingsmart.device.DoorAccessManager
import com.taldabex.qdingsmart.device.SessionManager

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class HomeViewModel : ViewModel() {

    var loading = false

    fun refreshRooms(callback: (isSuccess: Boolean, msg: String) -> Unit) {
        // A call made during loading is dropped, and its callback never runs.
        if (loading) {
            return
        }
        loading = true
        val loginResult = SessionManager.loginResult
        if (loginResult != null) {
            SessionManager.getRoomList(true) {
                loading = false
                callback(it.isSuccess, it.msg)
            }
            DoorAccessManager.syncFoundationData(loginResult.app_user_id)
        } else {
            // Without a login, success with an empty message is reported, so no failure toast
            // appears.
            loading = false
            callback(true, "")
        }
    }
}
