/*
 * Opens one settings or management screen picked by the string extra "fragment_type", and closes
 * itself when that screen goes away. onCreate reads the extra only on first creation and passes it
 * to showFragment, which shows the matching fragment through showWithCheck under a fixed tag. A
 * lifecycle callback registered on the support fragment manager checks each detached fragment's
 * tag against those same tags, and on a match finishes the activity with no transition animation.
 * Unknown or missing extras get an untagged EmptyFragment, which this callback never matches.
 */
package com.zalvono.dsmail.activities

import android.os.Bundle
import android.view.Window
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zalvono.dsmail.ext.getRootView
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.fragments.ChooseLabelFragment
import com.zalvono.dsmail.fragments.ChooseMailboxFragment
import com.zalvono.dsmail.fragments.ChooseNotificationSourceFragment
import com.zalvono.dsmail.fragments.EmptyFragment
import com.zalvono.dsmail.fragments.ManageAutoReplyFragment
import com.zalvono.dsmail.fragments.ManageQuickTemplateFragment
import com.zalvono.dsmail.fragments.ManageSignatureFragment
import com.zalvono.dsmail.fragments.ManageSwipeActionFragment
import com.zalvono.dsmail.fragments.PersonalizeToolbarDialogFragment
import com.zalvono.dsmail.fragments.ShareAnalyticFragment
import com.zalvono.dsmail.util.MailInsetsHelper

