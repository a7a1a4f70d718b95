/*
 * Lists the AI writing actions, each pairing a title string with an icon and mapping to the intent
 * sent to the AI writer host. Two companion builders choose which actions appear on the assistant
 * page and which appear on the suggestion page.
 */
package com.zalvono.dsmail.adapters

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zalvono.dsmail.R
import com.zalvono.dsmail.viewmodel.AIWriterHostIntent
import com.zalvono.dsmail.viewmodel.WritingPromptType

enum class AIItem(@StringRes val titleRes: Int, @DrawableRes val iconRes: Int) {
  IMPROVE_WRITING(R.string.ai_improve_writing, R.drawable.bt_improve_writing),
  CHECK_GRAMMAR(R.string.ai_check_grammar, R.drawable.bt_fix_grammar),
  SMART_COMPOSE(R.string.ai_smart_compose, R.drawable.bt_smart_compose),
  /**
   * This reuses the smart-compose title and icon; the assistant-page filter keeps only one of
   * SMART_COMPOSE and SMART_REPLY, so the two never appear together.
   */
  SMART_REPLY(R.string.ai_smart_compose, R.drawable.bt_smart_compose),
  TRANSLATE(R.string.ai_translate, R.drawable.bt_translate),
  SOUND_FORMAL(R.string.ai_sound_formal, R.drawable.bt_sound_formal),
  SOUND_CASUAL(R.string.ai_sound_casual, R.drawable.bt_sound_casual),
  MAKE_SHORTER(R.string.ai_make_shorter, R.drawable.bt_shorter),
  MAKE_LONGER(R.string.ai_make_longer, R.drawable.bt_longer),
  REGENERATE(R.string.ai_regenerate, R.drawable.bt_regenerate);

  companion object {
    /**
     * The result keeps declaration order. For example, isForReply = true gives eight items:
     * IMPROVE_WRITING, CHECK_GRAMMAR, SMART_REPLY, TRANSLATE, SOUND_FORMAL, SOUND_CASUAL,
     * MAKE_SHORTER, MAKE_LONGER. REGENERATE is always excluded.
     */
    fun getListForAIAssistantPage(isForReply: Boolean): List<AIItem> {
      return entries.filter {
        when (it) {
          SMART_COMPOSE -> !isForReply
          SMART_REPLY -> isForReply
          REGENERATE -> false
          else -> true
        }
      }
    }

    /**
     * This is a fixed order independent of declaration order, with REGENERATE first.
     */
    fun getListForAISuggestionPage(): List<AIItem> {
      return listOf(
        REGENERATE, SOUND_FORMAL, SOUND_CASUAL, MAKE_SHORTER, MAKE_LONGER, TRANSLATE
      )
    }
  }

  /**
   * The when has no else branch, so a new constant will not compile until it is mapped here;
   * TRANSLATE is the only action that maps to something other than a Prompt.
   */
  fun toAIWriterHostIntent(): AIWriterHostIntent = when (this) {
    IMPROVE_WRITING -> AIWriterHostIntent.Prompt(WritingPromptType.ImproveWriting)
    CHECK_GRAMMAR -> AIWriterHostIntent.Prompt(WritingPromptType.FixGrammar)
    SMART_COMPOSE -> AIWriterHostIntent.Prompt(WritingPromptType.SmartCompose)
    SMART_REPLY -> AIWriterHostIntent.Prompt(WritingPromptType.SmartReply)
    TRANSLATE -> AIWriterHostIntent.TriggerTranslate
    SOUND_FORMAL -> AIWriterHostIntent.Prompt(WritingPromptType.Formal)
    SOUND_CASUAL -> AIWriterHostIntent.Prompt(WritingPromptType.Casual)
    MAKE_SHORTER -> AIWriterHostIntent.Prompt(WritingPromptType.Shorter)
    MAKE_LONGER -> AIWriterHostIntent.Prompt(WritingPromptType.Longer)
    REGENERATE -> AIWriterHostIntent.Prompt(WritingPromptType.Regenerate)
  }
}
