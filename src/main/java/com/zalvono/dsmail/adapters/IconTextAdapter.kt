/*
 * Fills a list widget with rows of text and icon built from pairs of resource ids. ArrayAdapter
 * inflates and recycles item_icon_text, and getView then overwrites the title and icon for each
 * position. addResIdPairList replaces the whole contents.
 */
package com.zalvono.dsmail.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.zalvono.dsmail.R
import kotlin.Pair

class IconTextAdapter(context: Context) : ArrayAdapter<Pair<Int, Int>>(context, R.layout.item_icon_text, R.id.item_title) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val tvItemView = view.findViewById<TextView>(R.id.item_title)
        val ivItem = view.findViewById<AppCompatImageView>(R.id.item_icon)
        getItem(position)?.let {
            // The first id is a string resource for the title, the second a drawable resource for
            // the icon.
            val (textId, iconId) = it
            tvItemView.setText(textId)
            ivItem.setImageResource(iconId)
        }
        return view
    }

    fun addResIdPairList(resIdPairList: List<Pair<Int, Int>>) {
        // Clearing first makes the call replace the list rather than append to it.
        super.clear()
        super.addAll(resIdPairList)
        super.notifyDataSetChanged()
    }

}
