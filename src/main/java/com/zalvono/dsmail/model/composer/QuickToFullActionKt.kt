/*
 * Stores a nullable QuickToFullAction in a Bundle as a JSON string and reads it back, using the
 * sealed class serializer so the concrete subtype survives the round trip.
 */
@file:JvmName("QuickToFullActionKt")

package com.zalvono.dsmail.model.composer

import android.os.Bundle
import kotlinx.serialization.json.Json

/**
 * extension to Bundle @Serializable class
 */
fun Bundle.putQuickToFullAction(key: String, quickToFullAction: QuickToFullAction?) =
    putString(key, quickToFullAction?.encodeToString())

/**
 * Returns null when the key is absent or was stored as null; a string that is not valid JSON makes
 * decodeFromString throw.
 */
fun Bundle.getQuickToFullAction(key: String): QuickToFullAction? =
    getString(key)?.decodeToQuickToFullAction()

private fun QuickToFullAction.encodeToString() = Json
    .encodeToString(QuickToFullAction.serializer(), this)

private fun String.decodeToQuickToFullAction() = Json
    .decodeFromString(QuickToFullAction.serializer(), this)
