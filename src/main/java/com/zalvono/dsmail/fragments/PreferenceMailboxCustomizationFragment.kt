/*
 * Builds the mailbox customization screen from XML and wires up a priority mailbox switch, a
 * conversation mode switch and a preview line list. Each switch is removed when
 * MailPlusServerInfoManager reports that the server does not support it. Otherwise its listener
 * sets the checked state itself and returns false, so the framework never stores the raw value and
 * callbacks can undo the change.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.widget.Toast
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.preference.PreferenceHelper
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.util.ConversationModeUtil
import com.zalvono.dsmail.util.LogUtil

class PreferenceMailboxCustomizationFragment : BasePreferenceFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_mailbox_customization)
        setupEnablePriorityMailbox()
        setupConversationMode()
        setupPreviewLines()
    }

    private fun setupEnablePriorityMailbox() {
        // Without a user component or a manager, the method stops before any listener is attached,
        // and the switch keeps the framework's default handling.
        val userComponent = App.getInstance().userComponent ?: return
        val priorityMailboxManager = userComponent.priorityMailboxManager() ?: return

        val pref = findPreference<Preference>("enable_priority_mailbox")
        if (pref == null) {
            return
        } else if (!MailPlusServerInfoManager.isSupportPriorityMailbox) {
            pref.parent?.removePreference(pref)
            return
        }
        pref.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _: Preference, newValue: Any? ->
                activity?.apply {
                    // The switch is flipped at once. On enabling, the fetch request gets a lambda
                    // that unchecks it again. On disabling, the stored list is emptied and a toast
                    // is shown.
                    if (newValue is Boolean && pref is TwoStatePreference) {
                        pref.isChecked = newValue
                        if (newValue) {
                            priorityMailboxManager.requestToFetchPriorityMailbox(this) { pref.isChecked = false }
                        } else {
                            priorityMailboxManager.updatePriorityMailboxList(emptyList())
                            Toast.makeText(this, R.string.priority_mailbox_disabled, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
                // Returning false stops the framework from storing newValue itself, so the state
                // changes only through the isChecked writes above. Nothing changes if the fragment
                // has no activity.
                false
            }
    }

    private fun setupConversationMode() {
        val pref = findPreference<Preference>("use_conversation_mode") ?: return

        if (!MailPlusServerInfoManager.isSupportSingleMessageMode) {
            pref.parent?.removePreference(pref)
            return
        }
        pref.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _: Preference, newValue: Any? ->
                    activity?.run {
                        if (newValue is Boolean && pref is TwoStatePreference) {
                            // The new mode is applied before the switch happens. The lambda handed
                            // to switchModeFromSetting restores the opposite value, on both the
                            // checkbox and PushRecordHelper.
                            checkConversationMode(pref, newValue)
                            ConversationModeUtil.switchModeFromSetting(this, newValue) { checkConversationMode(pref, !newValue) }
                        }
                    }
                    false
                }
    }

    /**
     * Keeps the visible switch and the push record's conversation mode in step on every path.
     */
    private fun checkConversationMode(conversationPref: TwoStatePreference, check: Boolean) {
        conversationPref.isChecked = check
        PushRecordHelper.setConversationMode(isConversationMode = check)
    }

    private fun setupPreviewLines() {
        val previewLines = ArrayList<Int>()
        val previewLineValues: Array<String> =
            resources.getStringArray(R.array.preview_line_values)
        // Entries that do not parse as integers are logged and skipped, so the values "1", "x",
        // "3" give a list of only 1 and 3.
        for (previewLine in previewLineValues) {
            try {
                previewLines.add(previewLine.toInt())
            } catch (e: NumberFormatException) {
                LogUtil.e(LOG_TAG, "error when setupPreviewLines: ", e)
            }
        }
        // Both arrays are sized to the parsed count, so skipped entries leave no null slots, and
        // index i of names labels index i of values.
        val names: Array<CharSequence?> = arrayOfNulls(previewLines.size)
        val values: Array<CharSequence?> = arrayOfNulls(previewLines.size)
        for (i in previewLines.indices) {
            val previewLine = previewLines[i]
            names[i] =
                resources.getString(R.string.num_of_lines, previewLine)
            values[i] = previewLine.toString()
        }
        findPreference<Preference>("preview_lines")
            ?.run { this as? ListPreference }
            ?.run {
                entries = names
                entryValues = values
                onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { preference: Preference, newValue: Any? ->
                        val listPreference = preference as? ListPreference
                            ?: return@OnPreferenceChangeListener false
                        val previewLine = newValue as? String
                            ?: return@OnPreferenceChangeListener false
                        PreferenceHelper.setupDefaultMessage(listPreference, previewLine)
                        true
                    }
                // The stored value is passed once at setup, and it may be null if nothing has been
                // chosen yet.
                val previewLine = value
                PreferenceHelper.setupDefaultMessage(this, previewLine)
            }
    }

    override fun getTitleResId(): Int {
        return R.string.mailbox_customization
    }

    companion object {
        private val LOG_TAG = PreferenceMailboxCustomizationFragment::class.java.simpleName
    }
}
