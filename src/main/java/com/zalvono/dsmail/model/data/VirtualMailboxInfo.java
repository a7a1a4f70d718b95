/*
 * Read-only mapping from a virtual mailbox id to a real mailbox id plus display name, filled
 * either from a server response entry or from direct values, with no checks on the values.
 */
package com.zalvono.dsmail.model.data;

import com.zalvono.dsmail.net.vos.response.MailboxListVirtualResponseVo;

public class VirtualMailboxInfo {
  private int mVirtualId;
  private int mRealId;
  private String mName;

  public VirtualMailboxInfo(MailboxListVirtualResponseVo.MailboxVirtualDataVo dataVo) {
    mVirtualId = dataVo.getVirtualId();
    mRealId = dataVo.getRealId();
    mName = dataVo.getName();
  }

  public VirtualMailboxInfo(int virtualId, int realId, String name) {
    mVirtualId = virtualId;
    mRealId = realId;
    mName = name;
  }

  public int getVirtualId() {
    return mVirtualId;
  }

  public int getRealId() {
    return mRealId;
  }

  public String getName() {
    return mName;
  }
}
