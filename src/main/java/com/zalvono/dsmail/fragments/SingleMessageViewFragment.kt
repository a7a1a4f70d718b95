/*
 * Shows one message in a dialog fragment. newInstance packs the message id, data source and theme
 * flag into the arguments. onCreate reads them, sets up the adapter and starts a background query.
 * The loaded message reaches the list through a LiveData that is observed for the view's lifetime.
 * From onCreate to onDestroy the fragment also listens on the data set manager's event bus, and it
 * closes itself when the scheduled send of the shown message is cancelled.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.SingleMessageViewAdapter
import com.zalvono.dsmail.databinding.FragmentSingleMessagePageContentBinding
import com.zalvono.dsmail.model.action.ActionHelper
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.datachanged.actionevent.CancelScheduleSendEvent
import com.zalvono.dsmail.model.runtime.DataSetManager
import com.zalvono.dsmail.util.ViewUtilities
import com.zalvono.dsmail.widget.messageview.SingleMessageController
import java.util.concurrent.Executors
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SingleMessageViewFragment() : BaseProgressDialogFragment() {

    @Inject
    lateinit var dataSetManager: DataSetManager

    @Inject
    lateinit var actionHelper: ActionHelper

    private lateinit var eventBusFromDataSetManager: EventBus

    private var messageId: Long = 0L
    private var showWebViewInAnotherTheme: Boolean = false
    /**
     * Starts as null so the content stays hidden until the query posts a result. postValue lets
     * the worker thread hand the message to the main thread.
     */
    private val messageMutableLiveData = MutableLiveData<Message?>(null)

    private val eventListener = object : SingleMessageViewAdapter.EventListener {
        override fun onCancelScheduleSend(message: Message?) {
            // A null message returns here without calling the action helper.
            actionHelper.cancelScheduleSend(message ?: return)
        }

        override fun generateController(): SingleMessageController {
            return userFragmentComponent.singleMessageController()
        }

        // This is a getter, not a stored copy, so the adapter sees the value read from the
        // arguments in onCreate even though this listener object is built before onCreate runs.
        override val showWebViewInAnotherTheme: Boolean
            get() = this@SingleMessageViewFragment.showWebViewInAnotherTheme
    }

    private val singleMessageViewAdapter = SingleMessageViewAdapter()

    companion object {
        @JvmStatic
        fun newInstance(messageId: Long, dataSourceInfo: DataSourceInfo, showWebViewInAnotherTheme: Boolean): SingleMessageViewFragment =
            SingleMessageViewFragment().apply {
                arguments = bundleOf(
                    FRAGMENT_ARGUMENT_KEY__MESSAGE_ID to messageId,
                    FRAGMENT_ARGUMENT_KEY__DATA_SOURCE to dataSourceInfo.toBundle(),
                    FRAGMENT_ARGUMENT_KEY__WEB_VIEW_IN_ANOTHER_THEME to showWebViewInAnotherTheme
                )
            }

        private const val FRAGMENT_ARGUMENT_KEY__MESSAGE_ID = "message_id"
        private const val FRAGMENT_ARGUMENT_KEY__DATA_SOURCE = "data_source"
        private const val FRAGMENT_ARGUMENT_KEY__WEB_VIEW_IN_ANOTHER_THEME = "web_view_in_another_theme"

        // A single thread shared by every instance, so message loads from all these dialogs run
        // one at a time in the order they were submitted.
        private val sExecutorForLoadingMessage = Executors.newSingleThreadExecutor()
    }

    override fun setupFragmentComponent() {
        userFragmentComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)

        with(requireArguments()) {
            messageId = getLong(FRAGMENT_ARGUMENT_KEY__MESSAGE_ID)
            // Falls back to generateByNone when the nested bundle is absent or when fromBundle
            // returns null.
            val dataSourceInfo = getBundle(FRAGMENT_ARGUMENT_KEY__DATA_SOURCE)?.let { DataSourceInfo.fromBundle(it) ?: DataSourceInfo.generateByNone() }
                ?: DataSourceInfo.generateByNone()
            showWebViewInAnotherTheme = getBoolean(FRAGMENT_ARGUMENT_KEY__WEB_VIEW_IN_ANOTHER_THEME,
                false)
            singleMessageViewAdapter.init(eventListener, dataSourceInfo)
        }

        // Registering here is paired with unregistering in onDestroy, so the subscription outlives
        // view recreation but not the fragment itself.
        eventBusFromDataSetManager = dataSetManager.eventBus
        eventBusFromDataSetManager.register(this)

        // The load starts before any view exists. The result waits in the LiveData until
        // onCreateView begins observing it.
        loadMessage()
    }

    private fun loadMessage() {
        sExecutorForLoadingMessage.execute {
            val message = dataSetManager.queryMessage(messageId, false)
            messageMutableLiveData.postValue(message)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A null value (not loaded yet, or the query found nothing) keeps the content hidden. A
        // non-null value shows the content and passes the message to the adapter. A new view
        // observing again receives the last posted message.
        messageMutableLiveData.observe(viewLifecycleOwner) {
            setContentShown(it != null)
            it?.let { message -> singleMessageViewAdapter.setMessage(message) }
        }
        return inflater.inflate(R.layout.fragment_single_message_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setContentView()
        initToolbar(view)
        recyclerView.adapter = singleMessageViewAdapter
    }

    private fun setContentView() {
        // Inflated without a parent and handed to setContentView. The binding is kept so the
        // recyclerView getter can reach the list.
        val contentViewBinding = FragmentSingleMessagePageContentBinding.inflate(LayoutInflater.from(activity), null, false)
        setContentView(contentViewBinding.root)
        _contentViewBinding = contentViewBinding
    }

    private var _contentViewBinding: FragmentSingleMessagePageContentBinding? = null
    /**
     * Only valid between setContentView and onDestroyView. Outside that window it throws
     * IllegalStateException.
     */
    private val recyclerView: RecyclerView
        get() = _contentViewBinding?.rvMessageList ?: throw IllegalStateException(
            "Required value was null."
        )

    private fun initToolbar(view: View) {
        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()

        // Only large screens get fixed pixel dimensions. On other screens the window keeps the
        // size given by the dialog theme.
        if (ViewUtilities.isLargeScreen(resources)) {
            val width = resources.getDimensionPixelOffset(R.dimen.single_message_dialog_width)
            val height = resources.getDimensionPixelOffset(R.dimen.single_message_dialog_height)
            dialog?.window?.setLayout(width, height)
        }
    }

    override fun onDestroyView() {
        // The adapter must be detached before the binding is cleared, because the recyclerView
        // getter throws once _contentViewBinding is null.
        recyclerView.adapter = null
        _contentViewBinding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        eventBusFromDataSetManager.unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelScheduleSendEvent(cancelScheduleSendEvent: CancelScheduleSendEvent) {
        // Events can arrive after state has been saved, since the subscription lasts until
        // onDestroy. dismissAllowingStateLoss avoids the exception a plain dismiss would raise in
        // that case.
        if (cancelScheduleSendEvent.messageIdList.contains(messageId)) {
            // The scheduled send of the shown message was cancelled, so close this dialog.
            dismissAllowingStateLoss()
        }
    }

}
