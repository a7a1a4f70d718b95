package com.zalvono.dsmail.fragments

import kotlin.jvm.internal.FunctionReferenceImpl

class ManageAutoReplyFragmentCollectMessage(receiver: Any?) : FunctionReferenceImpl(1, receiver, ManageAutoReplyFragment::class.java, "collectMessage", "collectMessage(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0), suspend () -> Unit {
    /**
     * A receiver of any other type throws ClassCastException when this runs.
     */
    override suspend fun  invoke() { with(receiver as ManageAutoReplyFragment){ collectMessage() }}
}
