package com.taldabex.extend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.taldabex.qdingsmart.AppLog
import java.lang.reflect.Type

/**
 * A new pretty-printing Gson is built on every access; nothing is shared between calls.
 */
val gson: Gson
        get() = GsonBuilder().setPrettyPrinting().create()

infix fun Any.log(msg: String){
        AppLog.debugWithTag(javaClass.simpleName,msg)
}

/** For log(this, msg) calls; the JVM name differs because the infix form compiles to the same signature. */
@JvmName("logFor")
fun log(obj: Any, msg: String) = obj.log(msg)

fun <T> T.toJson():String = gson.toJson(this)

/**
 * The target type is the receiver's runtime class, so the receiver only supplies the type and its
 * own fields are not read.
 */
fun Any.fromJson(json:String) : Any = gson.fromJson(json, this::class.java)

fun <M>Any.fromJsonArray(jsonArrayStr: String,
                         type:Type):MutableList<M> = let {
        // The list type comes from the caller's Type, so generic element types survive parsing.
        var list:MutableList<M>  = GsonBuilder().create().fromJson(jsonArrayStr, type)

        log("list size = ${list.size}")
        log("${list.toJson()}")
        list

}
