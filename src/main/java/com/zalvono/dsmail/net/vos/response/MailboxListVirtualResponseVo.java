/*
 * Turns the virtual mailbox list in a server reply into VirtualMailboxInfo objects, each wrapping
 * one entry that carries an id, a mailbox_id and a name.
 */
package com.zalvono.dsmail.net.vos.response;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.data.mailbox.VirtualMailboxInfo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MailboxListVirtualResponseVo extends BasicResponseVo {

    /**
     * Passed straight to the VirtualMailboxInfo constructor. getVirtualId maps to the id field and
     * getRealId to mailbox_id.
     */
    public static class MailboxVirtualDataVo {
        private int id;

        private int mailbox_id;

        private String name;

        public MailboxVirtualDataVo() {
        }

        public int getVirtualId() {
            return id;
        }

        public int getRealId() {
            return mailbox_id;
        }

        public String getName() {
            return name;
        }
    }

    private static class MailboxListVirtualDataVo {

        private List<MailboxVirtualDataVo> mailbox;

    }

    private MailboxListVirtualDataVo data;

    public MailboxListVirtualResponseVo() {
    }

    public Collection<VirtualMailboxInfo> getVirtualMailboxInfoList() {
        // Missing data or a missing list gives an empty collection. Otherwise the result is a lazy
        // Guava view that builds a new VirtualMailboxInfo per entry each time it is iterated.
        if (data != null && data.mailbox != null) {
            return Collections2.transform(data.mailbox,
                    new Function<MailboxVirtualDataVo, VirtualMailboxInfo>() {
                        @Override
                        public VirtualMailboxInfo apply(MailboxVirtualDataVo vo) {
                            return new VirtualMailboxInfo(vo);
                        }
                    });
        } else {
            return Collections.emptyList();
        }
    }

}
