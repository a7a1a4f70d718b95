/*
 * Shows a dialog that lists new-mail notification sources. It loads the current source
 * configuration from the server and later sends back only the items the adapter reports as
 * changed. The injected adapter lives from onCreate, where init is called, to onDestroy, where
 * release is called. The view binding exists only between onCreateView and onDestroyView, so the
 * adapter is attached again each time a view is built. Done submits the changed items through a
 * result handler, and Cancel just dismisses.
 */
package com.zalvono.dsmail.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.ChooseNotificationSourceAdapter
import com.zalvono.dsmail.databinding.FragmentChooseDataSourceBinding
import com.zalvono.dsmail.model.data.newmail.NewMailSourceConfig
import com.zalvono.dsmail.model.runtime.WaitingAndDismissOnExceptionStatusHandler
import com.zalvono.dsmail.model.runtime.WaitingAndDismissOnResultStatusHandler
import com.zalvono.dsmail.util.PermissionUtilities
import com.zalvono.dsmail.util.ViewUtilities
import com.zalvono.dsmail.util.request.SettingRequestHelper
import com.zalvono.dsmail.widget.recyclerview.DividerItemDecoration
import javax.inject.Inject

class ChooseNotificationSourceFragment : BaseProgressDialogFragment() {

    companion object {
        fun newInstance(): ChooseNotificationSourceFragment {
            val fragment = ChooseNotificationSourceFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView; viewBinding and every view getter
     * below throw if read outside that window.
     */
    private var _viewBinding: FragmentChooseDataSourceBinding? = null
    private val viewBinding get() = _viewBinding!!

    private val toolbar get() = viewBinding.toolbar
    private val recyclerView: RecyclerView get() = viewBinding.rvMailboxes
    private val btnCancel: View get() = viewBinding.bottomButtonLayout.btnCancel
    private val btnDone: View get() = viewBinding.bottomButtonLayout.btnDone

    @Inject
    lateinit var mAdapter: ChooseNotificationSourceAdapter

    /**
     * Kept in memory only, so the permission request runs on the first onResume of each fragment
     * instance rather than on every return to the foreground, and a recreated fragment asks again.
     */
    private var permissionChecked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)
        mAdapter.init()
    }

    override fun onStart() {
        super.onStart()
        setupDialogWindow()
    }

    private fun setupDialogWindow() {
        // Only large screens get a fixed window size; smaller screens keep whatever size the theme
        // gives.
        if (!ViewUtilities.isLargeScreen(resources)) return

        // dialog is null when the fragment is not shown as a dialog, and then nothing is resized.
        val dialog = dialog ?: return
        dialog.window?.apply {
            setLayout(
                    resources.getDimensionPixelOffset(R.dimen.large_dialog_width),
                    resources.getDimensionPixelOffset(R.dimen.large_dialog_height)
            )
            // A transparent window background leaves only the layout's own background drawn around
            // the content.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun setupFragmentComponent() {
        userFragmentComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery adds the returned root itself.
        _viewBinding = FragmentChooseDataSourceBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        initViews()

        // While the list request runs, onPre hides both the content and the empty state;
        // onPostResult shows the content again once a configuration arrives.
        val handler = object : WaitingAndDismissOnExceptionStatusHandler<NewMailSourceConfig>(
                this, false) {
            override fun onPre() {
                super.onPre()
                setContentEmpty(false)
                setContentShown(false)
            }

            override fun onPostResult(newMailSourceConfig: NewMailSourceConfig) {
                super.onPostResult(newMailSourceConfig)
                setContentEmpty(false)
                setContentShown(true)
                // onDone later reads changedConfigItemList from this same adapter, so the loaded
                // configuration must be set here first.
                mAdapter.originalNewMailSourceConfig = newMailSourceConfig
            }
        }
        SettingRequestHelper.requestToListNewMailConfig(handler)
    }

    override fun onResume() {
        super.onResume()
        if (!permissionChecked) {
            PermissionUtilities.requestNotificationPermission(activity, "MailPlusNewMailNotification")
            permissionChecked = true
        }
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so detaching it from the old RecyclerView stops that view
        // from keeping the adapter referenced; onViewCreated attaches it again.
        recyclerView.itemAnimator = null
        recyclerView.adapter = null
        _viewBinding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Paired with mAdapter.init() in onCreate.
        mAdapter.release()
        super.onDestroy()
    }

    private fun initToolbar() {
        // The toolbar belongs to this layout, not the activity, so the fragment's own menu
        // callbacks are called by hand to fill it, and item clicks are routed back to
        // onOptionsItemSelected.
        toolbar.menu.apply {
            onCreateOptionsMenu(this, MenuInflater(activity))
            onPrepareOptionsMenu(this)
        }

        toolbar.setOnMenuItemClickListener { menuItem ->
            onOptionsItemSelected(menuItem)
        }
    }

    private fun initViews() {
        // With no activity attached, neither the buttons nor the list are set up.
        val activity = activity ?: return

        btnCancel.setOnClickListener { onCancel() }
        btnDone.setOnClickListener { onDone() }

        with(recyclerView) {
            layoutManager = LinearLayoutManager(activity)
            adapter = mAdapter
            addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))
            // Tells the RecyclerView that adapter content changes never alter its own size, which
            // avoids a full relayout on each change.
            setHasFixedSize(true)
        }

    }

    private fun onCancel() {
        dismiss()
    }

    private fun onDone() {
        val configList = mAdapter.changedConfigItemList
        val handler = WaitingAndDismissOnResultStatusHandler<Unit>(this)

        SettingRequestHelper.requestToSetNewMailConfig(configList, handler)
    }

}
