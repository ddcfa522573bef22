/*
 * Logs how many pixels one dp spans on this device's display.
 */
package com.taldabex.extend

import android.app.Application

fun Application.printSysInfo(){
        log("1dp = ${this.dip2px(1)}px")
}
