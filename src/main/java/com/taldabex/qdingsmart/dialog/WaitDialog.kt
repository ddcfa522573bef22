/*
 * A full-screen loading dialog whose text showMessage sets just before showing it; outside taps do
 * not close it.
 */
package com.taldabex.qdingsmart.dialog

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView

import com.taldabex.qdingsmart.R

class WaitDialog(context: Context, themeResId: Int = R.style.WaitDialog)
    : Dialog(context, themeResId) {
    init {
        setContentView(R.layout.dialog_wait)
        this.setCanceledOnTouchOutside(false)

        // 设置窗口的大小:
        val dialogWindow = window!!
        // Width and height are both MATCH_PARENT, so the window covers the whole screen.
        val attributes = dialogWindow.attributes
        attributes.width = MATCH_PARENT
        attributes.height = MATCH_PARENT
        dialogWindow.attributes = attributes
    }

    fun showMessage(msg: String) {
        val tvMessage = findViewById<TextView>(R.id.loading_tv)
        tvMessage.text = msg

        show()
    }
}
