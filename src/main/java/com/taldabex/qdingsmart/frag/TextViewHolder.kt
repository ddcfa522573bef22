/*
 * Holder whose root view is the TextView itself, exposed so RoomAdapter can set text.
 */
package com.taldabex.qdingsmart.frag

import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView

class TextViewHolder(val textView: TextView): RecyclerView.ViewHolder(textView)
