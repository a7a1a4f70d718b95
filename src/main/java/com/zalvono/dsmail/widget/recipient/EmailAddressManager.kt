/*
 * Holds the ordered recipient list for one field. It emits true on observableOnDataChange after
 * every change, even one that changed nothing, so observers can re-read the list.
 */
package com.zalvono.dsmail.widget.recipient

import com.zalvono.dsmail.model.data.address.EmailAddress
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class EmailAddressManager {

    private val mEmailAddressList = ArrayList<EmailAddress>()

    private val mSubjectOnDataChange = PublishSubject.create<Boolean>()

    val observableOnDataChange: Observable<Boolean>
        get() = mSubjectOnDataChange

    private fun notifyDataChange() {
        mSubjectOnDataChange.onNext(true)
    }

    fun setEmailAddressList(emailAddressList: List<EmailAddress>) {
        mEmailAddressList.clear()
        mEmailAddressList.addAll(emailAddressList)
        notifyDataChange()
    }

    /**
     * Returns the live backing list, not a copy, so later changes show through it.
     */
    fun getEmailAddressList(): List<EmailAddress> = mEmailAddressList

    fun addEmailAddressList(emailAddressList: List<EmailAddress>) {
        val filterEmailAddressList = ArrayList<EmailAddress>()
        emailAddressList.forEach {
            // Only addresses already in the list are skipped, by equals. Duplicates within the
            // incoming list are all added.
            if (!mEmailAddressList.contains(it)) {
                filterEmailAddressList.add(it)
            }
        }

        mEmailAddressList.addAll(filterEmailAddressList)
        notifyDataChange()
    }

    fun removeEmailAddressList(emailAddressList: List<EmailAddress>) {
        // removeAll drops every occurrence of each given address.
        mEmailAddressList.removeAll(emailAddressList)
        notifyDataChange()
    }

    fun isEmpty() = count == 0

    val count: Int
        get() = mEmailAddressList.size

    fun getItem(index: Int) = mEmailAddressList.getOrNull(index)

    fun filterRecipient(keptIndexList: List<Int>) {
        // Keeps the items at the given indices, in the given order. A repeated index duplicates
        // that item, and an out-of-range index throws.
        setEmailAddressList(keptIndexList.map { mEmailAddressList[it] })
    }
}
