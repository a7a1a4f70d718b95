/*
 * Closed set of AI writer actions, each mapping to the analytics action reported through
 * firebaseArg. Ten cases are data objects, so each is a singleton with value equality and a
 * readable toString. Translate is a data class carrying the target AILanguage, so two Translate
 * values are equal only when their languages are. A when over WritingPromptType can be exhaustive
 * without an else branch, so a new case forces callers to handle it.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.firebase.FireBaseEvent
import com.zalvono.dsmail.net.request.ai.AILanguage

sealed interface WritingPromptType {
    /**
     * Each case overrides this with a getter and no backing field.
     */
    val firebaseArg: FireBaseEvent.AIWriterAction

    data object CustomInstruction : WritingPromptType {
        override val firebaseArg: FireBaseEvent.AIWriterAction
            get() = FireBaseEvent.AIWriterAction.CUSTOM_PROMPT
    }

    data object SmartCompose : WritingPromptType {
        override val firebaseArg: FireBaseEvent.AIWriterAction
            get() = FireBaseEvent.AIWriterAction.SMART_COMPOSE
    }

    data object SmartReply : WritingPromptType {
        override val firebaseArg: FireBaseEvent.AIWriterAction
            get() = FireBaseEvent.AIWriterAction.SMART_REPLY
    }

    data object Regenerate : WritingPromptType {
        override val firebaseArg: FireBaseEvent.AIWriterAction
            get() = FireBaseEvent.AIWriterAction.REGENERATE
    }

    data object ImproveWriting : WritingPromptType {
        override val firebaseArg: FireBaseEvent.AIWriterAction
            get() = FireBaseEvent.AIWriterAction.IMPROVE_WRITING
    }

    /**
     * FixGrammar reports CHECK_GRAMMAR, not a constant matching its own name.
     */
    data object FixGrammar : WritingPromptType {
        override val firebaseArg: FireBaseEvent.AIWriterAction
            get() = FireBaseEvent.AIWriterAction.CHECK_GRAMMAR
    }

    data object Shorter : WritingPromptType {
        override val firebaseArg: FireBaseEvent.AIWriterAction
            get() = FireBaseEvent.AIWriterAction.MAKE_SHORTER
    }

    data object Longer : WritingPromptType {
        override val firebaseArg: FireBaseEvent.AIWriterAction
            get() = FireBaseEvent.AIWriterAction.MAKE_LONGER
    }

    data object Formal : WritingPromptType {
        override val firebaseArg: FireBaseEvent.AIWriterAction
            get() = FireBaseEvent.AIWriterAction.SOUND_FORMAL
    }

    data object Casual : WritingPromptType {
        override val firebaseArg: FireBaseEvent.AIWriterAction
            get() = FireBaseEvent.AIWriterAction.SOUND_CASUAL
    }

    /**
     * Every language maps to the one TRANSLATE action, so the reported value does not carry the
     * chosen language.
     */
    data class Translate(val aiLanguage: AILanguage) : WritingPromptType {
        override val firebaseArg: FireBaseEvent.AIWriterAction
            get() = FireBaseEvent.AIWriterAction.TRANSLATE
    }
}
