/*
 * Sets up process-wide state at app start: it keeps the application context in a companion field,
 * initialises the preferences helper and door-access manager, picks the API environment and turns
 * AppLog off.
 */
package com.taldabex.qdingsmart

import android.app.Application
import android.content.Context

import com.taldabex.extend.log
import com.taldabex.qdingsmart.device.DoorAccessManager
import com.taldabex.qdingsmart.network.http.env.Environment
import com.taldabex.qdingsmart.data.prefs.PrefsHelper

class SmartApplication : Application() {
    companion object {
        /**
         * 应用程序上下文 Application Context.
         */
        lateinit var appContext: Context

        var isNeedRefresh = true
    }

    override fun onCreate() {
        super.onCreate()
        // This is assigned first; the helpers in ToastUtil read this lateinit field and throw if
        // they run before it is set.
        appContext = this
        PrefsHelper.getInstance().init(this)
        DoorAccessManager.init(this)
        Environment.setCurrent(Environment.API)
        AppLog.setEnabled(false)

        log("SmartApplication...onCreate")

    }
}
