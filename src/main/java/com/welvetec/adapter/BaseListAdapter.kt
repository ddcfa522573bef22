/*
 * Base for list adapters that keep their rows in a mutable list, with subclasses supplying getView
 * through the inflater and resources built from the given context. Every read and edit goes
 * through getItems(), so overriding it redirects count, lookup and changes to another list.
 */
package com.welvetec.adapter

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.widget.BaseAdapter

abstract class BaseListAdapter<T>(context: Context) : BaseAdapter() {
    protected val inflater: LayoutInflater
    private var context: Context
    private var items:MutableList<T> = arrayListOf<T>()

    protected val resources: Resources
        get() = context.resources

    init {
        this.context = context
        this.inflater = LayoutInflater.from(this.context)
    }

    /**
     * Copies datas into the held list, so later changes to datas don't reach the adapter; passing
     * getItems() itself clears it first and leaves it empty.
     */
    open fun replaceItems(datas: List<T>) {
        getItems().clear()
        getItems().addAll(datas)
        notifyDataSetChanged()
    }

    open fun getItems(): MutableList<T> {
        return items
    }

    open fun addItem(t: T) {
        getItems().add(t)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return getItems().size
    }

    override fun getItem(position: Int): T {
        return getItems()[position]
    }

    /**
     * Ids are positions, so an item's id changes when items before it are added or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
