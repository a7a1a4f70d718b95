/*
 * Holds the AI summary button row. Each tap builds a new popup menu from the ai_summary_action
 * resource, tints every item icon, and shows it with icons forced visible. A chosen item goes
 * through triggerAction from AISummaryActionHandler to the listener passed into the constructor.
 */
package com.zalvono.dsmail.adapters.multiplemessage

import android.content.Context
import android.content.res.ColorStateList
import android.view.Menu
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ItemAiSummaryButtonBinding

class AISummaryButtonViewHolder(
    binding: ItemAiSummaryButtonBinding,
    override val aISummaryActionListener: AISummaryActionListener
) : RecyclerView.ViewHolder(binding.root), AISummaryActionHandler {

    private val aiSummaryButton: TextView = binding.aiSummaryButton

    /**
     * Returns true for every click, marking it handled even when triggerAction ignores the id.
     */
    private val onMenuItemClickListener = PopupMenu.OnMenuItemClickListener { menuItem ->
        triggerAction(menuItem.itemId)
        true
    }

    init {
        aiSummaryButton.setOnClickListener {
            showPopupMenu()
        }
    }

    /**
     * The PopupMenu is rebuilt on every tap, so icon tinting is applied again each time.
     */
    private fun showPopupMenu() {
        val context = aiSummaryButton.context
        val popupMenu = PopupMenu(context, aiSummaryButton)
        popupMenu.inflate(R.menu.ai_summary_action)

        val menu = popupMenu.menu
        customizeMenuItems(menu, context)

        popupMenu.setForceShowIcon(true)
        popupMenu.setOnMenuItemClickListener(onMenuItemClickListener)
        popupMenu.show()
    }

    private fun customizeMenuItems(menu: Menu, context: Context) {
        // Items without an icon are skipped by the null-safe call.
        for (index in 0 until menu.size()) {
            menu.getItem(index).icon?.setTintList(
                ColorStateList.valueOf(
                    context.getColor(R.color.LC6)
                )
            )
        }
    }
}
