/*
 * Holds the inputs of an AI writing request and converts them two ways: into a flat variable map
 * sent with the API call, and into an Android Bundle and back. All three conversions share the
 * same key constants, so one key names the same field in the map and in the bundle. The shapes
 * differ, though. Recipients become one comma-joined string in the map but a string ArrayList in
 * the bundle, and languages become their value strings in the map but are stored as the enum
 * itself in the bundle.
 */
package com.zalvono.dsmail.net.request.ai

import android.os.Bundle

data class AICustomArgs(
    val content: String = "",
    val sender: String = "",
    val instruction: String = "",
    val refMsg: String = "",
    val recipients: List<String> = listOf(),
    val outputLanguage: AILanguage = AILanguage.AUTO,
    val language: AILanguage = AILanguage.AUTO
) {
    /**
     * Builds a new map on every call, so a caller may add its own entries without changing this
     * object.
     */
    fun toApiVarMap(): MutableMap<String, Any> {
        val varMap: MutableMap<String, Any> = mutableMapOf()

        varMap[VARS_KEY__CONTENT] = content
        varMap[VARS_KEY__SENDER] = sender
        varMap[VARS_KEY__INSTRUCTION] = instruction
        varMap[VARS_KEY__REF_MSG] = refMsg
        // Joined with commas and no spaces, e.g. ["a@x", "b@y"] gives "a@x,b@y"; an empty list
        // gives "".
        varMap[VARS_KEY__RECIPIENTS] = recipients.joinToString(",")
        // AILanguage.AUTO has an empty value, so choosing it sends "" under this key.
        varMap[VARS_KEY__OUTPUT_LANGUAGE] = outputLanguage.value
        varMap[VARS_KEY__LANGUAGE] = language.value

        return varMap
    }

    fun toBundle(): Bundle {
        val bundle = Bundle()

        bundle.putString(VARS_KEY__CONTENT, content)
        bundle.putString(VARS_KEY__SENDER, sender)
        bundle.putString(VARS_KEY__INSTRUCTION, instruction)
        bundle.putString(VARS_KEY__REF_MSG, refMsg)
        // Copied into an ArrayList because putStringArrayList accepts only that type.
        bundle.putStringArrayList(VARS_KEY__RECIPIENTS, ArrayList(recipients))
        // The enum is Serializable and is stored as is; fromBundle casts it back.
        bundle.putSerializable(VARS_KEY__OUTPUT_LANGUAGE, outputLanguage)
        bundle.putSerializable(VARS_KEY__LANGUAGE, language)

        return bundle
    }

    companion object {
        /**
         * A missing key falls back to the constructor's default: empty string, empty list or AUTO.
         * A language entry of any other type fails the safe cast and also becomes AUTO.
         */
        fun fromBundle(bundle: Bundle): AICustomArgs {
            return AICustomArgs(
                content = bundle.getString(VARS_KEY__CONTENT, ""),
                sender = bundle.getString(VARS_KEY__SENDER, ""),
                instruction = bundle.getString(VARS_KEY__INSTRUCTION, ""),
                refMsg = bundle.getString(VARS_KEY__REF_MSG, ""),
                recipients = bundle.getStringArrayList(VARS_KEY__RECIPIENTS) ?: listOf(),
                outputLanguage = bundle.getSerializable(VARS_KEY__OUTPUT_LANGUAGE) as? AILanguage ?: AILanguage.AUTO,
                language = bundle.getSerializable(VARS_KEY__LANGUAGE) as? AILanguage ?: AILanguage.AUTO
            )
        }

        private const val VARS_KEY__CONTENT = "content"
        private const val VARS_KEY__SENDER = "sender"
        private const val VARS_KEY__INSTRUCTION = "instruction"
        private const val VARS_KEY__REF_MSG = "refMsg"
        private const val VARS_KEY__RECIPIENTS = "recipients"
        private const val VARS_KEY__OUTPUT_LANGUAGE = "outputLanguage"
        private const val VARS_KEY__LANGUAGE = "language"
    }
}
