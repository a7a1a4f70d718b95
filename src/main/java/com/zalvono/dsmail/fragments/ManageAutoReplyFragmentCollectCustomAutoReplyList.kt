package com.zalvono.dsmail.fragments

import kotlin.jvm.internal.FunctionReferenceImpl

class ManageAutoReplyFragmentCollectCustomAutoReplyList(receiver: Any?) : FunctionReferenceImpl(1, receiver, ManageAutoReplyFragment::class.java, "collectCustomAutoReplyList", "collectCustomAutoReplyList(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0), suspend () -> Unit {

    override suspend fun invoke() {
        // Suspends the caller until collectCustomAutoReplyList completes; receivers of another
        // type throw on this cast.
        with(receiver as ManageAutoReplyFragment) { collectCustomAutoReplyList() }
    }
}
