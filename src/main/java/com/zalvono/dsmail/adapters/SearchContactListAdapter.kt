/*
 * Shows up to ten contacts as rows with a name and an avatar, filtered by a search string, and
 * sends taps and empty-list changes out as RxJava streams. replaceContacts stores the full and
 * recent contact lists and then runs the last constraint through an Android Filter. An empty
 * constraint shows the recent contacts, and any other text searches the full list.
 * performFiltering builds the result and publishResults puts it into mDisplayContactList, emits
 * whether it is empty and refreshes all rows. A tap goes from the holder's position subject,
 * through a lookup in the current display list, into subjectOnClickContact.
 */
package com.zalvono.dsmail.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zalvono.dsmail.databinding.SearchContactItemBinding
import com.zalvono.dsmail.ext.doContactSearchFilter
import com.zalvono.dsmail.model.contact.data.SimpleContact
import com.zalvono.dsmail.providers.contact.ContactAvatarUtils
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.stream.Collectors
import kotlinx.coroutines.CoroutineScope

class SearchContactListAdapter(
    private val coroutineScope: CoroutineScope
) : RecyclerView.Adapter<SearchContactListAdapter.ContactViewHolder>() {

  /**
   * Last constraint passed to filter. replaceContacts uses it again on new data, and null is
   * treated as an empty search.
   */
  private var mConstraint: String? = null
  private var mOriginalSimpleContactList: List<SimpleContact> = emptyList()
  private var mRecentlyContactList: List<SimpleContact> = emptyList()
  private var mDisplayContactList: List<SimpleContact> = emptyList()
  private val mFilter = generateFilter()

  init {
    // Row ids come from getContactId, which lets RecyclerView keep views matched to contacts
    // across notifyDataSetChanged.
    setHasStableIds(true)
  }

  private val subjectOnClickContact = PublishSubject.create<SimpleContact>()

  val observableOnClickContact: Observable<SimpleContact>
    get() = subjectOnClickContact

  private val subjectOnShowContactEmptyView = PublishSubject.create<Boolean>()

  val observableOnShowContactEmptyView: Observable<Boolean>
    get() = subjectOnShowContactEmptyView

  override fun getItemId(position: Int): Long {
    return getContactId(position)
  }

  override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int
  ): ContactViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val viewHolder = ContactViewHolder(SearchContactItemBinding.inflate(inflater, parent, false))
    // Each holder's position stream is mapped to the contact at that index when the click happens
    // and fed into one shared subject, so every holder's clicks arrive on a single observable.
    viewHolder.observableOnClickItem
        .map { mDisplayContactList[it] }
        .subscribe(subjectOnClickContact)
    return viewHolder
  }

  override fun onBindViewHolder(
      holder: ContactViewHolder,
      position: Int
  ) {
    // A position outside the display list leaves the holder as it was.
    val simpleContact = mDisplayContactList.getOrNull(position) ?: return
    val contactName = simpleContact.name
    holder.nameView.text = contactName
    ContactAvatarUtils.showContactAvatar(coroutineScope, holder.avatarView, simpleContact)
  }

  override fun getItemCount(): Int = mDisplayContactList.size

  class ContactViewHolder(
      private val itemViewBinding: SearchContactItemBinding
  ) :
      RecyclerView.ViewHolder(itemViewBinding.root) {
    private val subjectOnClickItem = PublishSubject.create<Int>()
    val observableOnClickItem: Observable<Int>
      get() = subjectOnClickItem

    val nameView: TextView
      get() = itemViewBinding.name

    val avatarView: SimpleDraweeView
      get() = itemViewBinding.ivIcon

    init {
      itemView.setOnClickListener { onClickItem() }
    }

    private fun onClickItem() {
      val position = bindingAdapterPosition
      if (position == RecyclerView.NO_POSITION) return
      subjectOnClickItem.onNext(position)
    }
  }

  private fun getContactId(position: Int): Long {
    // Returns -1 for any position outside the display list.
    val contact = mDisplayContactList.getOrNull(position) ?: return -1;
    return contact.contactId.toLong()
  }

  fun filter(constraint: String?) {
    mConstraint = constraint
    mFilter.filter(constraint)
  }

  fun replaceContacts(contactList: List<SimpleContact>, recentContactList: List<SimpleContact>) {
    mOriginalSimpleContactList = contactList
    mRecentlyContactList = recentContactList
    filter(mConstraint)
  }

  private fun generateFilter(): Filter {
    return object : Filter() {
      private fun listByConstraint(constraint: CharSequence?): Collection<SimpleContact> {
        val searchString = constraint?.toString() ?: ""
        // A null or empty constraint selects the recent contacts, and any other text searches the
        // full contact list.
        val sourceList = if (TextUtils.isEmpty(searchString)) {
          mRecentlyContactList
        } else {
          mOriginalSimpleContactList.doContactSearchFilter(searchString)
        }
        return sourceList.takeMaxCountContact()
      }

      // Keeps only contacts that bring at least one unseen address, at most 10 of them
      private fun Collection<SimpleContact>.takeMaxCountContact(): Collection<SimpleContact> {
        val emailBook = mutableSetOf<String>()
        return stream()
          .filter { contact ->
            val isExists = emailBook.containsAll(contact.mailList);
            if (!isExists) {
              emailBook.addAll(contact.mailList)
            }
            return@filter !isExists
          }
          .limit(10)
          .collect(Collectors.toList())
      }

      /**
       * Android runs this off the main thread and hands the result to publishResults on the main
       * thread.
       */
      override fun performFiltering(constraint: CharSequence?): FilterResults {
        val contactList = listByConstraint(constraint)
        val results = FilterResults()
        results.count = contactList.size
        results.values = contactList
        return results
      }

      override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        // If the result is not a collection, the display list and the empty state stay unchanged.
        // Elements that are not SimpleContact are dropped.
        val contactList = (results?.values as? Collection<*>)
          ?.mapNotNull { it as? SimpleContact }
          ?: return

        mDisplayContactList = contactList
        subjectOnShowContactEmptyView.onNext(mDisplayContactList.isEmpty())
        notifyDataSetChanged()
      }
    }
  }
}
