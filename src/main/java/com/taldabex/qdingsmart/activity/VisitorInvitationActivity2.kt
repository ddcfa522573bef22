/*
 * Handles custom-scheme URLs raised by the embedded visitor-invitation web page. Each recognised
 * action cuts the payload after a marker key, URL-decodes it as UTF-8 and hands it either to
 * sharing or to DoorAccessManager. The share actions render the password layout to a PNG for a WX
 * image message, or open the SMS composer with the decoded text. The two invitation actions parse
 * the payload with Gson into VisitorPasswordRequest and call DoorAccessManager. They answer the
 * page by posting a javascript: URL carrying a JSON result onto the main looper, and any URL that
 * is not recognised goes to the parent handler.
 */
package com.taldabex.qdingsmart.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.taldabex.extend.log
import com.taldabex.extend.toJson
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.device.DoorAccessManager
import com.taldabex.qdingsmart.wxshare.VisitorInvitationActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import java.io.ByteArrayOutputStream
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import org.json.JSONException
import org.json.JSONObject

/**
 * 临时密码 H5功能
 */
class VisitorInvitationActivity2 : VisitorInvitationActivity() {

    companion object {}

    override fun getLayoutId(): Int = R.layout.activity_visitor_invitation2

    /**
     * A null url is ignored. A URL that matches several markers is handled only by the first
     * matching branch, so branch order matters.
     */
    override fun handleUrlAction(view: WebView?, url: String?) {
        log("doAction url $url")
        url?.let {
            when {
                it.startsWith("selectHouseReq") -> {
                    val arr = it.split("roomArray=".toRegex()).dropLastWhile { str -> str.isEmpty() }.toTypedArray()
                    if (arr.size == 2) {
                        val roomArr = arr[1]


                    }
                }
                it.contains("qdzqvistoraction://wxSharePwdAction") -> {
                    // The split must give exactly two parts, so a missing or repeated marker drops
                    // the action silently. Trailing empty parts are removed first, so a URL that
                    // ends right after the marker also yields one part and is dropped.
                    val arr = it.split("WxShareInfo=".toRegex()).dropLastWhile { str -> str.isEmpty() }.toTypedArray()
                    if (arr.size == 2) {
                        val info = arr[1]

                        // If decoding fails, the raw, still-encoded text is passed on instead.
                        val json = try {
                            URLDecoder.decode(info, "UTF-8")
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                            info
                        }
                        shareWebpage(json)
                    }
                }
                it.contains("qdzqvistoraction://AccessSMSShareAction") -> {
                    val arr = it.split("passInfo=".toRegex()).dropLastWhile { str -> str.isEmpty() }.toTypedArray()
                    if (arr.size == 2) {
                        val info = arr[1]

                        val json = try {
                            URLDecoder.decode(info, "UTF-8")
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                            info
                        }
                        sendSmsShare(json)
                    }
                }

                it.contains("qdzqvistoraction://QC202PasswordAction") -> {
                    // Unlike the share branches, a missing marker yields the default "{}", so the
                    // request still goes out with every field null; everything after the first
                    // marker is kept.
                    val info = it.substringAfter("QC202InvitationInfo=", "{}")
                    val json = try {
                        URLDecoder.decode(info, "UTF-8")
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                        info
                    }
                    getVisitorPassword(json)
                }
                it.contains("qdzqvistoraction://QC204PasswordAction") -> {
                    val info = it.substringAfter("QC204InvitationInfo=", "{}")
                    val json = try {
                        URLDecoder.decode(info, "UTF-8")
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                        info
                    }
                    getVisitorUrl(json)
                }
                else -> super.handleUrlAction(view, it)
            }
        }
    }

