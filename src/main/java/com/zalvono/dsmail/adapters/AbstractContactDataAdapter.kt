/*
 * Adapts one contact to an expandable list with three fixed groups in enum order: basic info,
 * email addresses and phone numbers. Group positions index mGroupTypeList, and child counts and
 * view types come from the basic-field list and the mail and phone lists that subclasses provide.
 * In editing mode each mail and phone group ends with an extra "add" row. Subclasses also create
 * and bind the mail and phone rows. Text watchers in the row holders write edits straight into the
 * shared fields and lists, and each edit or removal pushes a fresh isAllDataEmpty result into
 * subjectAllDataEmpty.
 */
package com.zalvono.dsmail.adapters

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ItemContactAddItemBinding
import com.zalvono.dsmail.databinding.ItemContactBasicInfoBinding
import com.zalvono.dsmail.databinding.ItemContactDataItemBinding
import com.zalvono.dsmail.databinding.ItemContactSectionBinding
import com.zalvono.dsmail.databinding.SectionNoneBinding
import com.zalvono.dsmail.model.contact.data.ContactBrowseMode
import com.zalvono.dsmail.model.contact.data.IfContactForEdit
import com.zalvono.dsmail.model.contact.data.IfContactItem
import com.zalvono.dsmail.model.contact.data.NameDetail
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.sylib.widget.SyEditText
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Mediator between the contact data and its scroll view representation
 */
abstract class AbstractContactDataAdapter : AbstractExpandableItemAdapter<AbstractContactDataAdapter.BaseGroupViewHolder, AbstractContactDataAdapter.BaseChildViewHolder>() {

    /**
     * Kinds of group. Declaration order sets group position: Basic is 0, Mail is 1 and Phone is 2.
     * Basic uses 0 for both ids, and AddItemViewHolder.bind treats 0 as "no label".
     */
    enum class ContactInfoGroupType(val resDesId: Int, val resIdAddItem: Int) {
        Basic(0, 0),
        Mail(R.string.email, R.string.contact_add_email),
        Phone(R.string.telephone, R.string.contact_add_telephone),
    }

    /**
     * Editable basic fields; desResId is shown as the field's hint, and which fields appear and in
     * what order comes from basicInfoList.
     */
    enum class ContactBasicInfoField(val desResId: Int) {
        GivenName(R.string.contact_firstname),
        MiddleName(R.string.contact_middle_name),
        FamilyName(R.string.contact_lastname),
        FullName(R.string.contact_fullname),
        NickName(R.string.contact_nickname),
        Company(R.string.contact_company),
        Department(R.string.contact_depart),
        JobTitle(R.string.contact_job_title),
    }


    /**
     * All group kinds, in enum order; getGroupCount relies on Phone being the last entry so it can
     * be dropped by shrinking the count.
     */
    private val mGroupTypeList: Array<AbstractContactDataAdapter.ContactInfoGroupType>
    /**
     * Carries the latest "everything is empty" result. It is fed only by text edits and by mail or
     * phone removals, not by swapData.
     */
    internal val subjectAllDataEmpty: BehaviorSubject<Boolean> = BehaviorSubject.create()

    // Mail and Phone data
    protected abstract val mailItemList: MutableList<IfContactItem<String>>
    /**
     * In editing mode both lists get one extra trailing row for adding an entry, so child index ==
     * list size means the add row.
     */
    protected abstract val phoneItemList: MutableList<IfContactItem<String>>

    // Basic Info data
    protected abstract val basicInfoList: List<ContactBasicInfoField>
    /**
     * Basic-info values are read by BasicInfoChildViewHolder.bind and isAllDataEmpty, and written
     * by entryChangeContactFile as the user types.
     */
    protected var mNameDetail: NameDetail

    protected var mFullName: String? = null
    protected var mNickName: String? = null
    protected var mCompany: String? = null
    protected var mDepartment: String? = null
    protected var mJobTitle: String? = null
    /**
     * isForEditing decides whether add rows exist and whether basic fields accept input.
     */
    protected var mBrowseMode: ContactBrowseMode = ContactBrowseMode.Browsing

    init {
        setHasStableIds(true)
        mGroupTypeList = AbstractContactDataAdapter.ContactInfoGroupType.values()
        mNameDetail = NameDetail()
    }

    abstract val isRemoteEditable: Boolean
    abstract val contactId: Int

    /**
     * A full refresh is needed because the mode changes child counts and the enabled state of
     * every basic field.
     */
    fun updateMode(mode: ContactBrowseMode) {
        mBrowseMode = mode
        notifyDataSetChanged();
    }

