package com.zalvono.dsmail.fragments

import kotlin.jvm.internal.FunctionReferenceImpl

class ManageAutoReplyFragmentCollectSubject(receiver: Any?) : FunctionReferenceImpl(1, receiver, ManageAutoReplyFragment::class.java, "collectSubject", "collectSubject(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0), suspend () -> Unit {
    /**
     * The receiver must be a ManageAutoReplyFragment, or this cast throws when invoked.
     */
    override suspend fun  invoke() { with(receiver as ManageAutoReplyFragment){ collectSubject() }}
}
