/*
 * Loads the current visitor-record H5 page and answers the page's "RecordAction" URL by pushing
 * the logged-in user's id and project type back into the page through a javascript: URL. When
 * there is no login result, the page gets no reply.
 */
package com.taldabex.qdingsmart.frag

import android.webkit.WebView
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.device.SessionManager
import com.taldabex.qdingsmart.network.http.env.Environment
import com.welvetec.opendoor.Logdeal
import com.welvetec.opendoor.bean.QDProjectType
import org.json.JSONObject

class RecordsFragment : WebViewFragment() {
    override fun getUrl(): String {
        return Environment.getSentryH5Url() + "APP_Visitor_Record_Current"
    }

    override fun handleCustomAction(view: WebView, url: String) {
        if (url.contains("RecordAction")) {
            SessionManager.loginResult?.let {
                val json = JSONObject()
                json.put("inner_user_id", it.inner_app_user_id)
                // The project type is QC202 when the session is only V2, QC204 when it is only V4,
                // and MIX otherwise; its code is sent as a string.
                json.put(
                    "user_project_type", "${when {
                        SessionManager.isOnlyV2() -> QDProjectType.QC202
                        SessionManager.isOnlyV4() -> QDProjectType.QC204
                        else -> QDProjectType.MIX
                    }.code}"
                )
                val loadH5 = "javascript:getUserInfo(" + json.toString() + ")"
                Logdeal.D("OpenDoorViewModel", "loadUrl == $loadH5")
                // The script goes to the webview found in this fragment's layout, not to the view
                // parameter; with no fragment view it is silently dropped.
                val webView = this.view?.findViewById<WebView>(R.id.webview)
                webView?.loadUrl(loadH5)
            }
        }
    }
}
