/*
 * Provides a shared screen frame for navigation-based activities: each subclass supplies a layout
 * id, and onCreate inflates it, wraps the header container in a NavTitle and makes the header's
 * left view pop the navigation back stack. The activity also keeps one reusable wait dialog, plus
 * one pending callback for a fine-location permission request. That callback is answered either at
 * once or later in onRequestPermissionsResult under request code 105.
 */
package com.taldabex.qdingsmart.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.taldabex.extend.log
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.dialog.WaitDialog

abstract class BaseNavActivity : AppCompatActivity() {


    lateinit var navTitle: NavTitle
    private lateinit var backView: View
    private lateinit var navController: NavController

    private var loadingDialog: WaitDialog? = null

    protected abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        val headerContainer: ViewGroup = findViewById(R.id.navigation_header_container)
        navTitle = NavTitle(headerContainer)
        backView = navTitle.left
        // The lambda reads navController only when clicked, so assigning it on the next line is
        // enough, because clicks are handled after onCreate returns.
        backView.setOnClickListener { navController.popBackStack() }
        // Every subclass layout must contain a navigation host with id nav_host_fragment, or this
        // lookup throws.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)
    }

    fun showLoadingDialog(msg: String) {
        // The dialog is built once and reused, so later calls only change the message shown.
        if (loadingDialog == null) loadingDialog = WaitDialog(this)
        loadingDialog?.showMessage(msg)
    }

    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    private var locationPermissionCallback: ((Boolean) -> Unit)? = null

    /**
     * Only the latest callback is kept, and a second request before the answer replaces the first.
     * The callback is only ever called with true.
     */
    fun requestLocationPermission(callback: (Boolean) -> Unit) {
        locationPermissionCallback = callback
        val permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        log(this, " requestLocationPermission===" +permissionStatus)
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 105)
        }else{
            callback(true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        log(this, " onRequestPermissionsResult...requestCode:" +requestCode)
        when (requestCode) {
            105 -> {
                // An empty result array, or a denial, leaves the callback uncalled and shows a
                // toast instead.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionCallback?.invoke(true)
                } else {
                    Toast.makeText(this, " 请求权限失败，将无法使用蓝牙开门功能", Toast.LENGTH_SHORT).show()
                }
            }else->{
            // Request codes other than 105 go to the superclass handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

        }
    }
}
