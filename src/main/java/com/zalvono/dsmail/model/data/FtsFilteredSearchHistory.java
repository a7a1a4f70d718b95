/*
 * Keeps a stored search history and a display list derived from it that depends on whether
 * full-text search (FTS) is on. update() rebuilds mConditions from mSearchHistory. With FTS on,
 * the list is a plain copy. With FTS off, each entry is a clone with its keyword cleared; entries
 * left with no criterion are dropped and equal entries are merged. addSearchCondition() writes to
 * both lists and then saves through SearchUtils. Only updateIsWithFts() notifies the registered
 * listeners.
 */
package com.zalvono.dsmail.model.data;

import android.content.Context;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.zalvono.dsmail.providers.util.SearchUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FtsFilteredSearchHistory {

    /**
     * Called after updateIsWithFts() has already rebuilt the display list, so a listener can read
     * the new conditions right away.
     */
    public interface EventListener {
        void onFtsChanged();
    }

    /**
     * Upper bound on mConditions, applied only in addSearchCondition(); update() does not trim.
     */
    private static final int MAX_HISTORY_SIZE = 20;

    private boolean mIsWithFts;
    private Context mContext;

    /**
     * Holds the conditions with their keywords intact, whatever the FTS setting, so turning FTS
     * back on can show them again.
     */
    private SearchHistory mSearchHistory;
    /**
     * Derived view of mSearchHistory; each rebuild replaces it with a new list rather than editing
     * it in place.
     */
    private List<SearchCondition> mConditions = new ArrayList<>();
    private Collection<EventListener> mEventListeners = new ArrayList<>();

    public FtsFilteredSearchHistory(Context context, boolean isWithFts) {
        mContext = context;
        mIsWithFts = isWithFts;
        mSearchHistory = new SearchHistory();
        update();
    }

    public void registerEventListener(EventListener eventListener) {
        mEventListeners.add(eventListener);
    }

    public void unregisterEventListener(EventListener eventListener) {
        mEventListeners.remove(eventListener);
    }

    private void notifyOnFtsChanged() {
        for (EventListener eventListener : mEventListeners) {
            eventListener.onFtsChanged();
        }
    }

    /**
     * A null result from the query falls back to an empty history. The display list is rebuilt,
     * but listeners are not told.
     */
    public void loadSearchHistory() {
        SearchHistory history = SearchUtils.querySearchHistory(mContext);
        if (history != null) {
            mSearchHistory = history;
        } else {
            mSearchHistory = new SearchHistory();
        }
        update();
    }

    /**
     * update() must run before the notify, or listeners would read the list built for the previous
     * setting.
     */
    public void updateIsWithFts(boolean isWithFts) {
        mIsWithFts = isWithFts;
        update();
        notifyOnFtsChanged();
    }

    /**
     * Example with FTS off: stored [{kw a, inbox}, {kw b, inbox}, {kw c only}] become [inbox,
     * inbox, empty] after clearing, then [inbox, inbox] after filtering, then [inbox] after
     * de-duplication. A null condition list gives an empty display list.
     */
    private void update() {
        List<SearchCondition> oldConditionList = mSearchHistory.getConditions();
        if (oldConditionList != null) {
            if (mIsWithFts) {
                mConditions = new ArrayList<>(oldConditionList);
            } else {
                // Collections2.transform returns a lazy view, and clone() is applied to each
                // element as the filter and loop below read it. Cloning keeps the entries in
                // mSearchHistory unchanged.
                Collection<SearchCondition> clearedKeywordList = Collections2.transform(
                        oldConditionList,
                        new Function<SearchCondition, SearchCondition>() {
                            @Override
                            public SearchCondition apply(SearchCondition input) {
                                SearchCondition condition = null;
                                try {
                                    condition = input.clone();
                                    condition.clearKeyword();
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }
                                return condition;
                            }
                        }
                );


                // Drops conditions for which isWithAnyCriterion() is false after the keyword has
                // been cleared.
                Collection<SearchCondition> filteredList = Collections2.filter(clearedKeywordList, new Predicate<SearchCondition>() {
                    @Override
                    public boolean apply(SearchCondition input) {
                        return input.isWithAnyCriterion();
                    }
                });

                // Removes duplicates by SearchCondition.equals, keeping the first and most recent
                // occurrence and the original order.
                mConditions = new ArrayList<>();
                for (SearchCondition condition : filteredList) {
                    if (!mConditions.contains(condition)) {
                        mConditions.add(condition);
                    }
                }
            }
        } else {
            mConditions = new ArrayList<>();
        }
    }

    /**
     * The history always gets a clone with its keyword. The display list gets a clone, stripped of
     * its keyword when FTS is off, moved to the front, and the list is then capped and saved.
     */
    public void addSearchCondition(SearchCondition searchCondition) {
        try {
            // If cloning fails here, the history is left without the new entry, but the display
            // list is still updated.
            mSearchHistory.addSearchCondition(searchCondition.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        SearchCondition clone;
        try {
            clone = searchCondition.clone();
            if (!mIsWithFts) {
                clone.clearKeyword();
            }
        } catch (CloneNotSupportedException e) {
            // fall back to the original condition when it cannot be cloned
            clone = searchCondition;
            e.printStackTrace();
        }
        // With FTS off, a condition that had only a keyword is not shown but stays in the history.
        if (mIsWithFts || clone.isWithAnyCriterion()) {
            // Removing any equal entry first makes a repeated search move to the top instead of
            // appearing twice.
            mConditions.remove(clone);
            mConditions.add(0, clone);
        }

        // For example, 21 entries after the insert give newSize 20, so the oldest entry at the end
        // is dropped.
        int newSize = mConditions.size() <= MAX_HISTORY_SIZE ? mConditions.size() : MAX_HISTORY_SIZE;
        // The sublist is copied into a new ArrayList, so mConditions does not remain a view backed
        // by the longer list.
        mConditions = new ArrayList<>(mConditions.subList(0, newSize));

        // The whole object is passed, so the save reads its state after the trim.
        SearchUtils.saveSearchHistory(mContext, this);
    }

    public List<SearchCondition> getConditions() {
        return mConditions;
    }

    public int getCount() {
        return mConditions.size();
    }

    public SearchCondition getCondition(int index) {
        return mConditions.get(index);
    }

    public SearchHistory getSearchHistory() {
        return mSearchHistory;
    }

    public boolean isWithFullTextSearch() {
        return mIsWithFts;
    }
}
