/*
 * Chooses the page for WebViewFragment by reading the extra.action argument and appending a page
 * name to the Sentry H5 base URL.
 */
package com.taldabex.qdingsmart.frag

import com.taldabex.qdingsmart.network.http.env.Environment

class CommonH5Fragment : WebViewFragment() {

    override fun getUrl(): String {
        val action = arguments?.getInt("extra.action")
        val url = Environment.getSentryH5Url()
        // Action 1 is the help page and 2 is the privacy agreement. Anything else, including a
        // missing argument that reads as 0, gives an empty URL.
        val newUrl = when (action) {
            1 -> {
                url + "APP_Visitor_Help"
            }
            2 -> {
                url + "APP_Visitor_PrivacyAgreement"
            }
            else -> {
                ""
            }
        }
        logLifecycle("url:$newUrl")
        return newUrl
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }




    companion object {
    }
}
