/*
 * Attaches a TextWatcher whose three callbacks each forward to an optional lambda, so callers pass
 * by name only the phases they need.
 */
package com.taldabex.extend

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

fun TextView.addTextChangedListenerX(
        beforeTextChanged: ((s:CharSequence?, start: Int,
                             count: Int, after: Int) -> Unit)? = null,
        onTextChanged: (( s: CharSequence?, start: Int, before: Int, count: Int )->Unit)? = null,
        afterTextChanged: ((s: Editable?)->Unit)? = null
){
        // Each call registers a new watcher and earlier ones stay attached; a null lambda makes
        // that phase a no-op.
        addTextChangedListener(object :TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                        afterTextChanged?.invoke(s)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        beforeTextChanged?.invoke(s , start, count , after)
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        onTextChanged?.invoke(s,  start,  before , count )
                }
        })
}
