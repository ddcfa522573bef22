/*
 * Turns door-open attempts into UiState values posted on uiState. Bluetooth results pass through
 * handleOpenResult, which counts failures in SharedState and, after two failures within a minute,
 * posts a scan or room-choice state instead of the result. QR results and the not-logged-in case
 * are posted directly. The result travels in the params of the enum constant, so it is written
 * before each postValue.
 */
package com.taldabex.qdingsmart.frag

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi
import com.taldabex.qdingsmart.AppLog
import com.taldabex.qdingsmart.device.DoorAccessManager
import com.taldabex.qdingsmart.device.OpenDoorResult
import com.taldabex.qdingsmart.device.SessionManager

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class OpenDoorViewModel : ViewModel() {

    private val resultLiveData = MutableLiveData<UiState>()
    /**
     * Runs on the main looper; message 1001 becomes a timeout failure that goes through the same
     * failure counting, and every message is reported handled.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        if (msg.what == 1001) {
            handleOpenResult(OpenDoorResult("", -1, "开门超时，请重试"))
        }
        true
    })

    val uiState: MutableLiveData<UiState>
        get() = resultLiveData

    /**
     * Each constant is a single object, so params holds only the latest value written to it.
     */
    enum class UiState private constructor(private val tips: String, var params: Any? = null) {
            //显示开门结果，params一定是OpenDoorResult
        SHOW_OPENDOOR_RESULT("显示开门结果"),
            //显示房间列表，让用户选择房间
        SHOW_ROOMS("显示房间列表，让用户选择房间"),
            //显示密码开门
        SHOW_PWD("显示开门密码"),
            //显示网络开门过程
        SHOW_NETWORK_OPENDOOR("显示网络开门过程动画"),
        SHOW_START_SCAN("开始扫码开门")

    }

    /**
     * Example: a failure at 0 s sets firstFailTime and count 1, so the result shows; a second at
     * 40 s makes count 2, resets it to 0, and since 40000 < 60000 posts SHOW_START_SCAN or
     * SHOW_ROOMS. A second failure at 90 s also resets the count but shows the result.
     */
    private fun handleOpenResult(result: OpenDoorResult) {
        if (result.isSuccess()) {
            SharedState.failCount = 0
        } else {
            if (SharedState.failCount == 0) {
                SharedState.firstFailTime = System.currentTimeMillis()
            }
            val time = SharedState.firstFailTime;
            SharedState.failCount = SharedState.failCount+1
            if (SharedState.failCount >= 2) {//设置2次
                SharedState.failCount = 0
                val current = System.currentTimeMillis()
                if (current - time < 60 * 1000) {//两次失败时间 设置 1分钟
                    if (SessionManager.isOnlyV4()) {
                        resultLiveData.postValue(UiState.SHOW_START_SCAN)
                        return
                    } else {
                        resultLiveData.postValue(UiState.SHOW_ROOMS)
                        AppLog.debugWithTag("OpenDoorViewModel", "POST SHOW_ROOMS")
                        return
                    }
                }
            }
        }

        UiState.SHOW_OPENDOOR_RESULT.params = result
        resultLiveData.postValue(UiState.SHOW_OPENDOOR_RESULT)
    }


    fun requestOpenDoor() {
        AppLog.debugWithTag("OpenDoorViewModel", "mLastFailTime=" + SharedState.firstFailTime + " ,mFailCount =" + SharedState.failCount)
        DoorAccessManager.openDoor {result->
            handleOpenResult(result)
        }

    }

    fun openDoorByQrcode(url: String) {
        if (SessionManager.loginResult != null) {
            // QR results bypass handleOpenResult, so they neither add to nor reset the failure
            // count.
            DoorAccessManager.openDoorByQRcode(url) { result ->
                UiState.SHOW_OPENDOOR_RESULT.params = result
                resultLiveData.postValue(UiState.SHOW_OPENDOOR_RESULT)
            }
        }

        if (SessionManager.loginResult == null) {
            UiState.SHOW_OPENDOOR_RESULT.params = OpenDoorResult("", -1, "用户未登录")
            resultLiveData.postValue(UiState.SHOW_OPENDOOR_RESULT)
        }
    }

    fun requestAccessPassword(appUserId: String, roomId: String, callback: (pwd: String?) -> Unit) {
        val start = System.currentTimeMillis()
        // 86,400,000 ms, so the window runs one day from now.
        val end = start + 60 * 60 * 24 * 1000

        // Only pwd reaches the caller, possibly null; msg is dropped.
        DoorAccessManager.getVisitorPassword(appUserId, roomId, Integer.MAX_VALUE, start, end, "密码开门") { pwd, msg->
           callback(pwd)
        }
    }
}
