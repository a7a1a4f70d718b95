package com.zalvono.dsmail.fragments

import kotlin.jvm.internal.FunctionReferenceImpl

class ManageAutoReplyFragmentCollectTimeSummary(receiver: Any?) : FunctionReferenceImpl(1, receiver, ManageAutoReplyFragment::class.java, "collectTimeSummary", "collectTimeSummary(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0), suspend () -> Unit {

    override suspend fun invoke() {
        // The receiver is cast on each call, so a wrong type fails only here.
        with(receiver as ManageAutoReplyFragment){ collectTimeSummary() }
    }

}
