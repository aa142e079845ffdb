/*
 * Generic list adapter base that keeps its items in a private ArrayList and answers count, item
 * and id from it, the id being the position. Add, prepend and remove change the list and then call
 * notifyDataSetChanged; clearDataWithoutNotify leaves the refresh to the caller, so a clear
 * followed by an add redraws once.
 */
package com.android.app

import android.content.Context
import android.view.LayoutInflater

abstract class BaseAdapter<T>(mContext: Context) : android.widget.BaseAdapter() {

    var mContext: Context = mContext
        protected set
    protected var mInflater: LayoutInflater = LayoutInflater.from(this.mContext)
    private val mArray = ArrayList<T>()

    override fun getCount(): Int {
        return mArray.size
    }

    override fun getItem(position: Int): T {
        return mArray[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    open fun addDataAndNotify(array: List<T>) {
        mArray.addAll(array)
        notifyDataSetChanged()
    }

    open fun prependDataAndNotify(array: List<T>) {
        for (i in array.indices) {
            // Inserting at index i keeps the batch's order: prepending [a,b] to [c] gives [a,b,c].
            mArray.add(i, array[i])
        }
        notifyDataSetChanged()
    }

    fun addDataAndNotify(data: T?) {
        // A null item is dropped with no refresh.
        if (data != null) {
            mArray.add(data)
            notifyDataSetChanged()
        }
    }

    fun removeDataAndNotify(position: Int) {
        mArray.removeAt(position)
        notifyDataSetChanged()
    }

    fun clearDataWithoutNotify() {
        mArray.clear()
    }
}