    protected abstract fun setContact(contactForEdit: IfContactForEdit)

    /**
     * Uses the given contact, or builds one from the address through the subclass when it is null.
     */
    fun swapData(emailAddress: EmailAddress, contact: IfContactForEdit?, defaultEditable: Boolean) {
        swapData(contact ?: generateSimpleContact(emailAddress, defaultEditable))
    }

    /**
     * Loads the contact via the subclass, then rebinds every row; subjectAllDataEmpty is not
     * updated here.
     */
    fun swapData(contact: IfContactForEdit) {
        setContact(contact)
        notifyDataSetChanged()
    }

    // Implement ExpandableItemAdapter
    override fun getGroupCount(): Int {
        // Phone is hidden only when it has no rows. That happens only when browsing with an empty
        // phone list, since editing always adds the add row; e.g. 3 types and no phones while
        // browsing gives 2 groups.
        return if (getChildCount(AbstractContactDataAdapter.ContactInfoGroupType.Phone) > 0) {
            mGroupTypeList.size
        } else {
            mGroupTypeList.size - 1
        }
    }

    override fun getChildCount(groupPosition: Int): Int {
        return getChildCount(mGroupTypeList[groupPosition])
    }

    /**
     * For example, 2 emails in editing mode gives 3 mail rows (positions 0 and 1 are data, 2 is
     * add); while browsing it gives 2.
     */
    private fun getChildCount(groupType: AbstractContactDataAdapter.ContactInfoGroupType): Int {
        return when (groupType) {
            AbstractContactDataAdapter.ContactInfoGroupType.Basic -> basicInfoList.size
            AbstractContactDataAdapter.ContactInfoGroupType.Mail -> if (mBrowseMode.isForEditing) mailItemList.size + 1 else mailItemList.size
            AbstractContactDataAdapter.ContactInfoGroupType.Phone -> if (mBrowseMode.isForEditing) phoneItemList.size + 1 else phoneItemList.size
        }
    }

