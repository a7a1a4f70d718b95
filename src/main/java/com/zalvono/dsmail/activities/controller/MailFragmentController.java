/*
 * Drives mail-screen navigation on one FragmentManager: opening a data source's thread list, a
 * thread pager, search, contact screens or a full message. Subclasses decide which container gets
 * the thread list and the pager through openDataSource and openThreadFragment, while this class
 * clears the back stack and links the two fragments together. The only state besides the manager
 * is one pending subscription that passes a thread list to a newly opened pager; release disposes
 * it. Most transactions are skipped once the manager's state is saved, and the fragment is still
 * built before that check.
 */
package com.zalvono.dsmail.activities.controller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.fragments.BaseThreadListFragment;
import com.zalvono.dsmail.fragments.ContactListFragment;
import com.zalvono.dsmail.fragments.ContactProfileFragment;
import com.zalvono.dsmail.fragments.IfMailFragment;
import com.zalvono.dsmail.fragments.MultipleMessagePagerFragment;
import com.zalvono.dsmail.fragments.SearchFragment;
import com.zalvono.dsmail.fragments.SingleMessageViewFragment;
import com.zalvono.dsmail.fragments.ThreadListPageFragment;
import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.contact.data.SimpleContact;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.newmail.NavigationMailInfo;
import com.zalvono.dsmail.model.firebase.FireBaseEvent;
import com.zalvono.dsmail.util.LogUtil;
import com.zalvono.dsmail.widget.recyclerview.ScrollInfo;

import io.reactivex.disposables.Disposable;

public abstract class MailFragmentController {

    private static final String LOG_TAG = "FragmentController";

    /**
     * Tags given to fragments on replace, so isAtPrimary and isAtSecondary can find them again
     * with findFragmentByTag.
     */
    protected static final String FRAGMENT_TAG_THREAD_LIST = "thread_list";
    protected static final String FRAGMENT_TAG_MESSAGE_LIST = "message_list";
    protected static final String FRAGMENT_TAG_SINGLE_MESSAGE = "single_message";
    protected static final String FRAGMENT_TAG_CONTACT_PROFILE = "contact_profile";
    protected static final String FRAGMENT_TAG_CONTACT_LIST = "contact_list";
    protected static final String FRAGMENT_TAG_MESSAGE = "message";

    /**
     * One-shot subscription from onOpenNavigationMailInfo; each new navigation disposes the
     * previous one before replacing it.
     */
    private Disposable mDisposableThreadList;

    protected FragmentManager mFragmentManager;

    /**
     * Package-private, so only classes in this package can construct a subclass.
     */
    MailFragmentController(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * True when no addToBackStack transaction (search, contact screens, single-column thread) is
     * still on the stack.
     */
    public boolean isAtRootLevel() {
        return mFragmentManager.getBackStackEntryCount() == 0;
    }

    /**
     * Whichever fragment currently sits in the container, or null if it is empty.
     */
    private Fragment getPrimaryFragment() {
        return mFragmentManager.findFragmentById(R.id.container_primary);
    }

    private Fragment getSecondaryFragment() {
        return mFragmentManager.findFragmentById(R.id.container_secondary);
    }

    /**
     * Compares by identity, so if no fragment carries the tag and the primary container is empty,
     * both sides are null and the result is true.
     */
    public boolean isAtPrimary(String tag) {
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        LogUtil.logMessage("check isAtPrimary: fragment = " + fragment + ", primary fragment = " + getPrimaryFragment());
        return fragment == getPrimaryFragment();
    }

    public boolean isAtSecondary(String tag) {
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        LogUtil.logMessage("check isAtSecondary: fragment = " + fragment + ", secondary fragment = " + getSecondaryFragment());
        return fragment == getSecondaryFragment();
    }

    /**
     * Only IfMailFragment instances are refreshed; any other fragment, or none, is ignored.
     */
    public void invalidatePrimaryTitle() {
        Fragment fragment = getPrimaryFragment();
        if (fragment instanceof IfMailFragment) {
            ((IfMailFragment) fragment).invalidateTitle();
        }
    }

    public void invalidateSecondaryTitle() {
        Fragment fragment = getSecondaryFragment();
        if (fragment instanceof IfMailFragment) {
            ((IfMailFragment) fragment).invalidateTitle();
        }
    }

    /**
     * Clears the stack, opens the data source aimed at the target thread, builds the pager for the
     * target message, links the list's scrolling to the pager's leave events, and for non-calendar
     * mail passes the first thread list to the pager. cachedInfo chooses which data source and
     * thread id the info returns.
     */
    public void onOpenNavigationMailInfo(NavigationMailInfo navigationMailInfo, String targetTo, boolean cachedInfo) {
        SynoLog.i(LOG_TAG, "onOpenNavigationMailInfo");
        DataSourceInfo dataSourceInfo = navigationMailInfo.getDataSourceInfo(cachedInfo);
        long threadId = navigationMailInfo.getThreadId(cachedInfo);
        long messageId = navigationMailInfo.getMessageId();
        boolean isCalendarEvent = navigationMailInfo.isCalendarSourceMail();
        // The count is read once and one pop is queued per entry; with 2 entries, two pops are
        // queued before the new fragments are committed.
        int count = mFragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            mFragmentManager.popBackStack();
        }
        ThreadListPageFragment threadListPageFragment = openDataSource(dataSourceInfo, targetTo, threadId);
        MultipleMessagePagerFragment msgPagerFragment = MultipleMessagePagerFragment.newInstanceForNavigationMailInfo(
                threadId, messageId, dataSourceInfo, isCalendarEvent);
        // The list fragment follows the LiveData the pager emits on leave, so closing the pager
        // can scroll the list.
        threadListPageFragment.subscribeScrollTo(openThreadFragment(msgPagerFragment));
        // Calendar-sourced mail gets no thread-list handoff.
        if (!isCalendarEvent) {
            // Dropping the earlier subscription keeps an older pager from receiving this
            // navigation's list.
            if (mDisposableThreadList != null) {
                mDisposableThreadList.dispose();
            }
            // take(1L) completes after the first emission, so the pager is updated once.
            mDisposableThreadList = threadListPageFragment.getObservableThreadListWithTarget()
                    .take(1L)
                    .subscribe(msgPagerFragment::updateThreadListForNavigateTargetMail);
        }
    }

