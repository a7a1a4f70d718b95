/*
 * Holds a suspending collection lambda and invokes it whenever run is called.
 */
package com.zalvono.dsmail.fragments

class CollectUiStateRunner(
    private val collectUiState: suspend () -> Unit
) {
    suspend fun run() {
        collectUiState()
    }
}
