package com.zalvono.dsmail.fragments

import kotlin.jvm.internal.FunctionReferenceImpl

class ManageAutoReplyFragmentCollectEndTimeInfo(receiver: Any?) : FunctionReferenceImpl(1, receiver, ManageAutoReplyFragment::class.java, "collectEndTimeInfo", "collectEndTimeInfo(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0), suspend () -> Unit {

    override suspend fun invoke() {
        // The receiver must be a ManageAutoReplyFragment, or this cast fails when invoked.
        with(receiver as ManageAutoReplyFragment){ collectEndTimeInfo() }
    }

}
