/*
 * Scans a QR code and passes an accepted code to a door-opening fragment. onCreate wires the back
 * button to finish and then asks for camera permission. Once permission is granted, a
 * CaptureFragment fills the container. A scan result stops the scanner and goes to
 * handleScanResult, which accepts only text containing a fixed path and a non-empty value after
 * "mac=". Accepted text is handed to an OpenDoorFragment added on top of the scanner; anything
 * else shows a toast and closes the screen.
 */
package com.taldabex.qdingsmart.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentManager
import androidx.appcompat.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.taldabex.extend.log
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.frag.OpenDoorFragment
import com.taldabex.qdingsmart.frag.ScanMode
import com.taldabex.qdingsmart.showToast
import com.qianding.sdk.zxing.CaptureFragment
import com.qianding.sdk.zxing.ScanResultListener

class ScanQrcodeActivity : AppCompatActivity() {
    private lateinit var fragmentManager: FragmentManager
    private lateinit var fragmentContainer: FrameLayout
    private lateinit var backButton: View
    private lateinit var rightText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qrcode)
        fragmentContainer = findViewById(R.id.fragment_container)
        backButton = findViewById(R.id.back_btn)
        rightText = findViewById(R.id.right_txt)
        backButton.setOnClickListener { finish() }


        // If permission is denied, nothing is added to the container and only the failure toast
        // appears.
        requestPermission(Manifest.permission.CAMERA) { hasPermission ->
            if (hasPermission) {
                addCaptureFragment()
            }
        }

    }

    /**
     * Code 101 lets onRequestPermissionsResult recognise this activity's own request.
     */
    private val requestCode = 101
    private var permissionCallback: ((Boolean) ->Unit)? =null

    /**
     * If permission is already held, the callback runs at once with true. Otherwise it runs after
     * the system dialog, and only on a grant.
     */
    fun requestPermission(permission: String, reqPerimCallback: (Boolean) -> Unit) {
        permissionCallback = reqPerimCallback
        if (ActivityCompat.checkSelfPermission(this, permission)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode);
        } else {
            reqPerimCallback.invoke(true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>, grantResults: IntArray) {
        // The superclass is called for every code first, and only code 101 is handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == this.requestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionCallback?.invoke(true)
            } else {
                showToast("请求权限失败")
            }
        }
    }

    /**
     * Suppresses the lint API-level warning for calling addOpenDoorFragment, which is marked as
     * needing API 18.
     */
    @SuppressLint("NewApi")
    private fun handleScanResult(resultText: String?) {
        log(this, "resultText = $resultText")
        // A null result is ignored: the scanner is already stopped and the screen stays open with
        // no message.
        if (resultText != null) {
            if (resultText.contains("qdh-cloud-web/qdh-wx-mp/sentry/oauthBind")) {
                // For "...oauthBind?mac=AA11" the split gives the parts before and after the
                // marker, so index 1 is "AA11". If the text has no "mac=", the value is null, and
                // isEmpty treats null as empty. The full text, not the MAC, is passed on.
                val macStr = resultText.split("mac=").getOrNull(1)
                log(this, "mac = $macStr")
                if (!TextUtils.isEmpty(macStr)) {
                    addOpenDoorFragment(resultText)
                } else {
                    showToast("识别失败，非法二维码");finish()
                }
            } else {
                showToast("识别失败，非法二维码");finish()
            }
        }

    }
    private fun addCaptureFragment() {
        val captureFragment = CaptureFragment()
        captureFragment.setScanResultListener(object : ScanResultListener {
            override fun onScanResult(resultText: String?, bytes: Long, s: String?) {
                // Scanning stops before the result is judged, so the scanner stays stopped
                // whatever handleScanResult decides.
                captureFragment.stopScan()
                handleScanResult(resultText)

            }
        })
        // 为活动添加扫码功能
        fragmentManager = supportFragmentManager
        // 开启一个Fragment事务
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, captureFragment)
        // Commits even if the activity state has already been saved, at the risk of losing this
        // change on restore.
        transaction.commitAllowingStateLoss()
    }
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private fun addOpenDoorFragment(resultText: String) {
        val openDoorFragment = OpenDoorFragment()
       openDoorFragment.setOpenDoorArgs(ScanMode.QRCODE,resultText)

        // 开启一个Fragment事务
        val transaction = supportFragmentManager.beginTransaction()
        // add rather than replace keeps the stopped capture fragment under the open-door fragment
        // in the same container.
        transaction.add(R.id.fragment_container, openDoorFragment)
        transaction.commitAllowingStateLoss()
    }
}
