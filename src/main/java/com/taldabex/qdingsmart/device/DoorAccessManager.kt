/*
 * Wraps one lazily created OpenDoorManager in a process-wide object and turns its callback
 * interfaces into Kotlin lambdas. init must run first: every other method reaches the SDK through
 * a nullable field, so before init each call does nothing and its callback is never invoked. Door
 * opening by scan or by QR code maps QDAccessResult into OpenDoorResult. The two visitor requests
 * share one SDK callback shape, and each keeps only its own field from it. Card activation is
 * forwarded only on API levels above JELLY_BEAN_MR1.
 */
package com.taldabex.qdingsmart.device

import android.content.Context
import android.os.Build
import com.taldabex.extend.log
import com.welvetec.opendoor.Host
import com.welvetec.opendoor.OpenDoorManager
import com.welvetec.opendoor.bean.QDAccessResult
import com.welvetec.opendoor.bean.QDDataSource
import com.welvetec.opendoor.bean.QDProjectType
import com.welvetec.opendoor.bundle.StandaloneCardBundle
import com.welvetec.opendoor.callback.IGetVisitorInfoCallback
import com.welvetec.opendoor.callback.IOpenDoorCallback
import com.welvetec.opendoor.callback.IStandaloneCardCallback

object DoorAccessManager {

    /**
     * Set only by init and never cleared; null means init has not run yet.
     */
    private var mOpenDoorDelegate: OpenDoorManager? = null

    /**
     * Synchronized so that concurrent first calls create a single manager; later calls keep the
     * first context and ignore their own.
     */
    @Synchronized
    fun init(context: Context) {
        if (mOpenDoorDelegate == null) {
            val openDoor = OpenDoorManager(context)
            openDoor.debugLog(false)
            openDoor.setSDKHost(Host.API)
            mOpenDoorDelegate = openDoor
        }
    }

    fun syncFoundationData(out_app_user_id: String) {
        // Passes null as the SDK's second argument, and the caller gets no result back from this
        // call.
        mOpenDoorDelegate?.syncDeviceFromServer(out_app_user_id, null)
    }

    fun openDoor(callback: (openDoorResult: OpenDoorResult) -> Unit) {
        mOpenDoorDelegate?.openDoor(OpenDoorCallback(callback))
    }

    fun openDoorByQRcode(url: String, callback: (openDoorResult: OpenDoorResult) -> Unit) {
        log("openDoorByQRcode url = $url")
        mOpenDoorDelegate?.openDoorByQRcode(url, OpenDoorByQrCallback(callback))
    }

    /**
     * Copies the MAC, errCode and userTips into OpenDoorResult; OpenDoorByQrCallback does the same
     * for QR openings.
     */
    private class OpenDoorCallback(private val callback: (openDoorResult: OpenDoorResult) -> Unit) : IOpenDoorCallback {
        override fun onOpenDoorResult(mac: String?, result: QDAccessResult) {
            callback(OpenDoorResult(mac, result.errCode, result.userTips))
        }
    }

    private class OpenDoorByQrCallback(private val callback: (openDoorResult: OpenDoorResult) -> Unit) : IOpenDoorCallback {
        override fun onOpenDoorResult(mac: String?, result: QDAccessResult) {
            callback(OpenDoorResult(mac, result.errCode, result.userTips))
        }
    }

    fun stop() {
    }

    fun getVisitorPassword(appUserId: String?, roomId: String?, validNum: Int, startTime: Long, endTime: Long, reason: String?, callback: (visitorPassword: String?, msg: String?) -> Unit) {
        mOpenDoorDelegate?.getVisitorPassword(appUserId, roomId, validNum, startTime, endTime, reason, VisitorPasswordCallback(callback))
    }

    private class VisitorPasswordCallback(private val callback: (visitorPassword: String?, msg: String?) -> Unit) : IGetVisitorInfoCallback {
        /**
         * visitorUrl is dropped. Only the password and message reach the caller.
         */
        override fun onResult(projectType: QDProjectType, visitorPassword: String?, visitorUrl: String?, msg: String?) {
            callback(visitorPassword, msg)
        }
    }

    fun getVisitorUrl(innerAppUserId: Long, roomId: String?, validNum: Int, startTime: Long, endTime: Long, reason: String?, callback: (visitorUrl: String?, msg: String?) -> Unit) {
        // The data source is fixed to TALDABEX_SHENZHEN for every visitor link.
        mOpenDoorDelegate?.getVisitorLinkUrl(innerAppUserId, roomId, validNum, startTime, endTime, reason, QDDataSource.TALDABEX_SHENZHEN, VisitorUrlCallback(callback))
    }

    private class VisitorUrlCallback(private val callback: (visitorUrl: String?, msg: String?) -> Unit) : IGetVisitorInfoCallback {
        /**
         * visitorPassword is dropped. Only the URL and message reach the caller.
         */
        override fun onResult(projectType: QDProjectType, visitorPassword: String?, visitorUrl: String?, msg: String?) {
            callback(visitorUrl, msg)
        }
    }

    fun standaloneActiveCard(bundle: StandaloneCardBundle, callback: IStandaloneCardCallback?) {
        // True from API 18 on. On 17 or lower, the callback, if given, gets ERROR_NOT_SUPPORT at
        // once with 0 as its third argument, and the SDK is not called. On newer devices with no
        // manager yet, the callback is never called.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mOpenDoorDelegate?.executeStandaloneCard(bundle, callback)
        } else {
            callback?.onHandleCardAck(bundle.operation, QDAccessResult.ERROR_NOT_SUPPORT, 0)
        }
    }
}
