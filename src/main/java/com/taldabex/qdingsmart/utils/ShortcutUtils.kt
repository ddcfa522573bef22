/*
 * Builds a launcher shortcut that opens OpendoorShortcutActivity with an "isShortCut" extra, and
 * either asks the launcher to pin it or returns it as a shortcut result intent. addShortcut builds
 * the target intent and hands it to requestShortcutPin. requestShortcutPin checks existing pins on
 * API 26+, broadcasts a legacy uninstall for the same name and intent, and then asks
 * ShortcutManagerCompat to pin. Its callback gets true when something is already pinned or the pin
 * request was sent, and false otherwise. buildShortcutResultIntent builds the same shortcut with a
 * bitmap icon and returns it as an intent instead of pinning it.
 */
package com.taldabex.qdingsmart.utils

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.taldabex.extend.log
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.activity.OpendoorShortcutActivity
import com.taldabex.qdingsmart.appContext

object ShortcutUtils {
    fun addShortcut(callback: (Boolean) -> Unit) {
        val intent = Intent(appContext, OpendoorShortcutActivity::class.java)
        //描述是否是开门页面
        intent.putExtra("isShortCut",true)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val bitmap = BitmapFactory.decodeResource(appContext.resources, R.mipmap.ic_kaimen)
        log("icon = $bitmap")
        requestShortcutPin(appContext, "快捷开门", R.mipmap.ic_kaimen, intent) {
            callback(it)
        }
    }

    /**
     * Uses the same target intent as addShortcut, and the same string as both the shortcut id and
     * its label, so it matches the shortcut that addShortcut pins.
     */
    fun buildShortcutResultIntent(): Intent{
        val intent = Intent(appContext, OpendoorShortcutActivity::class.java)
        //描述是否是开门页面
        intent.putExtra("isShortCut",true)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val bitmap = BitmapFactory.decodeResource(appContext.resources, R.mipmap.ic_kaimen)
        val info = ShortcutInfoCompat.Builder(appContext, "快捷开门")
            .setIcon(IconCompat.createWithBitmap(bitmap))
            .setShortLabel("快捷开门")
            .setIntent(intent)
            .build()
        return ShortcutManagerCompat.createShortcutResultIntent(appContext, info)
    }

    private fun requestShortcutPin(context: Context, name: String, iconRes: Int, intent: Intent, callback: (Boolean) -> Unit) {
        // pinnedShortcuts lists only this app's pinned shortcuts, and any non-empty list is taken
        // as already added, whichever shortcut it is; below API 26 this check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val shortcutManager = context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
            val listShortcuts = shortcutManager.pinnedShortcuts
            log("listShortcuts size = ${listShortcuts.size}")
            if(listShortcuts.size > 0){
                // 已经添加
                callback(true)
                return
            }
        }
        //先删除已存在同名快捷方式
        removeShortcut(context, name, intent)
        // When the launcher cannot pin shortcuts, no request is made and the callback gets false.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            val shortcutInfo = ShortcutInfoCompat.Builder(context, name)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setShortLabel(name)
                .setIntent(intent)
                .build()

            // The anonymous receiver's class serves only as the component of the callback intent,
            // and its onReceive only logs.
            val receiverClass = object:BroadcastReceiver(){
                override fun onReceive(context: Context, intent: Intent) {
                    log("add shortcut callback")
                }
            }.javaClass
            val shortcutCallbackIntent = Intent(context, receiverClass)
            // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent
            // and update its extras.
            val successCallback = PendingIntent.getBroadcast(context, 0, shortcutCallbackIntent,
                PendingIntent.FLAG_UPDATE_CURRENT)
            // True means the request reached the launcher, not that the user confirmed the pin, so
            // callback(true) here reports a sent request.
            val isSuccess = ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, successCallback.intentSender)
            if (isSuccess) {
                log("send PinShortcut request success")
                callback(true)
            } else {
                log("send PinShortcut request fail")
                callback(false)
            }
        } else {
            log("not support add shortcut")
            callback(false)
        }
    }

    /**
     * 删除指定的快捷方式
     */
    fun removeShortcut(context: Context, name: String, actionIntent: Intent) {
        // This legacy launcher broadcast is fire-and-forget, so nothing reports whether a shortcut
        // was actually removed.
        val removeShortcutIntent = Intent("com.android.launcher.action.UNINSTALL_SHORTCUT")
        removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
        removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent)
        context.sendBroadcast(removeShortcutIntent)
    }
}
