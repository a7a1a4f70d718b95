/*
 * Shows a contact list in a RecyclerView with an empty-state row, optional sticky headers, and a
 * left swipe that reveals a star or unstar action. Callers submit lists through updateItem or
 * updateItemAndHeadStatus, and the DiffUtil callback decides which rows to rebind. getItemViewType
 * picks the row holder, and getHeaderId groups rows under the sticky headers. The attached
 * recyclerView, the isWithStickyHeader flag and the lifecycle scope are shared state. The flag
 * also controls the star indicator and how far a row can swipe, and the scope stays null until an
 * ON_START event reaches onStateChanged.
 */
package com.zalvono.dsmail.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.Event.ON_START
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ItemContactDisplayBinding
import com.zalvono.dsmail.databinding.ItemContactDisplayStickyHeaderBinding
import com.zalvono.dsmail.databinding.ItemContactEmptyBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.contact.data.ContactListItemModel
import com.zalvono.dsmail.model.contact.data.ContactListItemModel.ContactItemModelType.EMPTY_CONTACTS
import com.zalvono.dsmail.model.contact.data.ContactListItemModel.ContactItemModelType.EMPTY_CONTACTS_FILTERED
import com.zalvono.dsmail.model.contact.data.ContactListItemModel.ContactItemModelType.STARRED
import com.zalvono.dsmail.model.contact.data.SimpleContact
import com.zalvono.dsmail.providers.contact.ContactAvatarUtils
import com.zalvono.dsmail.widget.swipe.IfActionColor
import com.zalvono.dsmail.widget.swipe.SwipeActionInfo
import com.zalvono.sylib.advrecyclerview.swipeable.action.SynoSwipeResultActionDefault
import com.zalvono.sylib.advrecyclerview.swipeable.action.SynoSwipeResultActionMoveToSwipedDirection
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import org.apache.commons.lang3.builder.EqualsBuilder

/**
 * Click and star-toggle events go to itemClickListener, and swipe results come from the
 * SwipeableItemAdapter callbacks below.
 */
