/*
 * Search-result view model whose events come from a repository built once from the search keyword.
 * A companion factory builds it from CreationExtras, reading the Application and the keyword key.
 */
package com.zalvono.dsmail.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.zalvono.dsmail.repository.SearchEventRepository

class CalendarEventSearchResultViewModel(
    searchKeyword: String,
    application: Application,
) : BaseEventsViewModel(application) {
    override val eventRepository: SearchEventRepository =
        SearchEventRepository(searchKeyword)

    companion object {
        // Key under which callers must put the keyword in CreationExtras before asking the
        // factory.
        object SearchKeywordKey : CreationExtras.Key<String>

        class CalendarSearchEventViewModelFactory : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras
            ): T {
                // Rejects any requested class this one cannot be assigned to, before any extras
                // are read.
                if (!modelClass.isAssignableFrom(CalendarEventSearchResultViewModel::class.java))
                    throw IllegalArgumentException("Unknown ViewModel class")
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // A missing keyword fails with IllegalStateException via error, and a missing
                // application fails the same way via checkNotNull.
                val searchKeyword = extras[SearchKeywordKey]
                    ?: error("SearchKeyword must be provided in CreationExtras")
                return CalendarEventSearchResultViewModel(
                    searchKeyword = searchKeyword,
                    application = application,
                ) as T
            }
        }
    }
}