    /**
     * 微信分享
     */
    private fun shareWebpage(info: String) {
        log("wxShare info == $info")
        try {
            val jsonObject = JSONObject(info)
            // optString returns an empty string for absent keys, so missing fields still produce
            // their labelled lines.
            val homeinfo = "邀请房屋: " + jsonObject.optString("roomName") + "\n"
            val validcount = "有效次数: " + jsonObject.optString("validCount") + "\n"
            val validdate = "有效时间: " + jsonObject.optString("validDate") + "\n"

            val wxImage = WXImageObject()
            // The text views are filled before the layout is captured below, so the image shows
            // this invitation's values.
            findViewById<TextView>(R.id.info).text = homeinfo + validcount + validdate
            var pwd = jsonObject.optString("password")
            // A six-character password is shown with a space after its third character, e.g.
            // 123456 becomes 123 456; other lengths are shown unchanged.
            if (pwd.length == 6) {
                pwd = pwd.substring(0, 3) + " " + pwd.substring(3)
            }
            findViewById<TextView>(R.id.tv_pwd).text = pwd
            wxImage.imageData = loadBitmapFromView(findViewById(R.id.layout_pwd))
            val wxMediaMessage = WXMediaMessage(wxImage)
            val request = SendMessageToWX.Req()
            request.transaction = buildTransaction("image")
            request.message = wxMediaMessage
            request.scene = scene
            wxApi.sendReq(request)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Draws the view at its current width and height onto a white background and returns PNG
     * bytes. The view must already have a size, because Bitmap.createBitmap throws when the width
     * or height is zero.
     */
    private fun loadBitmapFromView(v: View): ByteArray {
        log("loadBitmapFromView ${v.getWidth()}")
        val width = v.getWidth()
        val height = v.getHeight()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        /** 如果不设置canvas画布为白色，则生成透明 */
        v.layout(0, 0, width, height)
        v.draw(canvas)
        return compressBitmap(bitmap)
    }

    private fun compressBitmap(bmp: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        return output.toByteArray()
    }

    /**
     * 短信分享
     */
    private fun sendSmsShare(info: String) {
        log("smsSharePwd $info")
        // The empty smsto: target leaves the recipient for the user to pick, and the sms_body
        // extra pre-fills the message with the decoded text as it is.
        val uri = Uri.parse("smsto:")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.putExtra("sms_body", info)
        startActivity(intent)
    }

    /**
     * Both invitation actions parse into this class, and each one reads only some of its fields.
     * Either room_id or base_room_id fills roomId, and any field missing from the JSON stays null.
     */
    class VisitorPasswordRequest {
        // user id
        @SerializedName("app_user_id")
        val appUserId: String? = null
        // inner user id
        @SerializedName("inner_app_user_id")
        val innerAppUserId: Long? = null
        // 房间base_id
        @SerializedName(value = "room_id", alternate = ["base_room_id"])
        val roomId: String? = null
        // 有效次数
        @SerializedName("valid_num")
        val validNum: Int? = null
        // 生效时间(秒级时间戳)
        @SerializedName("start_time")
        val startTime: Long? = null
        /// 失效时间(秒级时间戳)
        @SerializedName("end_time")
        val endTime: Long? = null
        /// 用签发密码的访客的用途说明
        @SerializedName("reason")
        val reason: String? = null
    }

    /**
     * Sent back to the page for link requests: code is 0 when visitUrl is non-blank and -1
     * otherwise, and msg is passed through.
     */
    class UrlResult(
            @SerializedName("code") val code: Int?,
            @SerializedName("visit_url") val visitUrl: String?,
            @SerializedName("msg") val message: String?
    )

    /**
     * Same shape for password requests, with code derived from whether the password is blank.
     */
    class PasswordResult(
            @SerializedName("code") val code: Int?,
            @SerializedName("pwd") val password: String?,
            @SerializedName("msg") val message: String?
    )

    /**
     * 获取密码
     */
    private fun getVisitorPassword(json: String) {
        log("getVisitorPassword...reqJson:$json")
        /**
         * Payload text that is not valid JSON makes Gson throw here, before any request is made,
         * and this method does not catch the exception.
         */
        val request = Gson().fromJson(json, VisitorPasswordRequest::class.java)
        val validNum = request.validNum ?: 0
        /**
         * The page sends timestamps in seconds, and they are converted to milliseconds for this
         * call, e.g. 3600 becomes 3600000. Missing times become 0.
         */
        val startTime = (request.startTime ?: 0) * 1000
        val endTime = (request.endTime ?: 0) * 1000
        /**
         * The reply is posted to the main looper so that loadUrl runs on the main thread,
         * whichever thread invokes the callback.
         */
        DoorAccessManager.getVisitorPassword(
                request.appUserId, request.roomId, validNum,
                startTime, endTime, request.reason) { pwdStr: String?, msg: String? ->
            log("getVisitorPassword:$pwdStr")
            val code = if (pwdStr.isNullOrBlank()) -1 else 0
            val result = PasswordResult(code, pwdStr, msg)
            val resultJson = result.toJson()
            // The JSON text from toJson is inlined as a literal argument to the page's
            // getQC202InvitationResult function.
            val url = "javascript:getQC202InvitationResult($resultJson)"
            log("loadUrl == $url")
            Handler(Looper.getMainLooper()).post {
                loadUrl(url)
            }
        }
    }

    /**
     * 获取链接
     */
    private fun getVisitorUrl(json: String) {
        log("getVisitorUrl...reqJson:$json")
        val request = Gson().fromJson(json, VisitorPasswordRequest::class.java)
        // Unlike the password action, this one sends innerAppUserId and passes the start and end
        // times unconverted, still in seconds as the page sent them. Missing values default to 0.
        val innerAppUserId = request.innerAppUserId ?: 0
        val validNum = request.validNum ?: 0
        val startTime = request.startTime ?: 0
        val endTime = request.endTime ?: 0
        DoorAccessManager.getVisitorUrl(
                innerAppUserId, request.roomId, validNum,
                startTime, endTime, request.reason) { visitUrl: String?, msg: String? ->
            log("getVisitorUrl:$visitUrl")
            val code = if (visitUrl.isNullOrBlank()) -1 else 0
            val result = UrlResult(code, visitUrl, msg)
            val resultJson = result.toJson()
            // The reply goes to getQC204InvitationResult, the page function for link results, in
            // the same way as the password reply.
            val url = "javascript:getQC204InvitationResult($resultJson)"
            log("loadUrl == $url")
            Handler(Looper.getMainLooper()).post {
                loadUrl(url)
            }
        }
    }
}
