/*
 * Lists EmailAddress entries as rows of name and address and passes the tapped entry to the
 * EventListener. The constructor copies the given list into the adapter's own list, so later
 * changes to the caller's list do not reach the rows. Each ViewHolder sets its click listener once
 * and reads the address saved by its latest bind.
 */
package com.zalvono.dsmail.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.databinding.ItemRecipientWideBinding
import com.zalvono.dsmail.model.data.address.EmailAddress

class RecipientAdapter(
  emailAddressList: List<EmailAddress>,
  private val mEventListener: EventListener
) : RecyclerView.Adapter<RecipientAdapter.ViewHolder>() {

  private val mEmailAddressList: MutableList<EmailAddress> = mutableListOf()

  /**
   * getItemViewType is not overridden, so every row has the default type 0, which equals
   * VIEW_TYPE; every row's type is therefore in this list.
   */
  val viewTypesWithDivider: List<Int>
    get() = listOf(
      VIEW_TYPE
    )

  init {
    mEmailAddressList.addAll(emailAddressList)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    return ViewHolder(ItemRecipientWideBinding.inflate(inflater, parent, false))
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.bind(mEmailAddressList[position])
  }

  override fun getItemCount(): Int {
    return mEmailAddressList.size
  }

  interface EventListener {
    fun onClickItem(emailAddress: EmailAddress)
  }

  inner class ViewHolder(private val itemViewBinding: ItemRecipientWideBinding) :
    RecyclerView.ViewHolder(itemViewBinding.root) {

    /**
     * bind sets this before the row is shown. The click listener reads it at click time, so a
     * recycled holder reports the address it shows now, not the one it showed first.
     */
    private lateinit var boundEmailAddress: EmailAddress

    init {
      itemView.setOnClickListener {
        this@RecipientAdapter.mEventListener.onClickItem(
          boundEmailAddress
        )
      }
    }

    private fun getRecipientName(): TextView {
      return itemViewBinding.tvRecipientName
    }

    private fun getRecipientAddress(): TextView {
      return itemViewBinding.tvRecipientAddress
    }

    fun bind(emailAddress: EmailAddress) {
      boundEmailAddress = emailAddress
      getRecipientName().text = emailAddress.name
      getRecipientAddress().text = emailAddress.address
    }
  }

  companion object {
    private const val VIEW_TYPE = 0
  }
}
