/*
 * Keeps the most recent distinct search conditions, newest first, capped at twenty entries.
 */
package com.zalvono.dsmail.model.data;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {
    private static final int MAX_HISTORY_SIZE = 20;
    private List<SearchCondition> conditions;

    public SearchHistory() {
        conditions = new ArrayList<SearchCondition>();
    }

    /**
     * Removes an equal entry, puts the new one in front and cuts the list to twenty. A repeat
     * search only moves to the top, and a new list replaces the one getConditions returned
     * earlier.
     */
    public void addSearchCondition(SearchCondition condtion) {
        conditions.remove(condtion);
        conditions.add(0, condtion);
        int size = conditions.size() <= MAX_HISTORY_SIZE ? conditions.size() : MAX_HISTORY_SIZE;
        conditions = new ArrayList<SearchCondition>(conditions.subList(0, size));
    }

    public List<SearchCondition> getConditions() {
        return conditions;
    }

    public int getCount() {
        return conditions.size();
    }

    public SearchCondition getCondition(int position) {
        return conditions.get(position);
    }
}
