/*
 * Three-way visibility rule for predefined mailboxes: only AlwaysHide hides, and only AlwaysShow
 * shows a mailbox that has no children.
 */
package com.zalvono.dsmail.model.data;

public enum PredefinedMailboxRule {
  AlwaysShow, OnlyWithChildren, AlwaysHide;

  public boolean isToShow() {
    return this != AlwaysHide;
  }

  public boolean isToShowEvenNoChildren() {
    return isEnabled();
  }

  public boolean isEnabled() {
    return this == AlwaysShow;
  }
}
