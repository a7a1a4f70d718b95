/*
 * Collects the composer's current state (typed input, sender name, quoted mail, recipient names,
 * reply flag) and opens the AI writer host fragment with it. Afterwards it adjusts scrolling from
 * the saved offset.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.fragments.ai.AIWriterHostFragment
import com.zalvono.dsmail.model.ai.AIWriterInitMode
import com.zalvono.dsmail.net.request.ai.AICustomArgs

internal suspend fun ComposerFragment.initAIModeAndShow(aiWriterInitMode: AIWriterInitMode, originalScrollY: Int) {
    val input = mComposeHelper.initAIModeAndGetInput()
    val from = composerHeaderView.fromAccount.name ?: ""
    val contextMail = mComposeHelper.getQuoteData()
    val to = composerHeaderView.to.map { it.name }
    val isForReply = mDisplayMessageInfo.isForReply

    val fragment = AIWriterHostFragment.newInstance(
        isForReply, aiWriterInitMode, AICustomArgs(input, from, mAIInstruction, contextMail, to)
    )
    fragment.showWithCheck(childFragmentManager, "")

    // Scrolling runs only after the host fragment is shown, using the offset the caller captured
    // beforehand.
    initialAIModeScroll(originalScrollY)
}
