package com.zalvono.dsmail.fragments

import kotlin.jvm.internal.FunctionReferenceImpl

class ManageAutoReplyFragmentCollectSaveButtonState(receiver: Any?) : FunctionReferenceImpl(1, receiver, ManageAutoReplyFragment::class.java, "collectSaveButtonState", "collectSaveButtonState(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0), suspend () -> Unit {
    /**
     * Suspends the caller for as long as collectSaveButtonState runs; the receiver's type is
     * checked here.
     */
    override suspend fun  invoke() { with(receiver as ManageAutoReplyFragment){ collectSaveButtonState() }}
}
