/*
 * Shows the summary loading row. bindData takes the title icon and text from the given summary
 * type, and the stop button forwards taps to the stop listener.
 */
package com.zalvono.dsmail.adapters.multiplemessage

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.databinding.ItemAiSummaryLoadingBinding

class AISummaryLoadingViewHolder(
    binding: ItemAiSummaryLoadingBinding,
    private val aISummaryStopClickListener: AISummaryStopClickListener
) : RecyclerView.ViewHolder(binding.root) {

    private val titleIcon: AppCompatImageView = binding.titleIcon
    private val titleText: TextView = binding.titleText

    /**
     * The stop handler is set once here, so binding the holder to another summary type keeps it.
     */
    init {
        binding.stopButton.setOnClickListener {
            aISummaryStopClickListener.onAISummaryStopClick()
        }
    }

    fun bindData(summaryType: SummaryType) {
        titleIcon.setImageResource(summaryType.iconResId)
        titleText.setText(summaryType.stringResId)
    }
}
