/*
 * Binds one AI summary result into a list row that can be collapsed or expanded. When collapsed,
 * the row shows a plain-text preview and a coloured state dot. When expanded, it shows the HTML
 * summary in a web view, a hint, a regenerate button and a de-identified badge. bindData copies
 * the item's expanded flag and content state into fields that every setup method and the later
 * popup menu read. Tapping the title only notifies the expand listener and changes nothing here,
 * so the row changes only when bindData runs again. Menu picks and regenerate taps go to the
 * action listener.
 */
package com.zalvono.dsmail.adapters.multiplemessage

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ItemAiSummaryResultBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.ai.data.AISummary
import com.zalvono.dsmail.model.editor.WebViewController
import com.zalvono.dsmail.model.editor.WebViewHelper
import com.zalvono.dsmail.model.multiplemessage.MessageItemUtil.AISummaryResultItem
import com.zalvono.dsmail.model.multiplemessage.MessageItemUtil.AISummaryResultItem.Abnormal
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.util.time.DateUtilities
import com.zalvono.dsmail.widget.AIDeIdentifiedButton

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.CompletableSubject

import java.util.Date
import java.util.concurrent.TimeUnit

import org.jsoup.Jsoup

/**
 * The view references and the web view controller are made once per holder and reused on every
 * rebind as the row is recycled.
 */
