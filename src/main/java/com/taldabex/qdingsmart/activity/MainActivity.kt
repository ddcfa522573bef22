package com.taldabex.qdingsmart.activity

import android.os.Bundle

import com.taldabex.extend.log
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.SmartApplication

class MainActivity : BaseNavActivity() {

    override fun getLayoutId() = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log(this, "onCreate")
    }

    override fun onRestart() {
        super.onRestart()
        log(this, "onRestart")

    }

    /**
     * A Home refresh is requested each time this screen resumes, not only on first creation.
     */
    override fun onResume() {
        super.onResume()
        log(this, "onResume")
        SmartApplication.isNeedRefresh = true

    }

}
