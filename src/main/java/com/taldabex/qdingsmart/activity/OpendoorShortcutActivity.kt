package com.taldabex.qdingsmart.activity

import android.content.Intent
import android.os.Bundle

import com.taldabex.extend.log
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.SmartApplication
import com.taldabex.qdingsmart.utils.ShortcutUtils

class OpendoorShortcutActivity : BaseNavActivity() {

    override fun getLayoutId() = R.layout.activity_opendoor_shortcut

    override fun onCreate(savedInstanceState: Bundle?) {
        log(this, "onCreate")
        super.onCreate(savedInstanceState)
        // When a launcher asks to create a shortcut, the shortcut description goes back as the
        // result and the screen closes. Any other launch just shows the layout.
        if (Intent.ACTION_CREATE_SHORTCUT == intent.action) {
            // 创建快捷方式的intent
            val shortcutIntent = ShortcutUtils.buildShortcutResultIntent()
            // 设置返回结果
            setResult(RESULT_OK, shortcutIntent)
            finish()

        }
    }

    override fun onResume() {
        super.onResume()
        log(this, "onResume")
        // A Home refresh is requested each time this screen resumes.
        SmartApplication.isNeedRefresh = true

    }

}
