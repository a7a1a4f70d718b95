/*
 * Shows at most one message as a single RecyclerView item and hands its rendering to a controller
 * that the listener supplies. Call init before the RecyclerView creates any holder, because
 * onCreateViewHolder reads the lateinit listener and data source info. setMessage stores the
 * message and refreshes position 0, and the item count goes from 0 to 1 once a message exists.
 * Each holder builds and configures its controller once, at construction, and bindData then passes
 * each message to that controller. When the adapter is detached, only the first child's holder is
 * released.
 */
package com.zalvono.dsmail.adapters

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.SingleMessageViewBinding
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.widget.messageview.MessageWebView
import com.zalvono.dsmail.widget.messageview.SingleMessageController
import com.zalvono.dsmail.widget.messageview.SingleMessageView

class SingleMessageViewAdapter :
        RecyclerView.Adapter<SingleMessageViewAdapter.ViewHolder>() {
    class ViewHolder(
        singleMessageView: SingleMessageView,
        val eventListener: EventListener,
        dataSourceInfo: DataSourceInfo,
    ) : RecyclerView.ViewHolder(singleMessageView) {

        /**
         * The controller is made once per holder, not per bind, and is configured in this order:
         * attach the view with the cancel callback, optionally toggle the theme, then
         * setAsOpenAndLoad.
         */
        private val singleMessageController =
            eventListener.generateController().also {
                it.setSingleMessageView(
                    singleMessageView,
                    dataSourceInfo,
                    null,
                    object : MessageWebView.EventListener {
                        override fun onCancelScheduleSend() {
                            // Reads the controller's message when the callback fires, not when the
                            // holder was built, so it reports whatever message is bound at that
                            // moment.
                            eventListener.onCancelScheduleSend(it.message)
                        }
                    }
                )
                if (eventListener.showWebViewInAnotherTheme) {
                    it.toggleDarkTheme()
                }
                it.setAsOpenAndLoad()
            }

        fun bindData(message: Message) {
            singleMessageController.bindMessage(message)
        }

        fun release() {
            singleMessageController.release()
        }
    }

    interface EventListener {
        fun generateController(): SingleMessageController

        val showWebViewInAnotherTheme: Boolean

        fun onCancelScheduleSend(message: Message?)
    }

    /**
     * Null means no item: getItemCount returns 0 until setMessage has been called.
     */
    private var message: Message? = null

    private lateinit var dataSourceInfo: DataSourceInfo
    private lateinit var eventListener: EventListener

    fun init(eventListener: EventListener, dataSourceInfo: DataSourceInfo) {
        this.eventListener = eventListener
        this.dataSourceInfo = dataSourceInfo
    }

    /**
     * Only position 0 is ever refreshed, since the adapter never holds more than one item.
     */
    fun setMessage(message: Message) {
        this.message = message
        notifyItemChanged(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val binding = SingleMessageViewBinding.inflate(
            LayoutInflater.from(
                ContextThemeWrapper(context, R.style.singleMessageFullContentStyle)
            ),
            parent,
            false
        )
        return ViewHolder(binding.root, eventListener, dataSourceInfo)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        message?.let { safeMessage -> holder.bindData(safeMessage) }
    }

    override fun getItemCount(): Int {
        return if (message == null) 0 else 1
    }

    /**
     * Only child 0 is checked, which covers the single item when it is laid out; as? skips a child
     * whose holder is of some other type.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.getChildAt(0)?.let { child ->
            (recyclerView.getChildViewHolder(child) as? ViewHolder)?.let {
                it.release()
            }
        }
    }
}
