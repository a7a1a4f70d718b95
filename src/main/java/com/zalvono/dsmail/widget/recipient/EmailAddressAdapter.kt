package com.zalvono.dsmail.widget.recipient

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.zalvono.dsmail.model.data.address.EmailAddress

/**
 * Makes one recipient view per address of an [EmailAddressManager], inflated from [layoutResId]
 * (a layout whose root, or its android:id/text1, is a TextView) and showing the name, or the
 * address when there is no name.
 */
class EmailAddressAdapter(
    context: Context,
    private val emailAddressManager: EmailAddressManager,
    @LayoutRes private val layoutResId: Int
) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int = emailAddressManager.count

    override fun getItem(position: Int): EmailAddress? = emailAddressManager.getItem(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: inflater.inflate(layoutResId, parent, false)
        val textView = view as? TextView ?: view.findViewById(android.R.id.text1)
        textView?.text = getItem(position)?.displayNameOrAddress
        return view
    }
}
