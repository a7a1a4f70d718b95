/*
 * Hosts a SynoWebView, inflated from WebviewLayerContentBinding, between optional upper and lower
 * layouts whose resource ids come from the SynoWebView styleable attributes. All setup runs in
 * init: the full-content flag is read first, then the child views are inflated, and only after
 * that are the attachment list and schedule-send banner looked up among those children. The
 * banner's cancel click is passed on to whichever EventListener is set at the time of the click.
 * Callers supply the attachment adapter and count. A touch-block switch lets this view take
 * touches away from its children.
 */
package com.zalvono.dsmail.widget.messageview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.WebviewLayerContentBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.widget.recyclerview.SpacesItemDecoration

class MessageWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    interface EventListener {
        fun onCancelScheduleSend()
    }

    lateinit var webViewContent: SynoWebView
        private set

    private val spacesItemDecoration = SpacesItemDecoration(context, R.dimen.mail_attachment_divider_width)

    /**
     * Set once in init. When true, the attachment layout stays hidden whatever count is passed to
     * setAttachmentCount.
     */
    private val displayAsSingleMessageFullContent: Boolean

    private var eventListener: EventListener? = null

    /**
     * While true, onInterceptTouchEvent claims every gesture, so the web view and the other
     * children receive no touch events.
     */
    private var touchEventsBlocked = false

    /**
     * Order matters: the two init calls after addViews use findViewById, so they only find views
     * that addViews has already inflated. If a layout lacks the id, the ?.apply skips the setup
     * without an error.
     */
    init {
        displayAsSingleMessageFullContent = retrieveDisplayAsFullContent(attrs)
        addViews(attrs)
        initAttachmentRecyclerView()
        initScheduleSendBannerListener()
    }

    fun setEventListener(eventListener: EventListener?) {
        this.eventListener = eventListener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return touchEventsBlocked || super.onInterceptTouchEvent(ev)
    }

    fun setTouchEventsBlocked(blocked: Boolean) {
        touchEventsBlocked = blocked
    }

    /**
     * Index 0 is the position in attrIds, not a styleable constant. The attribute defaults to
     * false when it is absent.
     */
    private fun retrieveDisplayAsFullContent(attrs: AttributeSet?): Boolean {
        val attrIds = intArrayOf(R.attr.display_as_single_message_full_content)
        val typedArray = context.obtainStyledAttributes(attrs, attrIds)
        val displayAsFullContent = typedArray.getBoolean(0, false)
        typedArray.recycle()
        return displayAsFullContent
    }

    private fun addViews(attrs: AttributeSet?) {
        // 0 means no layout was given, because a valid resource id is never 0.
        var tempLayoutContentUpperId = 0
        var tempLayoutContentLowerId = 0

        // Process custom attributes
        val typedArray = context.theme.obtainStyledAttributes(
                attrs, R.styleable.SynoWebView, 0, 0)
        val indexCount = typedArray.indexCount

        // getIndex visits only the attributes that are actually set, so an unset layout leaves its
        // id at 0.
        for (i in 0 until indexCount) {
            val index = typedArray.getIndex(i)
            // Styleable index 0 holds the lower content layout, index 1 the upper one
            when (index) {
                R.styleable.SynoWebView_layoutContentLower -> tempLayoutContentLowerId = typedArray.getResourceId(R.styleable.SynoWebView_layoutContentLower, 0)
                R.styleable.SynoWebView_layoutContentUpper -> tempLayoutContentUpperId = typedArray.getResourceId(R.styleable.SynoWebView_layoutContentUpper, 0)
            }
        }
        typedArray.recycle()

        // Add to the layout of MessageWebView
        val layoutInflater = LayoutInflater.from(context)
        // Adding the upper view before the web view and the lower view after it fixes their child
        // order: upper, web view, lower.
        if (tempLayoutContentUpperId != 0) {
            val upperViewLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            val upperView = layoutInflater.inflate(tempLayoutContentUpperId, this, false)
            addView(upperView, upperViewLayoutParams)
        }

        // Passing true attaches the inflated content to this view directly, and its root is kept
        // as the web view.
        webViewContent = WebviewLayerContentBinding.inflate(layoutInflater, this, true).root

        if (tempLayoutContentLowerId != 0) {
            val lowerViewLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            val lowerView = layoutInflater.inflate(tempLayoutContentLowerId, this, false)
            addView(lowerView, lowerViewLayoutParams)
        }
    }

    private fun initAttachmentRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_attachment)?.apply {
            addItemDecoration(spacesItemDecoration)
            setHasFixedSize(true)
        }
    }

    private fun initScheduleSendBannerListener() {
        findViewById<ScheduleSendBannerView>(R.id.schedule_send_banner)?.apply {
            // eventListener is read at click time, so a listener set after construction still
            // receives the click, and a null listener drops it.
            setListener {
                eventListener?.onCancelScheduleSend()
            }
        }
    }

    /**
     * Passing null detaches the current adapter.
     */
    fun setAttachmentAdapter(adapter: RecyclerView.Adapter<*>?) {
        findViewById<RecyclerView>(R.id.rv_attachment)?.apply {
            setAdapter(adapter)
        }
    }

    /**
     * For example, count 3 with the flag false shows the layout with text "3". Count 0 passes
     * false to setVisibleOrGone, but the text is still updated.
     */
    fun setAttachmentCount(count: Int) {
        findViewById<View>(R.id.layout_attachment)?.apply {
            setVisibleOrGone(count > 0 && !displayAsSingleMessageFullContent)
        }
        findViewById<TextView>(R.id.tv_attachment_count)?.apply {
            text = count.toString()
        }
    }
}
