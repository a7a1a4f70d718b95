package com.zalvono.dsmail.activities.controller;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.fragments.MultipleMessagePagerFragment;
import com.zalvono.dsmail.fragments.ThreadListPageFragment;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.widget.recyclerview.ScrollInfo;

/**
 * Shows the thread list and the opened thread in the primary container.
 */

public class MailSingleColumnFragmentController extends MailFragmentController {

    public MailSingleColumnFragmentController(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Replaces the primary container with no back-stack entry, so the list stays the root screen.
     */
    @Override
    protected ThreadListPageFragment openDataSource(DataSourceInfo info, String targetTo, long targetThreadId) {
        ThreadListPageFragment threadListPageFragment = ThreadListPageFragment.newInstance(info, targetTo, targetThreadId);

        // it is transparent to user if state is already saved, so we just not update view instead of throwing exception
        if (mFragmentManager.isStateSaved()) return threadListPageFragment;

        mFragmentManager.beginTransaction()
                .replace(R.id.container_primary, threadListPageFragment, FRAGMENT_TAG_THREAD_LIST)
                .commit();
        // The fragment is returned even when no transaction was committed, so callers may
        // subscribe to one that is never shown.
        return threadListPageFragment;
    }

    /**
     * The pager takes the primary container and is pushed as "open_thread", the entry
     * onLeaveThread pops.
     */
    @Override
    protected LiveData<ScrollInfo> openThreadFragment(MultipleMessagePagerFragment pagerFragment) {

        // it is transparent to user if state is already saved, so we just not update view instead of throwing exception
        if (mFragmentManager.isStateSaved()) return pagerFragment.getLiveDataOnLeave();

        mFragmentManager.beginTransaction()
                .replace(R.id.container_primary, pagerFragment, FRAGMENT_TAG_MESSAGE_LIST)
                .addToBackStack("open_thread")
                .commit();
        return pagerFragment.getLiveDataOnLeave();
    }

    @Override
    public void onLeaveThread() {

        // it is transparent to user if state is already saved, so we just not update view instead of throwing exception
        if (mFragmentManager.isStateSaved()) return;

        // The inclusive pop removes "open_thread" and every entry above it, returning to the list.
        mFragmentManager.popBackStack("open_thread", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

}