class DisplayFragmentActivity : BaseActivity() {
    /**
     * Finishes the activity when a fragment it showed detaches, matched by tag.
     * overridePendingTransition(0, 0) suppresses the exit animation. A fragment with a null or
     * other tag, such as the fallback EmptyFragment, leaves the activity open.
     */
    private val mFragmentLifecycleCallbacks: FragmentManager.FragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            when (f.tag) {
                // Every tag passed to showWithCheck in showFragment must appear here, or closing
                // that screen leaves a blank activity behind.
                FRAGMENT_NAME__MANAGE_MAILBOX,
                FRAGMENT_NAME__PERSONALIZE_TOOLBAR,
                FRAGMENT_NAME__MANAGE_SWIPE_OPTIONS,
                FRAGMENT_NAME__SHARE_ANALYTIC,
                FRAGMENT_NAME__MANAGE_LABEL,
                FRAGMENT_NAME__MANAGE_QUICK_TEMPLATES,
                FRAGMENT_NAME__MANAGE_AUTO_REPLY,
                FRAGMENT_NAME__MANAGE_SIGNATURE-> {
                    finish()
                    overridePendingTransition(0, 0)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the shown fragment itself, so showing it
        // again here would add a second copy.
        if (savedInstanceState == null) {
            showFragment(intent.getStringExtra(EXTRA_FRAGMENT_TYPE))
        }
        // The false argument limits the callback to fragments held directly by this manager, not
        // their child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(mFragmentLifecycleCallbacks, false)
        with(MailInsetsHelper) { getRootView().applyDefaultMailWindowInsets() }
    }

    /**
     * Maps the extra to a fragment and tag and returns straight away. For example, "label" shows
     * ChooseLabelFragment tagged "manage_label". A null or unrecognised value matches no branch
     * and falls through to the EmptyFragment replace.
     */
    private fun showFragment(fragmentType: String?) {
        val fragmentManager = supportFragmentManager
        when (fragmentType) {
            EXTRA_FRAGMENT_TYPE__NOTIFICATION_NEW_MAIL -> {
                // The notification source chooser reuses the mailbox tag, so its detach also
                // finishes the activity.
                ChooseNotificationSourceFragment.newInstance().showWithCheck(fragmentManager, FRAGMENT_NAME__MANAGE_MAILBOX)
                return
            }
            EXTRA_FRAGMENT_TYPE__MAILBOX -> {
                ChooseMailboxFragment.newInstanceForManagement().showWithCheck(fragmentManager, FRAGMENT_NAME__MANAGE_MAILBOX)
                return
            }
            EXTRA_FRAGMENT_TYPE__LABEL -> {
                ChooseLabelFragment.newInstanceForManagement().showWithCheck(fragmentManager, FRAGMENT_NAME__MANAGE_LABEL)
                return
            }
            EXTRA_FRAGMENT_TYPE__QUICK_TEMPLATE -> {
                ManageQuickTemplateFragment.newInstance().showWithCheck(fragmentManager, FRAGMENT_NAME__MANAGE_QUICK_TEMPLATES)
                return
            }
            EXTRA_FRAGMENT_TYPE__AUTO_REPLY -> {
                ManageAutoReplyFragment().showWithCheck(fragmentManager, FRAGMENT_NAME__MANAGE_AUTO_REPLY)
                return
            }
            EXTRA_FRAGMENT_TYPE__SWIPE_OPTION -> {
                ManageSwipeActionFragment.newInstance().showWithCheck(fragmentManager, FRAGMENT_NAME__MANAGE_SWIPE_OPTIONS)
                return
            }
            EXTRA_FRAGMENT_TYPE__SIGNATURE -> {
                ManageSignatureFragment.newInstance().showWithCheck(fragmentManager, FRAGMENT_NAME__MANAGE_SIGNATURE)
                return
            }
            EXTRA_FRAGMENT_TYPE__PERSONALIZE_TOOLBAR -> {
                PersonalizeToolbarDialogFragment.newInstance().showWithCheck(fragmentManager, FRAGMENT_NAME__PERSONALIZE_TOOLBAR)
                return
            }
            EXTRA_FRAGMENT_TYPE__SHARE_ANALYTIC ->{
                ShareAnalyticFragment.newInstance().showWithCheck(fragmentManager, FRAGMENT_NAME__SHARE_ANALYTIC)
                return
            }
        }
        // fallback, just set content to an empty fragment
        supportFragmentManager.beginTransaction().replace(android.R.id.content, EmptyFragment.newInstance()).commit()
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so the callback cannot finish an activity that is
        // already being torn down.
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(mFragmentLifecycleCallbacks)
        super.onDestroy()
    }

    companion object {
        /**
         * Intent extra key; its string value selects the branch in showFragment.
         */
        private const val EXTRA_FRAGMENT_TYPE = "fragment_type"
        private const val EXTRA_FRAGMENT_TYPE__MAILBOX = "mailbox"
        private const val EXTRA_FRAGMENT_TYPE__LABEL = "label"
        private const val EXTRA_FRAGMENT_TYPE__AUTO_REPLY = "auto_reply"
        private const val EXTRA_FRAGMENT_TYPE__QUICK_TEMPLATE = "quick_template"
        private const val EXTRA_FRAGMENT_TYPE__SWIPE_OPTION = "swipe_options"
        private const val EXTRA_FRAGMENT_TYPE__NOTIFICATION_NEW_MAIL = "new_mail_notification"
        private const val EXTRA_FRAGMENT_TYPE__SIGNATURE = "signature"
        private const val EXTRA_FRAGMENT_TYPE__PERSONALIZE_TOOLBAR = "personalize_toolbar"
        private const val EXTRA_FRAGMENT_TYPE__SHARE_ANALYTIC = "share_analytics"
        /**
         * These tags link showFragment to onFragmentDetached, and a new screen needs its tag in
         * both places.
         */
        private const val FRAGMENT_NAME__MANAGE_MAILBOX = "manage_mailbox"
        private const val FRAGMENT_NAME__PERSONALIZE_TOOLBAR = "manage_personalize_toolbar"
        private const val FRAGMENT_NAME__SHARE_ANALYTIC = "manage_share_analytics"
        private const val FRAGMENT_NAME__MANAGE_LABEL = "manage_label"
        private const val FRAGMENT_NAME__MANAGE_QUICK_TEMPLATES = "manage_quick_templates"
        private const val FRAGMENT_NAME__MANAGE_AUTO_REPLY = "manage_auto_reply"
        private const val FRAGMENT_NAME__MANAGE_SWIPE_OPTIONS = "manage_swipe_options"
        private const val FRAGMENT_NAME__MANAGE_SIGNATURE = "manage_signature"
    }
}
