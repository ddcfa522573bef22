/*
 * Builds a bottom-anchored, full-width action sheet: a vertical RecyclerView of text items above
 * one bottom button. Callers chain setItems, then setItemClickListener, then optionally
 * setBottomListener, and each call returns the dialog. setItems creates a fresh SheetAdapter, and
 * setItemClickListener reaches that adapter through list.adapter, so the click listener must be
 * set after the last setItems call. Both an item tap and the bottom button dismiss the dialog
 * before running the caller's callback.
 */
package com.taldabex.qdingsmart.dialog

import android.app.Dialog
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.TextView

import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.dpToPx

class ActionSheetDialog(private val context: Context, themeResId: Int = R.style.ActionSheetDialog)
    : Dialog(context, themeResId) {

    private var list: RecyclerView
    /**
     * This is optional; if it is never set, the bottom button only dismisses the dialog.
     */
    private var bottomListener: (() -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_actionsheet, null)
        setContentView(view)

        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // 设置窗口的大小和位置:
        val dialogWindow = window!!
        dialogWindow.setGravity(Gravity.BOTTOM)
        val attributes = dialogWindow.attributes
        attributes.width = MATCH_PARENT
        attributes.height = WRAP_CONTENT
        dialogWindow.attributes = attributes

        this.list = view.findViewById(R.id.list)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        list.layoutManager = layoutManager

        val bottom = view.findViewById<Button>(R.id.btn_bottom)
        bottom.setOnClickListener {
            dismiss()
            bottomListener?.invoke()
        }
    }

    fun setItems(items: List<String>): ActionSheetDialog {
        val adapter = SheetAdapter(context)
        adapter.addItems(items)
        list.adapter = adapter

        // 调整 item 太多时的高度
        val params = list.layoutParams
        // More than six items caps the list at 162 dp so it scrolls; for example, 7 items take 162
        // dp, while 6 wrap to their own height.
        if (items.size > 6) {
            params.height = 162.dpToPx()
        } else {
            params.height = WRAP_CONTENT
        }
        list.layoutParams = params

        return this
    }

    fun setItemClickListener(listener: (Int) -> Unit): ActionSheetDialog {
        // This throws if setItems has not run yet, because the adapter is null until then.
        val adapter = list.adapter as SheetAdapter
        adapter.itemClickListener = {
            position ->
            this.dismiss()
            listener(position)
        }
        return this
    }

    fun setBottomListener(listener: () -> Unit): ActionSheetDialog {
        this.bottomListener = listener
        return this
    }

    private class SheetAdapter(private var context: Context):RecyclerView.Adapter<ItemHolder>() {
        private val items: MutableList<String> = ArrayList()
        /**
         * This must be assigned before any item is tapped, because reading an unset lateinit
         * throws.
         */
        lateinit var itemClickListener: (Int) -> Unit

        /**
         * This appends rather than replaces, but setItems always passes a new adapter, so each
         * list holds the items of one call.
         */
        fun addItems(newItems: List<String>) {
            this.items.addAll(newItems)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_actionsheet_item,
                    parent, false)
            return ItemHolder(view)
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            holder.text.text = items[position]
            // The lambda captures the position this row was bound at, and that position is what
            // the caller receives.
            holder.text.setOnClickListener {
                itemClickListener(position)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    private class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.tv)
    }
}
