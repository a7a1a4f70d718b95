package com.zalvono.dsmail.fragments

import kotlin.jvm.internal.FunctionReferenceImpl

class ManageAutoReplyFragmentCollectIsLoading(receiver: Any?) : FunctionReferenceImpl(1, receiver, ManageAutoReplyFragment::class.java, "collectIsLoading", "collectIsLoading(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0), suspend () -> Unit {

    override suspend  fun invoke() {
        // Suspends until collectIsLoading returns; the cast throws for any other receiver type.
        with(receiver as ManageAutoReplyFragment){ collectIsLoading() }
    }

}
