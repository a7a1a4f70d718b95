/*
 * Holds two shared Guava Function constants that map thread records to their thread ids, one for
 * ThreadDbItemInfo and one for MessageThread.
 */
package com.zalvono.dsmail.model.collections;

import com.google.common.base.Function;
import com.zalvono.dsmail.model.data.ThreadDbItemInfo;
import com.zalvono.dsmail.model.data.thread.MessageThread;

public class CommonFunctions {

    public static final Function<ThreadDbItemInfo, Long> MessageThreadInfoToThreadIdFunction = new Function<ThreadDbItemInfo, Long>() {
        @Override
        public Long apply(ThreadDbItemInfo input) {
            // A null input throws NullPointerException, and the primitive id is autoboxed to Long.
            return input.getThreadId();
        }
    };

    public static final Function<MessageThread, Long> MessageThreadToThreadIdFunction = new Function<MessageThread, Long>() {
        @Override
        public Long apply(MessageThread input) {
            return input.getId();
        }
    };
}