    public void onOpenDataSource(DataSourceInfo info, String targetTo) {
        SynoLog.i(LOG_TAG, "onOpenDataSource");
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving the new thread list
        // at root level.
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        openDataSource(info, targetTo);
    }

    /**
     * The returned LiveData is the pager's leave stream, which the caller can observe for a scroll
     * target.
     */
    public LiveData<ScrollInfo> onOpenThreadPager(MultipleMessagePagerFragment.MultipleMessagePagerInfo pagerInfo) {
        SynoLog.i(LOG_TAG, "onOpenThreadPager");
        return openThreadFragment(MultipleMessagePagerFragment.newInstance(pagerInfo));
    }

    /**
     * Shown through the fragment's own show call under the single-message tag instead of being
     * placed in a container here.
     */
    public void onLoadFullContent(long messageId, DataSourceInfo dataSourceInfo, boolean nextMessageAvailable) {
        SingleMessageViewFragment.newInstance(messageId, dataSourceInfo, nextMessageAvailable).show(mFragmentManager, FRAGMENT_TAG_SINGLE_MESSAGE);
    }

    public abstract void onLeaveThread();

    /**
     * A target thread id of 0 is what this passes when no thread should be targeted.
     */
    protected void openDataSource(DataSourceInfo info, String targetTo) {
        openDataSource(info, targetTo, 0L);
    }

    /**
     * The implementations shown return the new list fragment even when state is saved and nothing
     * is committed, so callers can still subscribe to it.
     */
    protected abstract ThreadListPageFragment openDataSource(DataSourceInfo info, String targetTo, long targetThreadId);

    protected abstract LiveData<ScrollInfo> openThreadFragment(MultipleMessagePagerFragment pagerFragment);

    /**
     * Replaces the primary container under the thread-list tag and pushes "open_search", so back
     * returns to the previous primary fragment.
     */
    public void openSearchFragment() {
        Fragment searchFragment = SearchFragment.newInstance();

        // it is transparent to user if state is already saved, so we just not update view instead of throwing exception
        if (mFragmentManager.isStateSaved()) return;

        mFragmentManager.beginTransaction()
                .replace(R.id.container_primary, searchFragment, FRAGMENT_TAG_THREAD_LIST)
                .addToBackStack("open_search")
                .commit();
    }

    /**
     * The entry point's firebase value is passed to the profile fragment as its source.
     */
    public void openContactProfileFragment(SimpleContact contact, FireBaseEvent.ContactProfileEntry from) {
        Fragment profileFragment = ContactProfileFragment.newInstance(contact, from.getFirebaseValue());

        // it is transparent to user if state is already saved, so we just not update view instead of throwing exception
        if (mFragmentManager.isStateSaved()) return;

        mFragmentManager.beginTransaction()
                .replace(R.id.container_primary, profileFragment, FRAGMENT_TAG_CONTACT_PROFILE)
                .addToBackStack("open_contact_profile")
                .commit();
    }

    public void openContactListFragment(String source) {
        Fragment profileFragment = ContactListFragment.newInstance(source);

        // it is transparent to user if state is already saved, so we just not update view instead of throwing exception
        if (mFragmentManager.isStateSaved()) return;

        mFragmentManager.beginTransaction()
                .replace(R.id.container_primary, profileFragment, FRAGMENT_TAG_CONTACT_LIST)
                .addToBackStack("open_contact_list")
                .commit();
    }

    /**
     * Does nothing unless the primary container holds a BaseThreadListFragment.
     */
    public void scrollThreadListToTopIfPossible() {
        Fragment fragment = getPrimaryFragment();
        if (fragment instanceof BaseThreadListFragment) {
            ((BaseThreadListFragment) fragment).scrollToTop();
        }
    }

    /**
     * Nulls the field after disposing, so a second call does nothing.
     */
    public void release() {
        if (mDisposableThreadList != null) {
            mDisposableThreadList.dispose();
            mDisposableThreadList = null;
        }
    }

}
