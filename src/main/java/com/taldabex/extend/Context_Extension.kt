/*
 * Context helpers that read a JSON array from an asset into a typed list, fetch the app's version
 * name, and convert dp to whole pixels.
 */
package com.taldabex.extend

import android.content.Context
import android.content.pm.PackageManager
import android.util.TypedValue
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import java.nio.charset.Charset

fun <T> Context.getObjListFromAssets(filePath:String,type: Type):MutableList<T>? = let{
        var inputStream: InputStream? = null
        var jsonStr:String? = null

        try {
                inputStream= assets.open(filePath)
                // The whole asset is read in one pass into a buffer sized by available().
                val size = inputStream.available()

                //创建读取的缓存区
                val buffer = ByteArray(size)
                inputStream.read(buffer)

                jsonStr = String(buffer, Charset.forName("UTF-8"))
        } catch (e: IOException) {
                e.printStackTrace()
        } finally {
                inputStream?.close()
        }
        // When opening or reading failed, jsonStr stays null and the function returns null instead
        // of a list; fromJsonArray also logs the parsed list.
        if(jsonStr!=null) {
                fromJsonArray<T>(jsonStr, type)
        }else{
                null
        }
}

/**
 * 获取版本号
 */
fun Context.getVersionName(): String = let {
        try {
                packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
                // A missing package yields an empty version string rather than an exception.
                e.printStackTrace()
                ""
        }
}

/**
 * dp 转像素
 */
fun Context.dip2px(dpValue: Int):Int = let {
        // toInt truncates, so 1dp on a screen of density 2.625 gives 2.625px and returns 2.
        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpValue.toFloat(), resources
                .displayMetrics
        ).toInt()
}
