/*
 * Combines the composing callbacks with the draft progress handler's finish callback in one type.
 */
package com.zalvono.dsmail.model.composer

interface DraftTaskCallback : ComposeCallback, DraftTaskProgressHandler.FinishCallback
