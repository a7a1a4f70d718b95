package com.zalvono.dsmail.fragments

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Holds the receiver and calls collectBeginTimeInfo on it, suspending until that returns.
 */
class ManageAutoReplyFragmentCollectBeginTimeInfo(receiver: Any?) : FunctionReferenceImpl(1, receiver, ManageAutoReplyFragment::class.java, "collectBeginTimeInfo", "collectBeginTimeInfo(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0), suspend () -> Unit {

    override suspend fun invoke() {
        // Any receiver other than a ManageAutoReplyFragment throws ClassCastException here.
        with(receiver as ManageAutoReplyFragment){ collectBeginTimeInfo() }
    }

}