    /**
     * Ids are positional, which fits stable ids because the group set only changes by dropping the
     * last group.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Packs group and child into one id, e.g. group 2 child 3 gives 20003. The ids stay distinct
     * while every group has fewer than 10000 children.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return groupPosition * 10000L + childPosition
    }

    /**
     * Basic gets a header layout with no title; mail and phone get a titled section header.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return if (mGroupTypeList[groupPosition] == AbstractContactDataAdapter.ContactInfoGroupType.Basic) {
            GROUP_VIEW_TYPE__NONE
        } else {
            GROUP_VIEW_TYPE__SECTION
        }
    }

    /**
     * A mail or phone position past the end of its list falls through the when to the add-row
     * type.
     */
    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        when (mGroupTypeList[groupPosition]) {
            AbstractContactDataAdapter.ContactInfoGroupType.Basic -> return CHILD_VIEW_TYPE__BASIC_INFO_ITEM
            AbstractContactDataAdapter.ContactInfoGroupType.Mail -> if (childPosition < mailItemList.size) {
                return CHILD_VIEW_TYPE__MAIL_ITEM
            }
            AbstractContactDataAdapter.ContactInfoGroupType.Phone -> if (childPosition < phoneItemList.size) {
                return CHILD_VIEW_TYPE__PHONE_ITEM
            }
        }
        return CHILD_VIEW_TYPE__ADD_ITEM
    }

    /**
     * Unknown view types throw, since only the two group types from getGroupItemViewType are
     * expected.
     */
    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): AbstractContactDataAdapter.BaseGroupViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        val holder: AbstractContactDataAdapter.BaseGroupViewHolder
        when (viewType) {
            GROUP_VIEW_TYPE__NONE ->
                // Basic Info section
                holder = BasicInfoGroupViewHolder(
                    SectionNoneBinding
                        .inflate(inflater, parent, false)
                        .root
                )
            GROUP_VIEW_TYPE__SECTION ->
                // Mail & Phone  Sections
                holder = GroupViewHolder(
                    ItemContactSectionBinding
                        .inflate(inflater, parent, false)
                )
            else -> throw IllegalStateException("onCreateGroupViewHolder view viewType: $viewType")
        }
        return holder
    }

    /**
     * Mail and phone rows share one layout and one subclass-made holder type; bindMailViewHolder
     * and bindPhoneViewHolder tell them apart.
     */
    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): AbstractContactDataAdapter.BaseChildViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        val holder: AbstractContactDataAdapter.BaseChildViewHolder
        when (viewType) {
            CHILD_VIEW_TYPE__BASIC_INFO_ITEM ->
                // Basic Info fields
                holder = BasicInfoChildViewHolder(
                    ItemContactBasicInfoBinding
                        .inflate(inflater, parent, false)
                )
            CHILD_VIEW_TYPE__MAIL_ITEM, CHILD_VIEW_TYPE__PHONE_ITEM ->
                // Mail and Phone fields
                holder = generateContactDataViewHolder(
                    ItemContactDataItemBinding
                        .inflate(inflater, parent, false)
                )
            CHILD_VIEW_TYPE__ADD_ITEM ->
                // "Add"
                holder = AddItemViewHolder(
                    ItemContactAddItemBinding
                        .inflate(inflater, parent, false)
                )
            else -> throw IllegalStateException("onCreateChildViewHolder view viewType: $viewType")
        }
        return holder
    }

    /**
     * Only section headers are GroupViewHolder; the Basic group's holder fails the as? cast and
     * gets no title.
     */
    override fun onBindGroupViewHolder(groupViewHolder: AbstractContactDataAdapter.BaseGroupViewHolder, groupPosition: Int, viewType: Int) {

        val type = mGroupTypeList[groupPosition]
        (groupViewHolder as? AbstractContactDataAdapter.GroupViewHolder)?.bind(type)
    }

    override fun onBindChildViewHolder(childViewHolder: AbstractContactDataAdapter.BaseChildViewHolder, groupPosition: Int, childPosition: Int, viewType: Int) {
        // Records positions first so the holder's delete and add click handlers act on the row as
        // currently bound.
        childViewHolder.bind(groupPosition, childPosition)
        when (viewType) {
            CHILD_VIEW_TYPE__BASIC_INFO_ITEM -> {
                val basicInfoField = basicInfoList[childPosition]
                (childViewHolder as? AbstractContactDataAdapter.BasicInfoChildViewHolder)?.bind(basicInfoField)
            }
            CHILD_VIEW_TYPE__MAIL_ITEM -> bindMailViewHolder(childViewHolder, childPosition)
            CHILD_VIEW_TYPE__PHONE_ITEM -> bindPhoneViewHolder(childViewHolder, childPosition)
            // The add row's label depends on which group it ends.
            CHILD_VIEW_TYPE__ADD_ITEM -> {
                val type = mGroupTypeList[groupPosition]
                (childViewHolder as? AbstractContactDataAdapter.AddItemViewHolder)?.bind(type)
            }
        }
    }

    /**
     * Returning false blocks tap toggling; with every group starting expanded, all groups stay
     * open.
     */
    override fun onCheckCanExpandOrCollapseGroup(groupViewHolder: AbstractContactDataAdapter.BaseGroupViewHolder, groupPosition: Int, x: Int, y: Int, expand: Boolean): Boolean {
        return false
    }

    override fun getInitialGroupExpandedState(groupPosition: Int): Boolean = true

    /**
     * The subclass appends an empty entry to the group's list. The new row appears at the add
     * row's old flat position, and the add row moves down one. Out-of-range groups, including -1
     * from an unbound holder, are ignored.
     */
    private fun onAddEmptyItem(adapterPosition: Int, groupPosition: Int) {
        if (groupPosition in 0 until mGroupTypeList.size) {
            addEmptyItem(mGroupTypeList[groupPosition])
            notifyItemInserted(adapterPosition)
        }
    }

    /**
     * Basic rows cannot be deleted; negative positions from never-bound holders fail the range
     * check.
     */
    fun onDeleteItem(groupPosition: Int, childPosition: Int) {
        if (groupPosition in 0 until mGroupTypeList.size) {
            val type = mGroupTypeList[groupPosition]
            when (type) {
                AbstractContactDataAdapter.ContactInfoGroupType.Mail -> removeMail(childPosition)
                AbstractContactDataAdapter.ContactInfoGroupType.Phone -> removePhone(childPosition)
                else -> {}
            }
        }
    }

    /**
     * Index checks drop clicks on stale or add-row positions. A full refresh follows so every
     * later row is rebound with its shifted child position.
     */
    private fun removeMail(childPosition: Int) {
        if (childPosition >= 0 && childPosition < mailItemList.size) {
            mailItemList.removeAt(childPosition)
            subjectAllDataEmpty.onNext(isAllDataEmpty())
            notifyDataSetChanged()
        }
    }

    private fun removePhone(childPosition: Int) {
        if (childPosition >= 0 && childPosition < phoneItemList.size) {
            phoneItemList.removeAt(childPosition)
            subjectAllDataEmpty.onNext(isAllDataEmpty())
            notifyDataSetChanged()
        }
    }

    /**
     * True only when all eight basic values are null or empty and every mail and phone entry has
     * empty data. Entries that exist but are blank still count as empty.
     */
    internal fun isAllDataEmpty(): Boolean {

        // Basic Info
        return listOf(mNameDetail.givenName,mNameDetail.middleName,mNameDetail.familyName,mFullName,mNickName,mCompany,mDepartment,mJobTitle).none {
            !it.isNullOrEmpty()
        }

        // Mail
        && mailItemList.none { it.data.isNotEmpty()}

        // Phone
        && phoneItemList.none{it.data.isNotEmpty()}
    }

    /**
     * Replays the latest value to new subscribers and suppresses repeats, so typing that keeps the
     * same emptiness emits only once.
     */
    val observableAllDataEmpty: Observable<Boolean>
        get() = subjectAllDataEmpty.distinctUntilChanged()


    abstract fun generateContact(): IfContactForEdit
    /**
     * Must add the entry to mailItemList or phoneItemList so the insert notified by onAddEmptyItem
     * matches the new child count.
     */
    protected abstract fun addEmptyItem(groupType: ContactInfoGroupType)
    protected abstract fun generateSimpleContact(emailAddress: EmailAddress, isEditable: Boolean): IfContactForEdit
    protected abstract fun generateContactDataViewHolder(itemViewBinding: ItemContactDataItemBinding): AbstractContactDataAdapter.BaseContactDataViewHolder
    protected abstract fun bindMailViewHolder(childViewHolder: AbstractContactDataAdapter.BaseChildViewHolder, childPosition: Int)
    protected abstract fun bindPhoneViewHolder(childViewHolder: AbstractContactDataAdapter.BaseChildViewHolder, childPosition: Int)

    open inner class BaseGroupViewHolder(itemView: View) : AbstractExpandableItemViewHolder(itemView)

    inner class BasicInfoGroupViewHolder(itemView: View) : BaseGroupViewHolder(itemView)

    inner class GroupViewHolder(private val itemViewBinding: ItemContactSectionBinding) : BaseGroupViewHolder(itemViewBinding.root) {

        private val tvTitle: TextView
            get() = itemViewBinding.tvSectionTitle

        fun bind(groupType: AbstractContactDataAdapter.ContactInfoGroupType) {
            tvTitle.setText(groupType.resDesId)
        }
    }

    /**
     * Positions are -1 until first bound; the click handlers pass them on, and the range checks
     * above ignore -1.
     */
    open inner class BaseChildViewHolder(itemView: View) : AbstractExpandableItemViewHolder(itemView) {
        protected var mBoundChildPosition = -1
        protected var mBoundGroupPosition = -1

        fun bind(groupPosition: Int, childPosition: Int) {
            mBoundGroupPosition = groupPosition
            mBoundChildPosition = childPosition
        }
    }

    /**
     * The click uses the holder's current flat adapter position for the insert notification and
     * the bound group position to choose the list.
     */
    inner class AddItemViewHolder(private val itemViewBinding: ItemContactAddItemBinding) : BaseChildViewHolder(itemViewBinding.root) {

        private val tvAddTitle: TextView
            get() = itemViewBinding.tvAddTitle

        private val layoutAddItem: View
            get() = itemViewBinding.layoutAddItem

        init {
            layoutAddItem.setOnClickListener {
                onAddEmptyItem(bindingAdapterPosition, mBoundGroupPosition)
            }
        }

        /**
         * Basic has no add label (0), though no add row is ever created for it.
         */
        fun bind(groupType: AbstractContactDataAdapter.ContactInfoGroupType) {
            if (0 != groupType.resIdAddItem)
                tvAddTitle.setText(groupType.resIdAddItem)
        }
    }

    /**
     * Listeners are attached once per holder, so subclasses get clicks and edits through the
     * abstract entry methods and must use the bound positions to find their item.
     */
    abstract inner class BaseContactDataViewHolder(private val itemViewBinding: ItemContactDataItemBinding) : BaseChildViewHolder(itemViewBinding.root) {

        protected val context: Context = itemView.context

        protected val ivDelete: View
            get() = itemViewBinding.ivDelete

        protected val tvType: TextView
            get() = itemViewBinding.contactItemType

        protected val etData: EditText
            get() = itemViewBinding.contactItemData

        init {

            ivDelete.setOnClickListener { entryDeleteItem() }

            tvType.setOnClickListener { entryChooseType() }

            etData.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Lets the subclass store the new text, then recomputes emptiness over all data.
                override fun afterTextChanged(s: Editable?) {
                    entryChangeField(s)
                    subjectAllDataEmpty.onNext(isAllDataEmpty())
                }
            })
        }

        private fun entryDeleteItem() {
            onDeleteItem(mBoundGroupPosition, mBoundChildPosition)
        }

        protected abstract fun entryChooseType()

        protected abstract fun entryChangeField(charSequence: CharSequence?)
    }

    inner class BasicInfoChildViewHolder(private val itemViewBinding: ItemContactBasicInfoBinding) : BaseChildViewHolder(itemViewBinding.root) {
        /**
         * Field this recycled holder currently edits; the watcher uses it to route typed text.
         */
        private var mBoundType: AbstractContactDataAdapter.ContactBasicInfoField? = null

        private val editTextContactField: SyEditText
            get() = itemViewBinding.etContactField

        init {

            editTextContactField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    entryChangeContactFile(s)
                    subjectAllDataEmpty.onNext(isAllDataEmpty())
                }
            })

        }

        /**
         * A null Editable is stored as an empty string. While mBoundType is still null, nothing is
         * written.
         */
        internal fun entryChangeContactFile(s: CharSequence?) {
            val data = s?.toString() ?: ""

            when (mBoundType) {
                AbstractContactDataAdapter.ContactBasicInfoField.GivenName -> mNameDetail.givenName = data
                AbstractContactDataAdapter.ContactBasicInfoField.MiddleName -> mNameDetail.middleName = data
                AbstractContactDataAdapter.ContactBasicInfoField.FamilyName -> mNameDetail.familyName = data
                AbstractContactDataAdapter.ContactBasicInfoField.FullName -> mFullName = data
                AbstractContactDataAdapter.ContactBasicInfoField.NickName -> mNickName = data
                AbstractContactDataAdapter.ContactBasicInfoField.Company -> mCompany = data
                AbstractContactDataAdapter.ContactBasicInfoField.Department -> mDepartment = data
                AbstractContactDataAdapter.ContactBasicInfoField.JobTitle -> mJobTitle = data
                else -> {}
            }
        }

        /**
         * mBoundType is set before setText, because setText fires the watcher. The watcher then
         * writes the bound value back into this field rather than the one the recycled holder
         * showed before.
         */
        fun bind(infoField: AbstractContactDataAdapter.ContactBasicInfoField) {
            mBoundType = infoField

            val enable = mBrowseMode.isForEditing
            val data = when (infoField) {
                AbstractContactDataAdapter.ContactBasicInfoField.GivenName -> mNameDetail.givenName
                AbstractContactDataAdapter.ContactBasicInfoField.MiddleName -> mNameDetail.middleName
                AbstractContactDataAdapter.ContactBasicInfoField.FamilyName -> mNameDetail.familyName
                AbstractContactDataAdapter.ContactBasicInfoField.FullName -> mFullName
                AbstractContactDataAdapter.ContactBasicInfoField.NickName -> mNickName
                AbstractContactDataAdapter.ContactBasicInfoField.Company -> mCompany
                AbstractContactDataAdapter.ContactBasicInfoField.Department -> mDepartment
                AbstractContactDataAdapter.ContactBasicInfoField.JobTitle -> mJobTitle
            }
            // Editing mode enables input and the clear button; browsing shows values read-only.
            editTextContactField.setHint(infoField.desResId)
            editTextContactField.setText(data)
            editTextContactField.setShowClearButton(enable)
            editTextContactField.isEnabled = enable
        }

    }

    /**
     * The view types that getGroupItemViewType and getChildItemViewType return.
     */
    companion object {
        /**
         * Group and child view types are separate numbering spaces, so the same number in each
         * does not clash.
         */
        private val GROUP_VIEW_TYPE__NONE = 0
        private val GROUP_VIEW_TYPE__SECTION = 1

        private val CHILD_VIEW_TYPE__BASIC_INFO_ITEM = 0
        private val CHILD_VIEW_TYPE__MAIL_ITEM = 1
        private val CHILD_VIEW_TYPE__PHONE_ITEM = 2
        private val CHILD_VIEW_TYPE__ADD_ITEM = 3
    }


}
