/*
 * Toggles the enabled state and dims disabled views to 30% opacity.
 */
package com.taldabex.extend

import android.view.View

fun View.setEnabledX(enabled:Boolean){
        isEnabled  = enabled
        alpha = if (isEnabled) 1f else 0.3f
}
