package com.zalvono.dsmail.model.sync

import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

/**
 * SQL content for row in Filter table could be changed, the value may be different among
 * mailboxes of user selected.
 */
interface DbFilterTableAction {
  fun getThreadList(): List<MessageThreadPreview>
  /**
   * Runs after the thread table update in BaseThreadMoveMailboxAction.
   */
  fun localSyncToFilterTable()
  fun undoLocalSyncToFilterTable()
}
