package com.zalvono.dsmail.activities.controller;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.fragments.EmptyMessageFragment;
import com.zalvono.dsmail.fragments.MultipleMessagePagerFragment;
import com.zalvono.dsmail.fragments.ThreadListPageFragment;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.widget.recyclerview.ScrollInfo;

/**
 * Shows the thread list in the primary container and the opened thread in the secondary one.
 */

public class MailTwoColumnsFragmentController extends MailFragmentController {
    public MailTwoColumnsFragmentController(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Both containers change in one commit, the list in primary and an empty placeholder in
     * secondary, with no back-stack entry.
     */
    @Override
    protected ThreadListPageFragment openDataSource(DataSourceInfo info, String targetTo, long targetThreadId) {
        ThreadListPageFragment threadListPageFragment = ThreadListPageFragment.newInstance(info, targetTo, targetThreadId);
        EmptyMessageFragment emptyMessageFragment = EmptyMessageFragment.newInstance();

        // it is transparent to user if state is already saved, so we just not update view instead of throwing exception
        if (mFragmentManager.isStateSaved()) return threadListPageFragment;

        mFragmentManager.beginTransaction()
                .replace(R.id.container_primary, threadListPageFragment, FRAGMENT_TAG_THREAD_LIST)
                .replace(R.id.container_secondary, emptyMessageFragment, FRAGMENT_TAG_MESSAGE)
                .commit();
        return threadListPageFragment;
    }

    /**
     * Only the secondary container changes and nothing is pushed, so back does not close the
     * thread in this layout.
     */
    @Override
    protected LiveData<ScrollInfo> openThreadFragment(MultipleMessagePagerFragment pagerFragment) {

        // it is transparent to user if state is already saved, so we just not update view instead of throwing exception
        if (mFragmentManager.isStateSaved()) return pagerFragment.getLiveDataOnLeave();

        mFragmentManager.beginTransaction()
                .replace(R.id.container_secondary, pagerFragment, FRAGMENT_TAG_MESSAGE_LIST)
                .commit();
        return pagerFragment.getLiveDataOnLeave();
    }

    @Override
    public void onLeaveThread() {

        // it is transparent to user if state is already saved, so we just not update view instead of throwing exception
        if (mFragmentManager.isStateSaved()) return;

        // This layout pushes no "open_thread" entry itself; the placeholder replace below is what
        // clears the secondary container.
        mFragmentManager.popBackStack("open_thread", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        EmptyMessageFragment emptyMessageFragment = EmptyMessageFragment.newInstance();
        // Unlike the placeholder set in openDataSource, this one gets no tag.
        mFragmentManager.beginTransaction()
                .replace(R.id.container_secondary, emptyMessageFragment)
                .commit();
    }

}
