/*
 * Supplies autocomplete suggestions for an event summary field, each pairing a previously used
 * summary with the writable calendar it was used in. At construction it loads summary and
 * calendar-id pairs, resolves each id through the calendar manager and keeps only writable
 * calendars, and that list never changes afterwards. The Filter narrows it by the typed text into
 * filteredCandidateList, which getCount, getItem and getView read, so no suggestion shows until a
 * filter pass has published results. A caller holding an item id can map it back with
 * getCandidateById.
 */
package com.zalvono.dsmail.adapters

import android.content.Context
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import com.zalvono.dsmail.App
import com.zalvono.dsmail.databinding.CalendarSummaryAutofillItemBinding
import com.zalvono.dsmail.model.calendar.CalendarManager
import com.zalvono.dsmail.model.calendar.data.CalendarColorMap
import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.providers.calendar.CalendarEventUtils
import com.zalvono.dsmail.util.StringUtil

class CalendarEditSummaryAutoFillAdapter(
    private val context: Context,
    private val autoFillInfoProvider: AutoFillInfoProvider,
) : BaseAdapter(), Filterable {

    private val inflater = LayoutInflater.from(context)
    private val filteredCandidateList = mutableListOf<Candidate>()
    /**
     * Built once in the constructor. A pair is skipped when there is no user component, when its
     * id resolves to no calendar, or when that calendar is not writable. calendarManager can be
     * read here before its declaration because it is a getter with no backing field.
     */
    private val fullCandidateList: List<Candidate> = run {
        CalendarEventUtils.queryEventAutoFillPairList(context)
            .mapNotNull { pair ->
                Candidate(
                    summary = pair.first,
                    calendarItem = calendarManager?.getCalendarItem(pair.second) ?: return@mapNotNull null
                ).takeIf { it.calendarItem.isWritable }
            }
    }

    private val calendarManager: CalendarManager?
        get() {
            return App.getInstance().userComponent?.calendarManager()
        }

    /**
     * Searches the full list rather than the filtered one, so an id from an earlier filter pass
     * still resolves. If two candidates share a hash code, the first one wins.
     */
    fun getCandidateById(id: Long): Candidate? {
        return fullCandidateList.find { it.id == id }
    }

    override fun getCount(): Int {
        return filteredCandidateList.size
    }

    override fun getItem(position: Int): Candidate? {
        return filteredCandidateList.getOrNull(position)
    }

    /**
     * Out-of-range positions yield 0 instead of throwing.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position)?.id ?: NO_ID
    }

    /**
     * The ViewHolder is stored as the root tag only when the view is inflated. A recycled view
     * already carries it, and bindView relies on that when it casts the tag.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var reuseView = convertView
        if (reuseView == null) {
            reuseView = CalendarSummaryAutofillItemBinding
                .inflate(inflater, parent, false)
                .apply {
                    root.tag = ViewHolder(this)
                }
                .root
        }

        bindView(position, reuseView)
        return reuseView
    }

    private fun bindView(position: Int, convertView: View) {
        val candidate = getItem(position) ?: return
        val viewHolder = convertView.tag as ViewHolder
        viewHolder.tvSummary.text = candidate.summary
        viewHolder.tvCalendarName.text = getCalendarNameWithColorDot(candidate.calendarItem)
    }

    private fun getCalendarNameWithColorDot(calendar: CalendarItem): SpannableString {
        val color = CalendarColorMap.getColor(calendar.color)
        return StringUtil.getStringWithPrefixColorDot(context, calendar.displayName, color)
    }


    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                return FilterResults().apply {
                    // Needs at least two characters. For null or one character, values stays null,
                    // so publishResults leaves the previous suggestions in place.
                    if (constraint != null && constraint.length > 1) {
                        val filterResultList = fullCandidateList
                            .filter {
                                it.summary.contains(constraint, true)
                            }
                            .filterNot {
                                it.summary.equals(constraint.toString(), true) &&
                                        it.calendarItem.originalId == autoFillInfoProvider.getCurrentCalendarId()
                            }
                        count = filterResultList.size
                        values = filterResultList
                    }
                }
            }

            /**
             * performFiltering runs on a worker thread, while this runs on the UI thread. It is
             * the only place filteredCandidateList changes.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                (results?.values as? List<*>)?.filterIsInstance<Candidate>()?.let { filterResultList ->
                    filteredCandidateList.clear()
                    filteredCandidateList.addAll(filterResultList)
                    notifyDataSetChanged()
                }
            }

            /**
             * Only the summary is written back into the field when a suggestion is picked; the
             * calendar is not.
             */
            override fun convertResultToString(resultValue: Any): CharSequence {
                return (resultValue as Candidate).summary
            }
        }
    }


    private class ViewHolder(viewBinding: CalendarSummaryAutofillItemBinding) {
        val tvSummary: TextView = viewBinding.summary
        val tvCalendarName: TextView = viewBinding.calendarName
    }

    data class Candidate(
        val summary: String,
        val calendarItem: CalendarItem,
    ) {
        /**
         * Declared in the body, so it takes no part in equals or hashCode. It is the data-class
         * hash of summary and calendarItem, fixed at construction.
         */
        val id = hashCode().toLong()
    }

    interface AutoFillInfoProvider {
        fun getCurrentCalendarId(): String
    }

    companion object {
        private const val NO_ID = 0L
    }
}
