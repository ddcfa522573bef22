/*
 * Shortcuts that use the application context from SmartApplication, so toasts and dp conversion
 * work without an Activity.
 */
package com.taldabex.qdingsmart

import android.content.Context
import android.util.TypedValue
import android.widget.Toast

val appContext: Context get() = SmartApplication.appContext

/**
 * 显示 Toast 的快捷方式。
 */
fun showToast(msg: String, duration: Int) {
    Toast.makeText(appContext, msg, duration).show()
}

/**
 * 显示【短】 Toast 的快捷方式。
 */
fun showToast(msg: String) {
    showToast(msg, Toast.LENGTH_SHORT)
}

/**
 * dp 转像素。
 */
fun Int.dpToPx(): Int {
    val resources = appContext.resources
    // applyDimension multiplies by the screen density and toInt truncates, so 10 dp at density 1.5
    // gives 15 px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(),
            resources.getDisplayMetrics()).toInt()
}
