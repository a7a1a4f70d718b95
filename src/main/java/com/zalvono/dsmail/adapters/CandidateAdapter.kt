/*
 * Supplies recipient suggestions to a filterable Android list by asking the contact manager for
 * matches to the typed text. The Filter's performFiltering builds group items (when isWithGroup is
 * true) followed by contact-entry items. publishResults then rebuilds candidateList from those
 * results, drops entries that equal addresses already held by the email address manager, and
 * notifies the view. getView and bindView render each CandidateItem and show the address line only
 * for contact entries. Both item types compare equal by the object they wrap, which is what lets
 * the already-entered check match.
 */
package com.zalvono.dsmail.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable

import com.zalvono.dsmail.databinding.ItemRecipientWideBinding
import com.zalvono.dsmail.model.contact.AbstractSynoContactManager
import com.zalvono.dsmail.model.contact.ContactManager
import com.zalvono.dsmail.model.contact.data.ContactEntry
import com.zalvono.dsmail.widget.recipient.EmailAddressManager

import org.apache.commons.lang3.builder.HashCodeBuilder

class CandidateAdapter(
  private val context: Context,
  private val contactManager: ContactManager,
  private val emailAddressManager: EmailAddressManager? = null,
  private val isWithGroup: Boolean = true
) : BaseAdapter(), Filterable {

  /**
   * Backing list read by getCount, getItem and bindView; only publishResults rewrites it, which
   * Filter calls on the main thread and not during background filtering.
   */
  private val candidateList = ArrayList<CandidateItem>()

  override fun getCount(): Int {
    return candidateList.size
  }

  override fun getItem(position: Int): CandidateItem? {
    // getOrNull returns null for an out-of-range position instead of throwing, and bindView then
    // sets a null name.
    return candidateList.getOrNull(position)
  }

  override fun getItemId(position: Int) = position.toLong()

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    // A recycled row already carries its ViewHolder in its tag; a new row is inflated and the
    // holder stored in the root's tag, which bindView reads back with a cast.
    var holderView: View? = convertView
    if (holderView == null) {
      val binding = ItemRecipientWideBinding.inflate(LayoutInflater.from(context), parent, false)
      ViewHolder(binding)
        .also { holderView = binding.root.also { view -> view.tag = it } }
    }
    bindView(position, holderView ?: parent)
    return holderView ?: parent
  }

  private fun bindView(position: Int, convertView: View) {
    val item = getItem(position)
    // This cast relies on the row having been created by getView above, since only that path sets
    // the tag.
    val viewHolder = convertView.tag as ViewHolder
    viewHolder.tvName.text = item?.getDisplayName(context)

    // Recycled rows may arrive in either state, so visibility is set both ways: GONE for groups
    // means they show only the name and take no address space.
    when (item) {
      is ContactEntryCandidateItem -> {
        viewHolder.tvAddress.visibility = View.VISIBLE
        viewHolder.tvAddress.text = item.getMail()
      }
      else -> {
        viewHolder.tvAddress.visibility = View.GONE
      }
    }
  }

  override fun getFilter(): Filter {
    return object : Filter() {
      /**
       * Gives the text the Filter reports for a picked suggestion: a group yields its display name
       * and a contact entry yields its mail.
       */
      override fun convertResultToString(resultValue: Any): CharSequence? {
        return (resultValue as CandidateItem).getDescription(context)
      }

      /**
       * Groups are added before contacts, so they appear first; for example one matching group and
       * two matching entries give count 3 with the group at position 0.
       */
      override fun performFiltering(constraint: CharSequence?): FilterResults {
        val candidateItemList = ArrayList<CandidateItem>()

        if (isWithGroup) {
          contactManager.listGroupByConstraint(constraint)
            .map { GroupCandidateItem(it) }
            .also { candidateItemList.addAll(it) }
        }

        contactManager.listByConstraint(constraint)
          .map { ContactEntryCandidateItem(it) }
          .also { candidateItemList.addAll(it) }

        return FilterResults().apply {
          count = candidateItemList.size
          values = candidateItemList
        }
      }

      override fun publishResults(constraint: CharSequence?, results: FilterResults) {
        (results.values as? List<*>)?.filterIsInstance<CandidateItem>()
          ?.also { listCandidate ->
            candidateList.clear()
            // Leave out candidates that are already among the entered addresses
            emailAddressManager?.run {
              // Each entered address is wrapped as a ContactEntryCandidateItem so that contains()
              // compares through equals on the ContactEntry; group items never equal these, so
              // groups are always kept, and with no manager every result is added.
              getEmailAddressList()
                .map { ContactEntryCandidateItem(ContactEntry.getInstance(it.name, it.address)) }
                .also {
                  candidateList.addAll(listCandidate
                    .filter { candidateItem -> !it.contains(candidateItem) })
                }
            } ?: candidateList.addAll(listCandidate)

            // Called only after the list is fully rebuilt, so the view never sees a half-filled
            // list.
            notifyDataSetChanged()
          }
      }
    }
  }

  interface CandidateItem {
    fun getDisplayName(context: Context): String?

    fun getDescription(context: Context): String?
  }

  private inner class ViewHolder(viewBinding: ItemRecipientWideBinding) {
    val tvName = viewBinding.tvRecipientName
    val tvAddress = viewBinding.tvRecipientAddress
  }

  /**
   * Equality and hash both depend only on the wrapped group, so two items built from equal groups
   * count as duplicates.
   */
  class GroupCandidateItem(private val contactGroup: AbstractSynoContactManager.IfContactGroupDisplayInfo) : CandidateItem {
    fun getContactGroupId(): String = contactGroup.contactGroupId

    override fun getDisplayName(context: Context) = contactGroup.getDisplayName(context)

    override fun getDescription(context: Context) = getDisplayName(context)

    override fun equals(other: Any?) = when {
      other is GroupCandidateItem -> contactGroup == other.contactGroup
      else -> false
    }

    /**
     * The class is mixed into the hash, consistent with equals never matching across item types.
     */
    override fun hashCode() = HashCodeBuilder(17, 31)
      .append(GroupCandidateItem::class.java)
      .append(contactGroup)
      .toHashCode()
  }

  class ContactEntryCandidateItem(val contactEntry: ContactEntry) : CandidateItem {
    fun getMail(): String? = contactEntry.mail

    override fun getDisplayName(context: Context): String? = contactEntry.displayName

    override fun getDescription(context: Context): String? = contactEntry.mail

    override fun equals(other: Any?) = when {
      other is ContactEntryCandidateItem -> contactEntry == other.contactEntry
      else -> false
    }

    override fun hashCode() = HashCodeBuilder(17, 31)
      .append(ContactEntryCandidateItem::class.java)
      .append(contactEntry)
      .toHashCode()
  }
}