class ContactListAdapter(
    private val itemClickListener: OnItemClickListener
) : ListAdapter<ContactListItemModel, RecyclerView.ViewHolder>(ITEM_CALLBACK),
    StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>,
    SwipeableItemAdapter<RecyclerView.ViewHolder>,
    LifecycleEventObserver {

    companion object {
        //For item view type
        private const val ITEM_VIEW_TYPE_EMPTY_INDICATOR = 0
        private const val ITEM_VIEW_TYPE_CONTACT_MODEL = 1

        /**
         * Header id for items without a sticky header
         */
        private const val HEADER_ID_INVISIBLE = -1L
        private const val HEADER_ID_STARRED = 0L


        /**
         * Items are matched by full equality, but their contents are compared only on displayName
         * and isStarred, so other fields never count as a content change.
         */
        private val ITEM_CALLBACK = object : DiffUtil.ItemCallback<ContactListItemModel>() {
            override fun areItemsTheSame(
                oldListItem: ContactListItemModel,
                newListItem: ContactListItemModel
            ) = oldListItem == newListItem

            override fun areContentsTheSame(
                oldListItem: ContactListItemModel,
                newListItem: ContactListItemModel
            ): Boolean = EqualsBuilder().run {
                append(oldListItem.displayName, newListItem.displayName)
                append(oldListItem.isStarred, newListItem.isStarred)
                isEquals
            }
        }
    }

    private var recyclerView : RecyclerView? = null
    private var scope: LifecycleCoroutineScope? = null
    /**
     * Null means the header mode has not been set yet, so the first showStickyHeader call always
     * applies, whether it passes true or false.
     */
    private var isWithStickyHeader: Boolean? = null

    /**
     * The decoration uses this adapter as its source of header ids and header views.
     */
    private val stickyHeaderDecorator = StickyRecyclerHeadersDecoration(this)

    init {
        // Stable ids come from getItemId, which hashes the item at each position.
        setHasStableIds(true)
    }

    override fun getItemViewType(position: Int): Int {
        // Both empty-state model types share one view type, and any other type is treated as a
        // contact row.
        return when (getItem(position).modelType) {
            EMPTY_CONTACTS, EMPTY_CONTACTS_FILTERED -> ITEM_VIEW_TYPE_EMPTY_INDICATOR
            else -> ITEM_VIEW_TYPE_CONTACT_MODEL
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView;
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        // Resetting the flag makes the next showStickyHeader call apply its decoration change
        // again after a later attach.
        isWithStickyHeader = null
    }

    fun updateItem(itemList : List<ContactListItemModel>, commitCallback: Runnable? = null) {
        submitList(itemList, commitCallback)
    }

    /**
     * @param stickyHeader
     *    true to show alphabet sticky header
     *    false to hide it
     */
    fun updateItemAndHeadStatus(
        itemList : List<ContactListItemModel>,
        stickyHeader: Boolean,
        commitCallback: Runnable? = null
    ) {
        // The header decoration changes at once, but the list is submitted later from the view's
        // message queue; while detached, recyclerView is null, so nothing is submitted and
        // commitCallback never runs.
        showStickyHeader(stickyHeader)
        recyclerView?.post {
            updateItem(itemList, commitCallback)
        }

    }

    private fun showStickyHeader(setStickyHeader: Boolean) {
        // Acting only on a change keeps the decoration from being added twice or removed when it
        // is absent.
        if (setStickyHeader != isWithStickyHeader) {
            if (setStickyHeader) {
                recyclerView?.addItemDecoration(stickyHeaderDecorator)
            } else {
                recyclerView?.removeItemDecoration(stickyHeaderDecorator)
            }
            isWithStickyHeader = setStickyHeader
        }
    }

    fun invalidateHeaderIfNeeded() {
        // Headers are only invalidated while the decoration is in use.
        if (isWithStickyHeader == true) {
            stickyHeaderDecorator.invalidateHeaders()
        }
    }

    internal fun getItemIfExist(position: Int): ContactListItemModel? {
        // getOrNull returns null for positions outside the list, such as the -1 a holder reports
        // when it has no adapter position.
        return currentList.getOrNull(position)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
       when (event) {
           // Only ON_START is handled: it stores the owner's lifecycleScope for avatar loading,
           // and all other events are ignored.
           ON_START -> source.lifecycleScope.let { scope = it }
           else -> {}
       }
    }

    //region SwipeableItemAdapter
    override fun onSwipeItemStarted(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Rebinding the row when a swipe starts refreshes its content before it slides.
        notifyItemChanged(position)
    }

    override fun onSwipeItem(viewHolder: RecyclerView.ViewHolder, position: Int, result: Int): SwipeResultAction {
        // Either swipe direction keeps the row slid open, while a cancelled or unknown result uses
        // the default action.
        return when (result) {
            SwipeableItemConstants.RESULT_CANCELED -> SynoSwipeResultActionDefault()
            SwipeableItemConstants.RESULT_SWIPED_RIGHT,
            SwipeableItemConstants.RESULT_SWIPED_LEFT ->
                SynoSwipeResultActionMoveToSwipedDirection()
            else -> SynoSwipeResultActionDefault()
        }
    }
    //endregion

    //region StickyRecyclerHeadersAdapter
    override fun getItemId(position: Int): Long {
        // A position past the end, for example 3 in a three-item list, gets NO_ID instead of
        // throwing.
        return if (currentList.isNotEmpty() && currentList.size > position)
            getItem(position).hashCode().toLong()
        else
            RecyclerView.NO_ID
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than the contact type gets the empty-state holder.
        return if (viewType == ITEM_VIEW_TYPE_CONTACT_MODEL) {
            ContactViewHolder(ItemContactDisplayBinding.inflate(inflater, parent, false))
        } else {
            EmptyItemViewHolder(ItemContactEmptyBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        // Holders are dispatched by class, so a holder of any other class is left unbound.
        when (holder) {
            is ContactViewHolder -> {
                val itemHolder = holder
                itemHolder.bindData(item!!)
            }
            is EmptyItemViewHolder ->
            {
                val emptyIndicatorHolder = holder
                emptyIndicatorHolder.bindData(item.modelType)
            }
        }
    }

    override fun getHeaderId(position: Int): Long {
        val item = getItem(position)

        // Empty rows get no header, and all starred rows share id 0. Other rows use the header's
        // character code, so 'A' gives 65, and rows with a null header get no header.
        return when (item.modelType) {
            EMPTY_CONTACTS, EMPTY_CONTACTS_FILTERED -> HEADER_ID_INVISIBLE
            STARRED -> HEADER_ID_STARRED
            else -> item.header?.code?.toLong() ?: HEADER_ID_INVISIBLE
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val viewBinding = ItemContactDisplayStickyHeaderBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return HeadViewHolder(viewBinding)
    }

    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        // The decoration may pass a null holder or one of another class, and both are ignored.
        if (viewHolder !is HeadViewHolder) {
            return
        }

        val item = getItem(position)
        val headHolder = viewHolder as HeadViewHolder
        headHolder.viewBinding.run {
            val context = root.context
            when (item.modelType) {
                // Starred rows show a fixed string resource as their header. Other rows show their
                // header text, and a null header leaves the view's old text in place.
                STARRED -> {
                    val starred = context.getString(R.string.contact_header_starred)
                    headHolder.bindData(starred)
                }
                else -> item.header?.toString()?.let(headHolder::bindData)
            }
        }
    }
    //endregion

    override fun onGetSwipeReactionType(
        viewHolder: RecyclerView.ViewHolder,
        position: Int,
        x: Int,
        y: Int): Int {
        // Every row reports only a left swipe; the distance it can travel is set by
        // getMaxLeftSwipeAmount.
        return SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT
    }

    override fun onSetSwipeBackground(viewHolder: RecyclerView.ViewHolder, position: Int, type: Int) {
    }

    inner class ContactViewHolder(
        val viewBinding: ItemContactDisplayBinding,
    ) : AbstractSwipeableItemViewHolder(viewBinding.root) {

        init {
            // Tapping the revealed action asks to flip the starred state by passing the inverse of
            // isStarred, then slides the row shut.
            viewBinding.contactSwipeBehind.setOnClickListener {
                // When the holder has no valid position, no callback fires, but the row is still
                // closed.
                getItemIfExist(bindingAdapterPosition)?.let {
                    itemClickListener.onItemSwipeActionStarred(it.contact, !it.isStarred)
                }
                closeSwipe()
            }

            // A tap on the front of the row reports the contact and also closes any open swipe.
            viewBinding.contactFront.setOnClickListener {
                getItemIfExist(bindingAdapterPosition)?.let {
                    itemClickListener.onItemClick(it.contact)
                }
                closeSwipe()
            }
        }

        fun bindData(itemModel: ContactListItemModel) {
            // The scope is null until ON_START has been seen.
            ContactAvatarUtils.showContactAvatar(scope, viewBinding.nameIcon, itemModel)

            viewBinding.contactFullName.text = itemModel.displayName
            viewBinding.contactMail.text = itemModel.displayMail
            // The star indicator appears only when sticky headers are on and the contact is
            // starred.
            viewBinding.starIndicator.setVisibleOrGone(isWithStickyHeader == true && itemModel.isStarred)

            // The action label is the opposite of the current state: starred contacts offer
            // unstar.
            val actionResId =
                if (itemModel.isStarred) R.string.action_unstar else R.string.action_star
            viewBinding.contactSwipeBehind.setAction(
                SwipeActionInfo(
                    actionResId,
                    R.drawable.bt_star_white,
                    object : IfActionColor {
                        override val colorResId: Int = R.color.swipe_action_contact_star
                        override val extraIconTint: Int = 0
                    },
                    viewBinding
                )
            )
        }

        override fun getSwipeableContainerView(): View {
            return viewBinding.contactFront
        }

        override fun getMaxLeftSwipeAmount(): Float {
            return when {
                // Swiping is off unless sticky headers are on. Otherwise the limit is the swipe
                // range as a fraction of the front width, so a range of 120 on a width of 1080
                // gives about 0.111. A width of 0, as before layout, gives 0 so nothing is divided
                // by zero.
                isWithStickyHeader != true -> 0f
                else -> viewBinding.contactFront.width.takeIf { it != 0 }
                    ?.let { getMinSwipeRange() * 1f / it }
                    ?: 0f
            }
        }

        private fun getMinSwipeRange(): Int {
            // This is how far the right edge of the middle spacer behind the row lies past the
            // front view's width.
            return viewBinding.contactSwipeBehind.spaceMiddle.right - viewBinding.contactFront.width
        }

        internal fun closeSwipe() {
            // The slide amount is set to zero first, so the rebind redraws the row in its closed
            // position.
            setSwipeItemHorizontalSlideAmount(0f)
            notifyItemChanged(bindingAdapterPosition)
        }
    }

    inner class EmptyItemViewHolder(
        val viewBinding: ItemContactEmptyBinding) :
        RecyclerView.ViewHolder(viewBinding.root) {

        /**
         * A filtered empty list says that no contacts were found; any other type says that there
         * are no contacts.
         */
        fun bindData(modelType: ContactListItemModel.ContactItemModelType) {
            viewBinding.description.let {
                when (modelType) {
                    EMPTY_CONTACTS_FILTERED -> R.string.contacts_not_found
                    else -> R.string.no_contacts
                }.let(it::setText)
            }
        }
    }

    inner class HeadViewHolder(
        val viewBinding: ItemContactDisplayStickyHeaderBinding
    ) : RecyclerView.ViewHolder(viewBinding.root) {

        fun bindData(title: String) {
            viewBinding.contactHeaderTitle.text = title
        }
    }

    /**
     * Implemented by the screen that owns the list, which receives both row taps and star toggles.
     */
    interface OnItemClickListener {
        fun onItemClick(contact: SimpleContact)
        fun onItemSwipeActionStarred(contact: SimpleContact, starred: Boolean)
    }
}
