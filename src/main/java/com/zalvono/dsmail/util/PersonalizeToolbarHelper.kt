/*
 * Builds a thread toolbar whose button order the user can personalize. A stored order of Item
 * values, kept as names via toStringList and toItemList, is completed by getCompleteItemList,
 * which removes repeats, appends missing values and keeps DIVIDER at index 3 or earlier.
 * inflatePersonalizedMenu expands each Item into its menu ids from allMenuItemMap: entries before
 * the divider become always-shown icons, and the rest follow, along with ids no Item owns.
 * isMenuItemInMore answers the same before-or-after question for one id.
 */
package com.zalvono.dsmail.util

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.zalvono.dsmail.R
import org.greenrobot.eventbus.EventBus

object PersonalizeToolbarHelper {
    /**
     * An EventBus built from the builder rather than EventBus.getDefault(), so only subscribers
     * registered on this instance receive events posted to it.
     */
    @JvmField
    val eventBus: EventBus = EventBus.builder().build()
    /**
     * Highest index DIVIDER may hold in the completed list, so at most three Items precede it.
     */
    const val TOOLBAR_MAX_ITEMS = 3

    /**
     * associateBy yields a LinkedHashMap keyed by menu id that keeps this order; ids no Item
     * claims, here the collapse and theme entries with icon 0, are appended in this order after
     * the divider.
     */
    val allMenuItemMap = listOf(
        ThreadMenuItem(R.id.menu_item_archive, R.string.action_archive, R.drawable.bt_archive),
        ThreadMenuItem(R.id.menu_item_remove_current_label, R.string.action_remove_current_label, R.drawable.tool_tag_clear),
        ThreadMenuItem(R.id.menu_item_label, R.string.action_label, R.drawable.bt_tag),
        ThreadMenuItem(R.id.menu_item_delete, R.string.action_delete, R.drawable.bt_del),
        ThreadMenuItem(R.id.menu_item_delete_forever, R.string.action_delete_forever, R.drawable.bt_del),
        ThreadMenuItem(R.id.menu_item_discard_draft, R.string.action_discard_draft, R.drawable.bt_del),
        ThreadMenuItem(R.id.menu_item_unread, R.string.action_unread, R.drawable.bt_unread),
        ThreadMenuItem(R.id.menu_item_read, R.string.action_read, R.drawable.bt_read),
        ThreadMenuItem(R.id.menu_item_move_to_mailbox, R.string.action_move, R.drawable.bt_move),
        ThreadMenuItem(R.id.menu_item_spam, R.string.action_spam, R.drawable.bt_junk),
        ThreadMenuItem(R.id.menu_item_not_spam, R.string.action_not_spam, R.drawable.bt_unspam),
        ThreadMenuItem(R.id.menu_item_create_date_event, R.string.action_add_to_calendar, R.drawable.bt_add_to_calendar),
        ThreadMenuItem(R.id.menu_item_collapse_all, R.string.collapse_all, 0),
        ThreadMenuItem(R.id.menu_item_toggle_dark_theme, R.string.view_in_light_theme, 0),
    ).associateBy { item -> item.id }

    /**
     * itemIds lists every menu id one slot stands for, so DELETE places delete, delete-forever and
     * discard-draft together; DIVIDER owns no ids and marks the icon/overflow split.
     */
    enum class Item(val isAction: Boolean, val iconRes: Int, val titleRes: Int, val itemIds: Set<Int>) {
        ARCHIVE(true, R.drawable.bt_archive, R.string.action_archive, hashSetOf(R.id.menu_item_archive)),
        LABEL(true, R.drawable.bt_tag, R.string.action_label, hashSetOf(R.id.menu_item_label)),

        DELETE(true, R.drawable.bt_del, R.string.action_delete,
            hashSetOf(R.id.menu_item_delete, R.id.menu_item_delete_forever, R.id.menu_item_discard_draft)),

        DIVIDER(false, 0, 0, hashSetOf()),

        UNREAD(true, R.drawable.bt_unread, R.string.action_unread, hashSetOf(R.id.menu_item_unread, R.id.menu_item_read)),
        UNLABEL(true, R.drawable.tool_tag_clear, R.string.action_remove_current_label, hashSetOf(R.id.menu_item_remove_current_label)),
        MOVE(true, R.drawable.bt_move, R.string.action_move, hashSetOf(R.id.menu_item_move_to_mailbox)),
        SPAM(true, R.drawable.bt_junk, R.string.action_spam, hashSetOf(R.id.menu_item_spam, R.id.menu_item_not_spam)),
        CALENDAR_EVENT(true, R.drawable.bt_add_to_calendar, R.string.action_add_to_calendar, hashSetOf(R.id.menu_item_create_date_event)),
    }

