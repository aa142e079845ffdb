package com.android.map

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.baidu.mapapi.search.core.PoiInfo
import com.sd2w.beilin.app.R

/**
 * Rows of places (name and address) for the location picker, the selected row with a tick. The list
 * is the caller's own: its changes show after notifyDataSetChanged.
 */
class BaiduMapAdatper(context: Context, private val datas: List<PoiInfo>?, private val layoutId: Int) : BaseAdapter() {
    private val inflater = LayoutInflater.from(context)
    private var selection = 0

    /**
     * Moves the tick on the next bind; the caller updates rows already on screen itself.
     */
    fun setSelection(position: Int) {
        selection = position
    }

    override fun getCount(): Int {
        return datas?.size ?: 0
    }

    override fun getItem(position: Int): PoiInfo {
        return datas!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: inflater.inflate(layoutId, parent, false)
        val info = getItem(position)
        view.findViewById<TextView>(R.id.adapter_baidumap_location_name).text = info.name
        view.findViewById<TextView>(R.id.adapter_baidumap_location_address).text = info.address
        view.findViewById<View>(R.id.adapter_baidumap_location_checked).visibility =
                if (position == selection) View.VISIBLE else View.GONE
        return view
    }
}
