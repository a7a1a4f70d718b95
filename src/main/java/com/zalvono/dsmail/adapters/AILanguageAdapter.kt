/*
 * Shows AI languages, each paired with a selected flag, draws a check icon on the selected rows
 * and reports the tapped language through a callback. DiffUtil matches rows by language, so a
 * change in selection only rebinds the affected rows.
 */
package com.zalvono.dsmail.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.databinding.ItemAiLanguageBinding
import com.zalvono.dsmail.ext.setVisibleOrInvisible
import com.zalvono.dsmail.net.request.ai.AILanguage

class AILanguageAdapter(val onItemClick: (aiLanguage: AILanguage) -> Unit) :
  ListAdapter<Pair<AILanguage, Boolean>, AILanguageAdapter.ItemViewHolder>(DIFF_CALLBACK) {
  companion object {
    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Pair<AILanguage, Boolean>>() {
      override fun areItemsTheSame(
        oldItem: Pair<AILanguage, Boolean>,
        newItem: Pair<AILanguage, Boolean>
      ): Boolean {
        // Identity uses the language alone, so flipping the flag counts as a content change on the
        // same row rather than a removal plus an insertion.
        return oldItem.first == newItem.first
      }

      override fun areContentsTheSame(
        oldItem: Pair<AILanguage, Boolean>,
        newItem: Pair<AILanguage, Boolean>
      ): Boolean {
        // Pair equality compares both the language and the flag, so a selection change triggers a
        // rebind.
        return oldItem == newItem
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
    val viewBinding = ItemAiLanguageBinding.inflate(
      LayoutInflater.from(parent.context), parent, false
    )
    return ItemViewHolder(viewBinding, onItemClick)
  }

  override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
    val languageItem = getItem(position)
    holder.bind(languageItem)
  }

  class ItemViewHolder(
    val viewBinding: ItemAiLanguageBinding,
    val onItemClick: (aiLanguage: AILanguage) -> Unit
  ) : RecyclerView.ViewHolder(viewBinding.root) {
    /**
     * This holds the language of the last bind, so the single listener set in init reports the
     * row's current language after recycling; before the first bind it is null and clicks are
     * ignored.
     */
    private var currentAILanguage: AILanguage? = null

    init {
      itemView.setOnClickListener {
        currentAILanguage?.let { aiLanguage ->
          onItemClick(aiLanguage)
        }
      }
    }

    fun bind(languageItem: Pair<AILanguage, Boolean>) {
      currentAILanguage = languageItem.first
      viewBinding.languageTitle.setText(languageItem.first.titleResId)
      // When the flag is false, the check icon is hidden through setVisibleOrInvisible.
      viewBinding.checkIcon.setVisibleOrInvisible(languageItem.second)
    }
  }
}