    @JvmStatic
    fun isMenuItemInMore(menuItemId: Int, orderList: List<Item>): Boolean {
        // Turns true once DIVIDER is passed, so the answer is its value when the owning Item is
        // reached; ids owned by no Item return false.
        var shownInMailDetailMoreMenu = false
        for (item in getCompleteItemList(orderList)) {
            if (item == Item.DIVIDER) {
                shownInMailDetailMoreMenu = true
            } else if (menuItemId in item.itemIds) {
                return shownInMailDetailMoreMenu
            }
        }
        return false
    }

    @JvmStatic
    fun getCompleteItemList(itemsInOrder: List<Item>? = null): ArrayList<Item> {
        // Drops repeats, appends every absent Item in enum order, then clamps DIVIDER, so exactly
        // one DIVIDER is always present. Example: [UNREAD, MOVE, SPAM, CALENDAR_EVENT, ARCHIVE]
        // gains LABEL, DELETE, DIVIDER, UNLABEL, putting DIVIDER at 7; it moves to 3, giving
        // UNREAD, MOVE, SPAM, DIVIDER, CALENDAR_EVENT, ARCHIVE, LABEL, DELETE, UNLABEL.
        return ArrayList(
            itemsInOrder?.distinct() ?: emptyList<Item>()).also { itemsList ->
            itemsList.addAll(Item.values().toList() - itemsList)
        }.also { itemsList ->
            // If DIVIDER position > 3, forcefully move to 3 index.
            val dividerIndex = itemsList.indexOf(Item.DIVIDER)
            if (dividerIndex > TOOLBAR_MAX_ITEMS) {
                itemsList.moveSwap(dividerIndex, TOOLBAR_MAX_ITEMS)
            }
        }
    }

    @JvmStatic
    fun inflatePersonalizedMenu(toolbar: Toolbar, orderList: List<Item>) {
        val leftOverMenuItemMap = allMenuItemMap.toMutableMap()
        val completeItemList = getCompleteItemList(orderList)

        val allMenuItemList = ArrayList<ThreadMenuItem?>().also { menuItemList ->
            completeItemList.forEach { item ->
                if (item == Item.DIVIDER) {
                    // null marks the divider's place; the second pass turns icons off there.
                    menuItemList.add(null)
                } else {
                    item.itemIds.forEach { id ->
                        leftOverMenuItemMap[id]?.let { menuItem ->
                            menuItemList.add(menuItem)
                            // Removing the id keeps it from being added twice and leaves only
                            // unclaimed ids for the tail.
                            leftOverMenuItemMap.remove(id)
                        }
                    }
                }
            }

        }.also { menuItemList ->
            menuItemList.addAll(leftOverMenuItemMap.values)
        }

        // Items before the divider are shown as icons in the toolbar, the rest go to the overflow menu
        var showIcon = true
        allMenuItemList.forEachIndexed { index, threadMenuItem ->
            if (threadMenuItem == null) {
                showIcon = false
            } else {
                // The list index becomes the menu order, so the null still uses one value: with
                // the default order, archive, label, delete, delete-forever and discard-draft get
                // 0 to 4, the divider 5, unread 6.
                toolbar.menu.add(Menu.NONE, threadMenuItem.id, index, threadMenuItem.title).also { menuItem ->
                    if (showIcon) {
                        menuItem.icon = ContextCompat.getDrawable(toolbar.context, threadMenuItem.icon)
                        menuItem.iconTintList = ContextCompat.getColorStateList(toolbar.context, R.color.white)
                        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    }
                }
            }
        }
    }

    data class ThreadMenuItem(val id: Int, val title: Int, val icon: Int)
}

/**
 * Removes the element and reinserts it at toIndex, shifting those between by one; it does not
 * exchange two elements.
 */
fun ArrayList<PersonalizeToolbarHelper.Item>.moveSwap(fromIndex: Int, toIndex: Int) {
    removeAt(fromIndex).also { item ->
        add(toIndex, item)
    }
}

fun List<PersonalizeToolbarHelper.Item>.toStringList(): List<String> {
    return map { it.name }
}

/**
 * Names that are not Item values make valueOf throw; the exception is swallowed and mapNotNull
 * drops them, while repeats remain until getCompleteItemList removes them.
 */
fun List<String>.toItemList(): List<PersonalizeToolbarHelper.Item> {
    return mapNotNull {
        var item: PersonalizeToolbarHelper.Item? = null
        try {
            item = PersonalizeToolbarHelper.Item.valueOf(it)
        } catch (ignore: Exception) {
        }
        item
    }
}
