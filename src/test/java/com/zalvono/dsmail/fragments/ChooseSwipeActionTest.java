/*
 * Robolectric tests of two swipe-action pieces. The first test shows the chooser dialog inside an
 * Asker fragment hosted by a launched DisplayFragmentActivity. It reads every list row's title and
 * check mark, then taps one row and checks that the Asker received the answer and that the dialog
 * is gone. The second test inflates a thread row and rebinds its SwipeActionLayout with no
 * right-hand actions. The private helpers scroll rows into view, idle the paused main looper and
 * resolve string resources.
 */
package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.DisplayFragmentActivity;
import com.zalvono.dsmail.widget.swipe.SwipeActionCategory;
import com.zalvono.dsmail.widget.swipe.SwipeActionLayout;
import com.zalvono.dsmail.widget.swipe.SwipeActionLayoutHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The swipe action chooser. No screen of the app opens it (the swipe settings pick from their own
 * list), so it is shown here directly, under a screen that takes its answer as its Callbacks.
 */
@RunWith(StartApp.Runner.class)
public class ChooseSwipeActionTest {
    private static final String TAG = "choose_swipe_action_right_first";

    /** The screen that asked: it keeps what the chooser answers. */
    public static class Asker extends Fragment implements ChooseSwipeActionFragment.Callbacks {
        /**
         * Both fields stay null until the chooser calls back, so the assertions after the tap show
         * whether the callback ran.
         */
        String answeredTag;
        SwipeActionCategory answer;

        @Override
        public void onChooseAction(String tag, SwipeActionCategory category) {
            answeredTag = tag;
            answer = category;
        }
    }

    @Test
    public void theCurrentActionIsCheckedAndATappedActionGoesBackToTheAskerAndCloses() throws Exception {
        FragmentActivity activity = (FragmentActivity) StartApp.launch(
                new Intent(RuntimeEnvironment.getApplication(), DisplayFragmentActivity.class));
        Asker asker = new Asker();
        // commitNow attaches the asker at once, so its child fragment manager can host the dialog
        // on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(asker, "asker").commitNow();
        ChooseSwipeActionFragment.Companion.newInstance(SwipeActionCategory.Delete).show(asker.getChildFragmentManager(), TAG);
        // show commits asynchronously, so the looper must run before findFragmentByTag can return
        // the chooser and requireView can succeed.
        idle();

        ChooseSwipeActionFragment chooser = (ChooseSwipeActionFragment) asker.getChildFragmentManager().findFragmentByTag(TAG);
        RecyclerView list = chooser.requireView().findViewById(R.id.rv_swipe_actions);
        List<String> titles = new ArrayList<>();
        List<String> checked = new ArrayList<>();
        // Each row is scrolled to first because findViewHolderForAdapterPosition only finds bound
        // rows, and an off-screen row would give null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            String title = ((TextView) row.findViewById(R.id.tv_item_title)).getText().toString();
            titles.add(title);
            if (row.findViewById(R.id.iv_check).getVisibility() == View.VISIBLE) {
                checked.add(title);
            }
        }
        assertEquals(List.of(text(R.string.action_archive), text(R.string.action_delete), text(R.string.action_toggle_read),
                text(R.string.action_move), text(R.string.action_label), text(R.string.action_toggle_spam)), titles);
        // Exactly one row carries a visible check, the Delete passed to newInstance.
        assertEquals(List.of(text(R.string.action_delete)), checked);

        // Move sits at index 3 in the expected order, and the tap goes to that row's itemView.
        row(list, titles.indexOf(text(R.string.action_move))).performClick();
        idle();
        assertEquals(TAG, asker.answeredTag);
        assertEquals(SwipeActionCategory.Move, asker.answer);
        // The dismissal only takes effect after the looper runs, so this check must follow the
        // idle.
        assertNull("the chooser closes", asker.getChildFragmentManager().findFragmentByTag(TAG));
    }

    /** A thread row's swipe actions, swiped left short of applying, then bound to a thread with nothing on the right (as a local draft's row can be). */
    @Test
    public void aRowSwipedLeftTakesActionsWithNoneOnTheRight() throws Exception {
        FragmentActivity activity = (FragmentActivity) StartApp.launch(
                new Intent(RuntimeEnvironment.getApplication(), DisplayFragmentActivity.class));
        SwipeActionLayout actions = LayoutInflater.from(activity).inflate(R.layout.item_thread, null).findViewById(R.id.swipe_action_layout);
        // The first binding has actions on both sides, Delete on the left and Archive on the
        // right.
        actions.setActions(List.of(SwipeActionCategory.Delete.convertToSwipeActionInfo()), List.of(SwipeActionCategory.Archive.convertToSwipeActionInfo()));
        actions.resetButtonVisibility(SwipeActionLayoutHelper.Direction.Left);

        // A rebind with an empty right list must hide the right button even after the left-swipe
        // reset, while the left one stays visible.
        actions.setActions(List.of(SwipeActionCategory.Delete.convertToSwipeActionInfo()), List.of());
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(actions.findViewById(R.id.left_action_first).getVisibility(),
                actions.findViewById(R.id.right_action_first).getVisibility()));
    }

    /** The row at the position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling only posts layout work; the idle runs it so the holder for this position gets
        // bound.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void idle() {
        // idleFor advances the main looper's clock by one second and runs every task due in that
        // span, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
