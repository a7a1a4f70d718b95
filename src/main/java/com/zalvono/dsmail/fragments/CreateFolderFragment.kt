/*
 * A base dialog for creating or editing a named item that sits under a parent item. When the view
 * is created, it sets up the toolbar and views from editModeInfo. Each text edit writes the name
 * back into editModeInfo and re-checks whether Done is enabled. Done first rejects names with
 * invalid characters, then calls onDoneCreate or onDoneEdit. Subclasses supply the views,
 * editModeInfo, invalidCharacters and the create, edit, delete and parent-choosing actions.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.zalvono.dsmail.R
import com.zalvono.dsmail.util.alert.AlertUtil

/**
 * The three parameters are string resource IDs: the toolbar title for create mode, the title for
 * edit mode, and the message of the delete confirmation.
 */
abstract class CreateFolderFragment(
    private val resTitleCreate: Int,
    private val resTitleEdit: Int,
    private val resDeleteWarning: Int
) : BaseDialogFragment() {

    /**
     * Represent editing information of an item
     *
     * @property name Name of the item.
     * @property parentId ID of the parent item of the current item.
     */
    protected abstract class EditItemInfo(var name: String) : Cloneable {
        abstract val parentId: Int

        /**
         * Made public so callers can copy an info; Object.clone on a Cloneable gives a shallow
         * field copy.
         */
        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any {
            return super.clone()
        }

        /**
         * A name that is empty or only whitespace is invalid, so "   " fails.
         */
        val isValidName: Boolean
            get() = !name.isBlank()
    }

    protected abstract class AbsEditModeInfo<EditItemInfoType : EditItemInfo>(
        val isForCreate: Boolean,
        val originalId: Int, // ID of the item to be edited
        val originalEditItemInfo: EditItemInfoType,
        val currentEditItemInfo: EditItemInfoType
    ) {
        val isForEdit: Boolean
            get() = !isForCreate

        /**
         * Trimmed, so " Work " is shown and checked for invalid characters as "Work".
         */
        val currentItemName: String
            get() = currentEditItemInfo.name.trim()

        val currentParentId: Int
            get() = currentEditItemInfo.parentId

        fun updateItemName(name: String) {
            currentEditItemInfo.name = name
        }

        /**
         * @return String for displaying the parent item name of the current item.
         */
        abstract fun getCurrentParentDisplayName(context: Context?): String

        /**
         * Compares the untrimmed names, so adding only a trailing space still counts as a change.
         */
        val isNameChanged: Boolean
            get() = currentEditItemInfo.name != originalEditItemInfo.name

        val isParentChanged: Boolean
            get() = currentEditItemInfo.parentId != originalEditItemInfo.parentId

        val isValidEditInfo: Boolean
            get() {
                // Infos equal by equals mean nothing was changed, so Done stays disabled until
                // something differs and the name is not blank.
                if (originalEditItemInfo == currentEditItemInfo) return false
                if (!currentEditItemInfo.isValidName) return false
                return true
            }
    }

    protected abstract val toolbar: Toolbar

    protected abstract val btnCancel: View
    protected abstract val btnDone: View

    /**
     * Star-projected, since this class only reads through the shared base members.
     */
    protected abstract val editModeInfo: AbsEditModeInfo<*>

    /**
     * Subclasses open a parent chooser starting at parentId; IDs in filteredOutIdList are the ones
     * to leave out.
     */
    protected abstract fun showChoosingParent(
        parentId: Int,
        filteredOutIdList: List<Int>
    )

    protected abstract fun onDoneEdit()
    protected abstract fun onDoneCreate()
    protected abstract fun onDelete()

    protected abstract val invalidCharacters: List<Char>

    protected abstract val editTextItemName: EditText
    protected abstract val layoutChooseParent: View
    protected abstract val textViewChosenParentName: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar()
        initViews()
    }

    private fun initToolbar() {
        toolbar.setNavigationOnClickListener { dismiss() }
        toolbar.setTitle(if (editModeInfo.isForCreate) resTitleCreate else resTitleEdit)
        // The toolbar is not the activity's action bar, so the options-menu callbacks are driven
        // here by hand.
        ensureMenu()
    }

    private fun ensureMenu() {
        val menu = toolbar.menu
        val inflater = MenuInflater(activity)

        // Inflating must come before preparing, so that the delete item exists when its visibility
        // is set.
        onCreateOptionsMenu(menu, inflater)
        onPrepareOptionsMenu(menu)

        toolbar.setOnMenuItemClickListener { item ->
            onOptionsItemSelected(item)
        }
    }

    private fun initViews() {
        btnCancel.setOnClickListener { onCancel() }
        btnDone.setOnClickListener { onDone() }
        layoutChooseParent.setOnClickListener { onChooseParent() }
        editTextItemName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                onNameChanged(s)
            }
        })

        // The text watcher is already attached, so this setText also runs onNameChanged and stores
        // the trimmed name as the current name.
        editTextItemName.setText(editModeInfo.currentItemName)
        // Puts the cursor at the end of the prefilled name.
        editTextItemName.setSelection(editTextItemName.length())
        textViewChosenParentName.text = editModeInfo.getCurrentParentDisplayName(context)

        updateDone()
    }

    private fun onChooseParent() {
        // In edit mode the item's own ID is excluded, so it cannot be picked as its own parent.
        val excludedIdList = if (editModeInfo.isForCreate) listOf() else listOf(editModeInfo.originalId)
        showChoosingParent(editModeInfo.currentParentId, excludedIdList)
    }

    private fun onNameChanged(s: CharSequence?) {
        // Null text leaves the stored name and the Done state as they were.
        editModeInfo.updateItemName(s?.toString() ?: return)
        updateDone()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.create_folder, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Delete is offered only when editing an existing item.
        menu.findItem(R.id.action_delete).setVisible(editModeInfo.isForEdit)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_delete) {
            triggerToDelete()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    protected fun updateDone() {
        btnDone.isEnabled = editModeInfo.isValidEditInfo
    }

    private fun onCancel() {
        dismiss()
    }

    private fun onDone() {
        // Collects each invalid character found in the trimmed name: with invalidCharacters ['/',
        // ':'] and name "a/b", the list is ['/'].
        val invalidCharacterList = editModeInfo.currentItemName.let { itemName ->
            invalidCharacters.filter { itemName.contains(it) }
        }
        if (invalidCharacterList.isNotEmpty()) {
            // The dialog lists the offending characters separated by spaces, and Done proceeds no
            // further.
            showInvalidCharacterDialog(invalidCharacterList.toCollection(ArrayList()))
            return
        }

        if (editModeInfo.isForCreate) {
            onDoneCreate()
        } else {
            onDoneEdit()
        }
    }

    private fun showInvalidCharacterDialog(invalidCharacterList: ArrayList<Char>) {
        // Does nothing if the fragment is not attached to an activity.
        activity ?: return
        val msg = getString(
            R.string.error_name_contain_invalid_character,
            TextUtils.join(" ", invalidCharacterList)
        )
        AlertUtil.provideBuilder(activity!!)
            .setTitle(R.string.error)
            .setMessage(msg)
            .setPositiveButton(R.string.str_ok, null)
            .show()
    }

    /**
     * onDelete runs only after the user confirms with OK; Cancel just closes the alert.
     */
    private fun triggerToDelete() {
        activity ?: return
        AlertUtil.provideBuilder(activity!!)
            .setTitle(R.string.action_delete)
            .setMessage(resDeleteWarning)
            .setPositiveButton(R.string.str_ok) { di, _ ->
                onDelete()
                di.dismiss()
            }
            .setNegativeButton(R.string.str_cancel, null)
            .show()
    }
}
