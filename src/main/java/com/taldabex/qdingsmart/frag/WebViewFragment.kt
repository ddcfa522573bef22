/*
 * Hosts a WebView loading the page a subclass names in getUrl. The layout is inflated and the
 * WebView configured once, and rootView is kept so later view re-creations reuse the same WebView;
 * onActivityCreated hides the nav bar and loads only when nothing is loaded yet. Navigation passes
 * through shouldOverrideUrlLoading, while the clients show progress text and hide a loading
 * overlay when a page finishes.
 */
package com.taldabex.qdingsmart.frag

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.taldabex.opendoor.config.fragment.BaseFragment
import com.taldabex.qdingsmart.R
import com.welvetec.opendoor.Logdeal

abstract class WebViewFragment : BaseFragment() {
   /**
    * Lazily created id-to-view map behind getCachedView; emptied in onDestroyView.
    */
   private var viewCache: HashMap<Int?, View?>? = null
   private var rootView: View? = null
   private lateinit var webView: WebView

   protected abstract fun getUrl(): String

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      // Inflation and initWebView run only on the first call; later calls return the same root
      // view.
      if (this.rootView == null) {
         this.rootView = inflater.inflate(R.layout.fragment_web, container, false)
         this.initWebView()
      }

      return this.rootView
   }

   override fun onActivityCreated(savedInstanceState: Bundle?) {
      super.onActivityCreated(savedInstanceState)
      this.getNavBar()?.container?.visibility = View.GONE
      // Runs after onCreateView, so the lateinit webView is already set; the loading overlay stays
      // visible until onPageFinished. A kept WebView that already has a page keeps it.
      if (this.webView.url == null) {
         this.webView.loadUrl(this.getUrl())
         this.findViewById<View>(R.id.loading_page)?.visibility = View.VISIBLE
      }
   }

   @SuppressLint("SetJavaScriptEnabled")
   private fun initWebView() {
      // The layout must contain a WebView with this id, or the cast throws.
      this.webView = this.rootView?.findViewById(R.id.webview) as WebView
      this.webView.webViewClient = (object : WebViewClient() {
         override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
         }

         override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            this@WebViewFragment.findViewById<View>(R.id.loading_page)?.visibility = View.INVISIBLE
         }

         // Always returns true, so every navigation is handled here; URLs of the page's own site
         // are reloaded into this same WebView, those of other sites are not loaded.
         override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Logdeal.D("OpenDoorViewModel", "shouldOverrideUrlLoading URL == ${url}")
            // Parsed again on every navigation from the subclass's current URL.
            val own = Uri.parse(getUrl())

            // A custom-scheme URL containing backAction anywhere goes back a page if it can, then
            // always calls popBackOrFinish; other custom-scheme URLs go to handleCustomAction.
            if (url.startsWith("qdzqvistoraction://")) {
               if (url.contains("backAction")) {
                  if (webView.canGoBack()) {
                     webView.goBack()
                  }

                  popBackOrFinish()
               } else {
                  handleCustomAction(view, url)
               }
            } else if (Uri.parse(url).scheme == own.scheme && Uri.parse(url).authority == own.authority) {
               // Scheme and authority must both match: a link to the same host over another scheme
               // or port is not loaded.
               webView.loadUrl(url)
            }

            return true
         }
      })
      this.webView.webChromeClient = this.ProgressChromeClient()
      this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
      val webSettings = this.webView.settings
      webSettings.javaScriptEnabled = true
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         // The setting exists only from API 21.
         webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
      }

      // Pinch zoom works while the on-screen zoom buttons stay hidden.
      webSettings.setSupportZoom(true)
      webSettings.builtInZoomControls = true
      webSettings.displayZoomControls = false
      webSettings.domStorageEnabled = true
      // The cache directory is only logged, not passed to any setting.
      val cacheDir = context?.cacheDir
      Logdeal.D("kbtest", "cacheDir ${cacheDir?.absolutePath}")
      webSettings.setDatabaseEnabled(true)
   }

   /**
    * Empty by default; subclasses override it to act on custom-scheme URLs other than backAction.
    */
   protected open fun handleCustomAction(view: WebView, url: String) {

   }

   /**
    * Returns a cached view or, on a miss, finds it under getView() and caches it; while no view
    * exists it returns null and stores nothing.
    */
   fun getCachedView(identifier: Int): View? {
      var v: View? = null
      if (this.viewCache == null) {
         this.viewCache = HashMap<Int?, View?>()
      }

      if (this.viewCache != null) {
         v = this.viewCache!![identifier]
         if (v == null) {
            val rootView = this.getView()
            if (rootView != null) {
               v = rootView.findViewById(identifier)
               this.viewCache!![identifier] = v
            }
         }
      }

      return v
   }

   fun clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache?.clear()
      }

   }

   override fun onDestroyView() {
      super.onDestroyView()
      // Cleared so later lookups search the current view again instead of reusing old entries.
      this.clearViewCache()
   }

   @SuppressLint("SetTextI18n")
   private inner class ProgressChromeClient : WebChromeClient() {
      /**
       * Looks up tv_progress on each update and shows a fixed label followed by newProgress.
       */
      override fun onProgressChanged(view: WebView, newProgress: Int) {
         val textView = this@WebViewFragment.rootView?.findViewById(R.id.tv_progress) as TextView
         textView.text = " 当前进度${newProgress}"
         super.onProgressChanged(view, newProgress)
      }
   }
}
