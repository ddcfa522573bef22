/*
 * A message dialog with a title, body text and an OK button that dismisses it; showTips fills both
 * texts and then shows the dialog.
 */
package com.taldabex.qdingsmart.dialog

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView

import com.taldabex.qdingsmart.R

class TipsDialog(context: Context, themeResId: Int = R.style.TipsDialog)
    : Dialog(context, themeResId) {
    init {
        setContentView(R.layout.dialog_tips)
        // Outside taps do not close it, so OK is the on-screen way out.
        this.setCanceledOnTouchOutside(false)

        val ok = findViewById<Button>(R.id.ok)
        ok.setOnClickListener {
            dismiss()
        }
    }

    fun showTips(title: String, tips: String) {
        val tvTitle = findViewById<TextView>(R.id.title)
        tvTitle.text = title

        val tvTips = findViewById<TextView>(R.id.tips)
        tvTips.text = tips

        show()
    }
}
