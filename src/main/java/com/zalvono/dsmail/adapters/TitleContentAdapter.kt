/*
 * Lists title/content pairs through a SimpleAdapter, with each row showing a title and an optional
 * content line. contentList feeds the row maps and is also kept as a field, so a null entry at a
 * position selects the without-content view type and hides that row's content TextView.
 * generateInstance turns string resource ids into titles before building the adapter.
 */
package com.zalvono.dsmail.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.SimpleAdapter
import android.widget.TextView
import com.zalvono.dsmail.R

class TitleContentAdapter(
    context: Context,
    titleList: List<String>,
    private val contentList: List<String?>
) : SimpleAdapter(
    context,
    convertToMapList(titleList, contentList),
    R.layout.title_content_list_item,
    arrayOf(KEY_TITLE, KEY_CONTENT),
    intArrayOf(R.id.title, R.id.content)
) {
    /**
     * Ordinals 0 and 1 serve as the view type values, matching getViewTypeCount returning 2.
     */
    enum class Type {
        WithContent,
        WithOutContent
    }

    override fun getItemViewType(position: Int): Int {
        return if (contentList[position] != null) {
            Type.WithContent.ordinal
        } else {
            Type.WithOutContent.ordinal
        }
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Recycled views only come back within the same view type, so a view whose content was set to
     * GONE is reused only for rows that hide it too, and visibility never has to be reset.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = super.getView(position, convertView, parent)
        if (getItemViewType(position) == Type.WithOutContent.ordinal) {
            view.findViewById<TextView>(R.id.content).visibility = View.GONE
        }
        return view
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_CONTENT = "content"

        /**
         * contentList must be at least as long as titleList, or contentList[i] throws; extra
         * content entries are dropped. For example, titles [A, B] and content ["x", null] give
         * [{title=A, content=x}, {title=B, content=null}].
         */
        private fun convertToMapList(
            titleList: List<String>,
            contentList: List<String?>
        ): List<Map<String, String?>> {
            return titleList.mapIndexed { i, title ->
                mapOf(
                    KEY_TITLE to title,
                    KEY_CONTENT to contentList[i]
                )
            }
        }

        /**
         * titleList holds string resource ids, which are resolved with context.getString before
         * the adapter is built.
         */
        fun generateInstance(
            context: Context,
            titleList: List<Int>,
            contentList: List<String?>
        ): TitleContentAdapter {
            return TitleContentAdapter(
                context,
                titleList.map {
                    context.getString(it)
                },
                contentList
            )
        }
    }
}
