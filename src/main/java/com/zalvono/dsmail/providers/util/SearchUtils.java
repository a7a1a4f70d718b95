/*
 * Keeps the search history as a JSON file at Common.getSearchHistoryFile. Loading drops repeated
 * search conditions and writes the file back when the list and its distinct set differ in size.
 * The two save overloads write either a SearchHistory directly or the one wrapped in an
 * FtsFilteredSearchHistory.
 */
package com.zalvono.dsmail.providers.util;

import android.content.Context;

import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.model.data.search.FtsFilteredSearchHistory;
import com.zalvono.dsmail.model.data.search.SearchCondition;
import com.zalvono.dsmail.model.data.search.SearchHistory;
import com.zalvono.sylib.util.ObjectFileUtilities;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchUtils {

    /**
     * A null result from the loader is returned as is; initSearchHistory does nothing for it.
     */
    public static SearchHistory querySearchHistory(Context context) {
        SearchHistory searchHistory = ObjectFileUtilities
                .loadObjectByJsonFile(Common.getSearchHistoryFile(context), SearchHistory.class);
        initSearchHistory(context, searchHistory);
        return searchHistory;
    }

    private static void initSearchHistory(Context context, SearchHistory searchHistory) {
        if (searchHistory == null) {
            return;
        }
        List<SearchCondition> conditions = searchHistory.getConditions();
        // Duplicates are found through SearchCondition's equals and hashCode; the first occurrence
        // is kept and each later one is deleted.
        Set<SearchCondition> existedConditions = new HashSet<SearchCondition>();
        for (SearchCondition condition : conditions) {
            if (existedConditions.contains(condition)) {
                searchHistory.deleteSearchCondition(condition);
                continue;
            }
            existedConditions.add(condition);
        }
        // The file is rewritten only when this size comparison shows a difference, so a load with
        // no duplicates causes no write.
        if (conditions.size() != existedConditions.size()) {
            saveSearchHistory(context, searchHistory);
        }
    }

    public static void saveSearchHistory(Context context, SearchHistory searchHistory) {
        ObjectFileUtilities.saveObjectToJsonFile(Common.getSearchHistoryFile(context), searchHistory,
                SearchHistory.class);
    }

    public static void saveSearchHistory(Context context,
            FtsFilteredSearchHistory ftsSearchHistory) {
        // Unwraps the plain history and saves it through the other overload.
        SearchHistory searchHistory = ftsSearchHistory.getSearchHistory();
        saveSearchHistory(context, searchHistory);
    }
}
