/*
 * Extension that exposes the fetcher's remote fetch as fetchRemote by delegating to
 * fetchRemoteEventList.
 */
package com.zalvono.dsmail.viewmodel

internal suspend fun BaseEventsViewModel.LoadMoreEventFetcher.fetchRemote() {
    fetchRemoteEventList()
}
