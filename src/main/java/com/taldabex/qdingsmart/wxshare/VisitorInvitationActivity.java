package com.taldabex.qdingsmart.wxshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.taldabex.qdingsmart.AppLog;
import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.network.http.env.Environment;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VisitorInvitationActivity extends Activity {

    private WebView webView;

    protected IWXAPI wxApi;

    /**
     * Sets the target WeChat scene for shares, here a chat session. Because it is protected, a
     * subclass can reassign it before sharing.
     */
    protected int scene = SendMessageToWX.Req.WXSceneSession;

    /**
     * The download thread writes this slot and downloadBitmap reads it after join. downloadBitmap
     * is synchronized, so concurrent shares cannot overwrite each other's result.
     */
    private Bitmap thumbBitmap;

    /**
     * Receives the requests and responses that handleIntent delivers. Only responses are acted on.
     */
    private IWXAPIEventHandler wxHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq req) {
        }

        @Override
        public void onResp(BaseResp resp) {
            handleWxResponse(resp);
        }
    };

    /**
     * Maps the WeChat error code to a string resource and shows it as a long toast. Any code other
     * than OK, cancel or denied shows the unknown message.
     */
    private void handleWxResponse(BaseResp resp) {
        int result = 0;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                Bundle bundle = new Bundle();
                resp.toBundle(bundle);
                SendAuth.Resp sendResp = new SendAuth.Resp(bundle);
                String code = sendResp.state;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API client must be created and registered before handleIntent, which passes any
        // response carried by the launch intent to wxHandler.
        wxApi = WXAPIFactory.createWXAPI(this, WxConfig.getAppId());
        wxApi.registerApp(WxConfig.getAppId());
        wxApi.handleIntent(getIntent(), wxHandler);
        // The layout must be set before initWebView, which looks up web_view and loading_page in
        // it.
        setContentView(getLayoutId());
        initWebView();
    }

    protected int getLayoutId() {
        return R.layout.activity_visitor_invitation;
    }

    private void initWebView() {
        webView = this.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLog.debugWithTag("kbtest", "shouldOverrideUrlLoading URL == " + url);
                // Only the scheme and authority of the visitor page are compared. Any path on the
                // same host and port therefore loads here, while a different host, or http against
                // https, is ignored.
                Uri own = Uri.parse(getVisitorUrl()), target = Uri.parse(url);
                if (url.startsWith("qdzqvistoraction://")) {
                    handleUrlAction(view, url);
                } else if (own.getScheme().equals(target.getScheme()) && own.getAuthority().equals(target.getAuthority())) {
                    VisitorInvitationActivity.this.loadUrl(url);
                }
                // 返回true，由本WebView自行处理该URL；其他站点的页面不加载
                return true;
            }
        });
        webView.setWebChromeClient(new ProgressChromeClient());

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        //Webview startup
        WebSettings settings = webView.getSettings();
        //javascript
        settings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //http https均可加载
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        //adjust size for fit screen
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        /**setCacheMode
         * WebSettings.LOAD_DEFAULT：（默认）使用缓存，如果缓存过期则进行网络请求
         * WebSettings.LOAD_CACHE_ELSE_NETWORK：只要本地有就使用本地，不管是否过期
         * WebSettings.LOAD_NO_CACHE：不使用缓存
         * WebSettings.LOAD_CACHE_ONLY：只使用缓存*/
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        /**Web Storage
         * 启用 localStorage、sessionStorage
         **/
        settings.setDomStorageEnabled(true);

        // The app cache directory also serves as the WebView database path set below.
        File cacheDir = getCacheDir();
        AppLog.debugWithTag("kbtest", "cacheDir " + cacheDir.getAbsolutePath());

        /**
         * Databases 数据库
         */
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(cacheDir.getAbsolutePath());

        // The loading overlay stays shown until ProgressChromeClient sees progress reach 100.
        findViewById(R.id.loading_page).setVisibility(View.VISIBLE);

        loadUrl(getVisitorUrl());
    }

    /**
     * Every page load, including javascript: calls into the page, goes through here, so a subclass
     * override sees each one.
     */
    protected void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * The URL is plain concatenation: the Environment base is used as it is, with no separator
     * added.
     */
    private String getVisitorUrl() {
        return Environment.getSentryH5Url() +
                "APP_Visitor_Invitation_new";
    }

    /**
     * Actions are matched by URL ending or substring in this order, and a URL that matches none
     * does nothing.
     */
    protected void handleUrlAction(WebView view, String url) {
        if (url.endsWith("HouseListPro")) {
            String format = "javascript:getHousePro(%s)";
            // Builds a call such as javascript:getHousePro([{...}]), which hands the house list
            // JSON to the page function.
            String loadUrl = String.format(format, getHouseListJson());
            AppLog.debugWithTag("kbtest", "loadUrl == " + loadUrl);
            loadUrl(loadUrl);
        } else if (url.contains("wxShareAction")) {
            // WxShareInfo= 之后是URL编码的分享信息JSON
            String[] splitArr = url.split("WxShareInfo=");
            // Exactly one WxShareInfo= marker is required. If it is missing or repeated, nothing
            // is shared.
            if (splitArr != null && splitArr.length == 2) {
                String info = splitArr[1];
                try {
                    // If decoding fails, the still-encoded text is passed on unchanged.
                    info = URLDecoder.decode(info, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                final String shareInfo = info;
                // 下载缩略图会阻塞，不在主线程上分享
                new Thread(() -> shareWebpage(shareInfo)).start();
            }
        } else if (url.endsWith("backAction")) {
            // finish follows in any case, so the activity closes even when there was history to go
            // back to.
            if (webView.canGoBack()) {
                webView.goBack();
            }
            finish();
        }

    }

    /**
     * Reads WxShareUrl, WxShareTitle, WxShareDescription and WxShareImageUrl from the JSON, and
     * optString turns missing keys into empty strings. A missing or unreadable image leaves the
     * message without a thumbnail, and malformed JSON sends nothing.
     */
    private void shareWebpage(String infoJson) {
        AppLog.debugWithTag("kbtest", "wxShare info == " + infoJson);
        try {
            JSONObject jobj = new JSONObject(infoJson);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = jobj.optString("WxShareUrl");
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = jobj.optString("WxShareTitle");
            msg.description = jobj.optString("WxShareDescription");
            String imgUrl = jobj.optString("WxShareImageUrl");
            Bitmap thumb = downloadBitmap(imgUrl);
            AppLog.debugWithTag("kbtest", "getImageFromNet == " + thumb);
            if (thumb != null) {
                // A bitmap already 150 wide is only cropped to a square by compressThumb. Any
                // other size is first scaled to 150x150, which stretches non-square images, and
                // the original is then recycled.
                if (thumb.getWidth() == 150) {
                    msg.thumbData = compressThumb(thumb, true);
                } else {
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
                    thumb.recycle();
                    msg.thumbData = compressThumb(thumbBmp, true);
                }
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = scene;
            wxApi.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the caller until the image is fetched or the fetch fails. The connect and read
     * timeouts of 3 and 5 seconds bound the wait. It returns null for an empty URL, a non-200
     * status, an undecodable body or any exception, because the slot is cleared first.
     */
    protected synchronized Bitmap downloadBitmap(final String url) {
        AppLog.debugWithTag("kbtest", "url == " + url);
        thumbBitmap = null;
        if (TextUtils.isEmpty(url)) return thumbBitmap;

        final Thread thisThread = Thread.currentThread();
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                super.run();
                try {
                    URL mURL = new URL(url);
                    conn = (HttpURLConnection) mURL.openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.connect();

                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        // decodeStream yields null when the body is not a decodable image.
                        thumbBitmap = BitmapFactory.decodeStream(is);
                    } else {
                        thumbBitmap = null;
                        AppLog.debugWithTag("kbtest", "getImageFromNet 失败,responseCode=" + responseCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // 唤醒正在等待的调用线程
                    thisThread.interrupt();
                }
            }
        };

        thread.start();
        try {
            // The result is assigned before the finally block interrupts the caller. Whether join
            // returns normally or throws InterruptedException, thumbBitmap already holds the
            // outcome.
            thread.join();//阻塞调用线程，直到下载结束（连接、读取各有超时）
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return thumbBitmap;
    }

    /**
     * Crops the top-left square whose side is the shorter edge, so 150x200 gives the top 150x150
     * region. It draws that square into an RGB_565 bitmap, encodes it as JPEG at quality 100, and
     * recycles the source if asked.
     */
    protected byte[] compressThumb(Bitmap bitmap, boolean recycle) {
        int iWidth  = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();
        int iHeight = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();
        Bitmap desBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(desBitmap);
        canvas.drawBitmap(bitmap, new Rect(0, 0, iWidth, iHeight),
                new Rect(0, 0, iWidth, iHeight), null);
        if (recycle) bitmap.recycle();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        desBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        desBitmap.recycle();

        byte[] arr = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
            // If closing the stream fails, null is returned instead of the bytes.
            arr = null;
        }
        return arr;
    }

    /**
     * Returns type followed by the current millis, so "webpage" at 12345 gives "webpage12345"; a
     * null type gives just the millis.
     */
    protected String buildTransaction(final String type) {
        return ((type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
    }

    /**
     * Reads the house list JSON passed in the launch intent under KEY_HOUSE_LIST.
     */
    private String getHouseListJson() {
        String jsonStr = getIntent().getStringExtra("KEY_HOUSE_LIST");
        AppLog.debugWithTag("kbtest", "jsonStr == " + jsonStr);
        return toScriptLiteral(jsonStr);
    }

    /**
     * Turns the extra into text that is valid as a JavaScript argument. Objects and arrays are
     * re-serialized, a string becomes a quoted literal, and other values such as numbers or
     * booleans print as they are. Null or unparsable input becomes null.
     */
    private String toScriptLiteral(String jsonStr) {
        if (jsonStr == null) return "null";
        String literal;
        try {
            Object value = new JSONTokener(jsonStr).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                literal = value.toString();
            } else if (value instanceof String) {
                literal = JSONObject.quote((String) value);
            } else {
                literal = String.valueOf(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            literal = "null";
        }
        return literal.replace("%", "\\u0025");
    }

    /**
     * 监听Back键按下事件:
     * WebView能后退时后退并返回true,否则交给父类处理.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Hides the loading overlay once a page reports full progress. Nothing shows the overlay again
     * for later loads.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                findViewById(R.id.loading_page).setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