class AISummaryResultViewHolder(
    binding: ItemAiSummaryResultBinding,
    override val aISummaryActionListener: AISummaryActionListener,
    private val aISummaryExpandListener: AISummaryExpandListener,
) : RecyclerView.ViewHolder(binding.root), AISummaryActionHandler {

    private val webView: WebView = binding.detailSummaryWebView
    private val webViewController = WebViewController.generateInstanceForViewer(
        itemView.context,
        webView
    )
    private val summaryTitleLayout: ConstraintLayout = binding.summaryTitleLayout
    private val chevronButton: AppCompatImageView = binding.chevronButton
    private val detailGroup: Group = binding.detailGroup
    private val deIdentifiedButton: AIDeIdentifiedButton = binding.deIdentifiedButton
    private val circleStateView: AppCompatImageView = binding.circleState
    private val tvHint: TextView = binding.tvHint
    private val regenerateButton: TextView = binding.regenerateButton
    private val tvPreview: TextView = binding.tvPreview
    private val tvGeneratedTime: TextView = binding.tvGeneratedTime
    private val moreButton: AppCompatImageView = binding.moreButton
    private val titleIcon: AppCompatImageView = binding.titleIcon
    private val titleText: TextView = binding.titleText

    /**
     * Passed to WebViewHelper.initWebViewViewer as the load signal; a CompletableSubject keeps its
     * completion, so a subscriber added after loading runs at once.
     */
    private val subjectWebViewLoaded: CompletableSubject = CompletableSubject.create()
    /**
     * Holds the subscription from the latest bind, so the next bind can cancel a content write
     * that has not run yet.
     */
    private var disposable: Disposable? = null

    /**
     * Copied from the item in bindData; every setup method reads it, so it must be set before they
     * run.
     */
    private var currentExpanded: Boolean = false
    /**
     * Read after binding by the popup menu, which uses it to hide Copy and to decide whether
     * Delete needs confirmation.
     */
    private var hasValidContent: Boolean = false

    init {
        WebViewHelper.initWebViewViewer(webView, subjectWebViewLoaded, true)
        webView.setBackgroundColor(Color.TRANSPARENT)
        // The click handlers are set once here and not in bindData, so they read whatever the
        // fields hold at click time.
        setupSummaryTitleLayoutClick()
        setupRegenerateButtonClick()
        setupMoreButtonClick()
    }

    private fun setupSummaryTitleLayoutClick() {
        summaryTitleLayout.setOnClickListener {
            // The holder does not flip currentExpanded itself; the row changes only when the item
            // is bound again with the new flag.
            aISummaryExpandListener.onAISummaryToggleExpand()
        }
    }

    private fun setupRegenerateButtonClick() {
        regenerateButton.setOnClickListener {
            aISummaryActionListener.onAISummaryActionClick(SummaryAction.Regenerate)
        }
    }

    private fun setupMoreButtonClick() {
        moreButton.setOnClickListener {
            showPopupMenu()
        }
    }

    private fun showPopupMenu() {
        val context = moreButton.context
        val popupMenu = PopupMenu(context, moreButton)
        popupMenu.inflate(R.menu.ai_summary_detailed_action)
        customizeMenuItems(popupMenu.menu, context)
        // PopupMenu hides item icons unless forced, and the tinted icons below depend on this.
        popupMenu.setForceShowIcon(true)
        popupMenu.setOnMenuItemClickListener(onMenuItemClickListener)
        popupMenu.show()
    }

    private fun customizeMenuItems(menu: Menu, context: Context) {
        // Copy is removed before the loop, so the loop counts only the items that remain.
        if (!hasValidContent) {
            menu.removeItem(R.id.ai_summary_copy_action)
        }
        for (index in 0 until menu.size()) {
            val item = menu.getItem(index)
            val isDelete = item.itemId == R.id.ai_summary_delete_action
            // Delete gets LC104 and every other item gets LC6; the same colour tints the item's
            // icon.
            val color = context.getColor(
                if (isDelete) R.color.LC104 else R.color.LC6
            )
            if (isDelete) {
                // The span covers the whole Delete title, from 0 to its length, so only that
                // entry's text is recoloured.
                val title = SpannableString(item.title).apply {
                    setSpan(
                        ForegroundColorSpan(color),
                        0,
                        length,
                        SpannableString.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
                item.title = title
            }
            item.icon?.setTintList(ColorStateList.valueOf(color))
        }
    }

    /**
     * Delete asks for confirmation only when there is valid content to lose. Delete with no
     * content, and every other item, goes straight to triggerAction. Returning true marks the
     * click as handled.
     */
    private val onMenuItemClickListener = PopupMenu.OnMenuItemClickListener { item ->
        val itemId = item.itemId
        if (itemId == R.id.ai_summary_delete_action && hasValidContent) {
            val context = moreButton.context
            showDeleteSummaryConfirmDialog(context) {
                triggerAction(itemId)
            }
        } else {
            triggerAction(itemId)
        }
        true
    }

    /**
     * hasValidContent and currentExpanded are assigned before the setup calls, because those calls
     * read the fields rather than the item.
     */
    fun bindData(aiSummaryResultItem: AISummaryResultItem) {
        val aiSummary = aiSummaryResultItem.aiSummary
        hasValidContent = aiSummary.hasValidContent
        val currentAbnormal = aiSummaryResultItem.abnormal
        val currentContent = aiSummary.content
        currentExpanded = aiSummaryResultItem.expanded
        setContentToWebView(currentContent)
        setupChevronButton()
        setupDetailGroup(aiSummary)
        setupDeIdentifiedButton(aiSummary.deIdentified)
        setupCircleStateView(currentAbnormal)
        setupHint(currentAbnormal)
        setupRegenerateButton(currentAbnormal)
        setupPreview(currentContent)
        setupGeneratedTime(aiSummary.generatedSecond)
        setupTitle(aiSummary.summaryMode)
    }

    // Content is applied once the web view has finished loading.
    private fun setContentToWebView(content: String) {
        // Without this, a recycled row could receive the previous item's content after the new
        // bind.
        disposable?.dispose()
        disposable = subjectWebViewLoaded.subscribe {
            // Posting runs setContent on the web view's own message queue, not inside the
            // subscription callback.
            webView.post {
                webViewController.setContent(content, false)
            }
        }
    }

    private fun setupChevronButton() {
        val resId = if (currentExpanded) {
            R.drawable.bt_chevron_up
        } else {
            R.drawable.bt_chevron_down
        }
        chevronButton.setImageResource(resId)
    }

    private fun setupDetailGroup(aiSummary: AISummary) {
        // Expanded alone is not enough; an empty summary keeps the detail area gone.
        val visible = currentExpanded && aiSummary.hasValidContent
        detailGroup.setVisibleOrGone(visible)
    }

    private fun setupDeIdentifiedButton(deIdentified: Boolean) {
        val visible = deIdentified && currentExpanded
        deIdentifiedButton.setVisibleOrGone(visible)
    }

    private fun setupCircleStateView(abnormal: Abnormal) {
        // The dot shows only while collapsed and something is abnormal. A null colorResId leaves
        // the tint from an earlier bind.
        val visible = !currentExpanded && abnormal != Abnormal.None
        circleStateView.setVisibleOrGone(visible)
        abnormal.colorResId?.let { res ->
            val context = circleStateView.context
            val color = ContextCompat.getColor(context, res)
            val colorStateList = ColorStateList.valueOf(color)
            circleStateView.setImageTintList(colorStateList)
        }
    }

    private fun setupHint(abnormal: Abnormal) {
        val visible = currentExpanded && abnormal != Abnormal.None
        tvHint.setVisibleOrGone(visible)
        abnormal.colorResId?.let { res ->
            val context = tvHint.context
            val color = ContextCompat.getColor(context, res)
            tvHint.setTextColor(color)
        }
        // Only Error and NeedUpdate set text; in any other case the hint keeps the text from a
        // previous bind.
        if (abnormal is Abnormal.Error) {
            tvHint.text = abnormal.message
        } else if (abnormal == Abnormal.NeedUpdate) {
            tvHint.setText(R.string.ai_summary_need_update)
        }
    }

    private fun setupRegenerateButton(abnormal: Abnormal) {
        val visible = currentExpanded && abnormal != Abnormal.None
        regenerateButton.setVisibleOrGone(visible)
    }

    private fun setupPreview(content: String) {
        tvPreview.setVisibleOrGone(!currentExpanded)
        // Jsoup strips the HTML to plain text, so "<p>Hi <b>all</b></p>" becomes "Hi all". The
        // text is set even while the preview is hidden.
        tvPreview.text = Jsoup.parse(content).text()
    }

    private fun setupGeneratedTime(generatedSecond: Long) {
        // The model stores seconds and Date takes milliseconds, so 90 becomes 90000.
        val generatedMillis = TimeUnit.SECONDS.toMillis(generatedSecond)
        val context = tvGeneratedTime.context
        val date = Date(generatedMillis)
        val generatedTimeText = DateUtilities.getDetailedDateTimeString(context, date)
        tvGeneratedTime.text = generatedTimeText
    }

    private fun setupTitle(summaryMode: Int) {
        // An unknown mode returns early and leaves the previous row's icon and title in place.
        val type = SummaryType.fromServerValue(summaryMode) ?: return
        titleIcon.setImageResource(type.iconResId)
        titleText.setText(type.stringResId)
    }

    /**
     * The positive button, labelled with str_discard, runs onConfirm; Cancel only closes the
     * dialog.
     */
    private fun showDeleteSummaryConfirmDialog(context: Context, onConfirm: () -> Unit) {
        AlertUtil.showConfirm(
            context,
            R.string.ai_summary_delete_dialogue_title,
            R.string.ai_summary_delete_dialogue_message,
            R.string.str_discard,
            R.string.str_cancel,
            onClickPositiveListener = onConfirm
        )
    }
}
