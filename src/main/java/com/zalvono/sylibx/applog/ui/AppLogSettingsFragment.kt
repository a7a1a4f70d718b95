/*
 * Shows a two-row list. Row 0 is the switch for keeping the log in files, read from and written
 * back through SyLogUi. Row 1 opens the log file list on the host activity's back stack. The title
 * is set on each resume, so it comes back after returning from the file list.
 */
package com.zalvono.sylibx.applog.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The log setting (keep the log in files, on or off) and the entry to the kept log files.
 */
internal class AppLogSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.applog_fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = SettingsAdapter()
    }

    override fun onResume() {
        super.onResume()
        (activity as? AppLogActivity)?.setScreenTitle(R.string.applog_log_setting)
    }

    private inner class SettingsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = 2

        /**
         * The position is the view type: 0 is TYPE_SWITCH, and 1 is every other type, which is the
         * logs row, so each row gets its own layout.
         */
        override fun getItemViewType(position: Int): Int = position

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == TYPE_SWITCH) R.layout.applog_setting_item_main_switch_option
            else R.layout.applog_setting_item_logs
            val itemView = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return object : RecyclerView.ViewHolder(itemView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemView = holder.itemView
            if (position == TYPE_SWITCH) {
                itemView.findViewById<TextView>(R.id.item_title).setText(R.string.applog_enable_log)
                itemView.findViewById<SwitchCompat>(R.id.switch_enable).apply {
                    // Clearing the listener first keeps this bind from writing the stored value
                    // back through SyLogUi as if the user had flipped the switch.
                    setOnCheckedChangeListener(null)
                    isChecked = SyLogUi.isLogSettingEnabled()
                    setOnCheckedChangeListener { _, isChecked -> SyLogUi.setSettingEnabled(isChecked) }
                }
            } else {
                itemView.findViewById<TextView>(R.id.item_title).setText(R.string.applog_str_logs)
                itemView.findViewById<Button>(R.id.btn_view_log).apply {
                    setText(R.string.applog_view_logs)
                    // The list fragment reads the folder when its view is created, so each visit
                    // shows the files present at that moment.
                    setOnClickListener { (activity as? AppLogActivity)?.showFragment(AppLogListFragment()) }
                }
            }
        }
    }

    companion object {
        /**
         * Only the switch row needs a name; every other view type gets the logs layout.
         */
        private const val TYPE_SWITCH = 0
    }
}
