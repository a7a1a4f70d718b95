/*
 * Turns the mailbox list in a server reply into MailboxInfo objects, returning an empty collection
 * when the data object or its list is missing.
 */
package com.zalvono.dsmail.net.vos.response;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo;
import com.zalvono.dsmail.net.vos.member.MailboxVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MailboxListResponseVo extends BasicResponseVo {
    
    private static class MailboxListDataVo {
        
        private List<MailboxVo> mailbox;

    }
    
    private MailboxListDataVo data;
    
    public MailboxListResponseVo() {
    }
    
    public Collection<MailboxInfo> getMailBoxList() {
        if (data != null && data.mailbox != null) {
            // Guava's transform returns a lazy view, so a new MailboxInfo is built from each
            // MailboxVo on every iteration, and later changes to the backing list show through.
            return Collections2.transform(data.mailbox,
                    new Function<MailboxVo, MailboxInfo>() {
                        @Override
                        public MailboxInfo apply(MailboxVo vo) {
                            return new MailboxInfo(vo);
                        }
                    });
        }else{
        	return Collections.emptyList(); 
        }
    }
    
}
