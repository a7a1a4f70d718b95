/*
 * Shows a dialog that lists recipients. Each EmailAddress travels through the fragment arguments
 * as a Bundle, written by newInstance and read back in onCreate. The view binding exists only
 * between onCreateView and onDestroyView, and the toolbar, list, adapter and dividers are set up
 * in onViewCreated. Tapping a recipient opens ContactBrowsingFragment in editing mode through the
 * parent fragment manager.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.magiepooh.recycleritemdecoration.ItemDecorations
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.RecipientAdapter
import com.zalvono.dsmail.databinding.FragmentRecipientListBinding
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.util.ViewUtilities
import kotlin.jvm.JvmStatic

class RecipientChoosingFragment : BaseDialogFragment() {
    private var _viewBinding: FragmentRecipientListBinding? = null
    /**
     * Throws IllegalStateException when read outside the view lifecycle, so the getters below may
     * be used only while the view exists.
     */
    private val viewBinding get() = checkNotNull(_viewBinding)
    private val mToolbar: Toolbar get() = viewBinding.toolbar
    private val mRecyclerView: RecyclerView get() = viewBinding.rvRecipient

    private lateinit var mEmailAddressList: List<EmailAddress>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)

        val emailAddresses = arguments?.getParcelableArrayList<Bundle>(ARGUMENT__EMAIL_ADDRESS_LIST)
        // A fragment created without newInstance has no argument list and shows an empty list
        // instead of failing.
        mEmailAddressList = emailAddresses?.map { EmailAddress.fromBundle(it) } ?: emptyList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _viewBinding = FragmentRecipientListBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()

        val context = activity
        val layoutManager = LinearLayoutManager(context)
        mRecyclerView.setLayoutManager(layoutManager)
        val adapter =
            RecipientAdapter(
                mEmailAddressList,
                object : RecipientAdapter.EventListener {
                    override fun onClickItem(emailAddress: EmailAddress) {
                        ContactBrowsingFragment.newInstanceForEditing(emailAddress)
                            .showWithCheck(parentFragmentManager, "")
                    }
                }
            )
        mRecyclerView.setAdapter(adapter)
        val divider = R.drawable.listitem_divider_over_light
        val builder = ItemDecorations.vertical(context)
        // A divider is registered for each view type the adapter marks, plus one after the last
        // item.
        for (type in adapter.viewTypesWithDivider) {
            builder.type(type, divider)
        }
        builder.last(divider)
        val itemDecoration = builder.create()
        mRecyclerView.addItemDecoration(itemDecoration)
    }

    override fun onDestroyView() {
        // Cleared before super so that the binding, which holds the view hierarchy, is not kept
        // after the view is destroyed.
        _viewBinding = null
        super.onDestroyView()
    }

    private fun initToolbar() {
        mToolbar.setTitle(R.string.contact)
        // On large screens the back icon is removed; on other screens it closes the dialog through
        // dismiss.
        if (ViewUtilities.isLargeScreen(resources)) {
            mToolbar.navigationIcon = null
        } else {
            mToolbar.setNavigationIcon(R.drawable.bt_back)
            mToolbar.setNavigationOnClickListener { dismiss() }
        }
    }

    companion object {
        private const val ARGUMENT__EMAIL_ADDRESS_LIST = "email_address_array_list"

        @JvmStatic
        fun newInstance(emailAddressList: List<EmailAddress>): RecipientChoosingFragment {
            val fragment = RecipientChoosingFragment()
            val args = Bundle()
            // Addresses are stored as Bundles through toBundle, the form onCreate expects when it
            // maps them back with fromBundle.
            args.putParcelableArrayList(
                ARGUMENT__EMAIL_ADDRESS_LIST,
                ArrayList<Bundle>(emailAddressList.map { it.toBundle() })
            )
            fragment.arguments = args
            return fragment
        }
    }
}
