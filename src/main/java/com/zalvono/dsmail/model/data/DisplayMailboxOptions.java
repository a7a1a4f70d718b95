/*
 * Carries display settings for a mailbox list: show/hide flags that default to false, a
 * predefined-mailbox rule that defaults to OnlyWithChildren, a selected id that defaults to the
 * ALL mailbox, and root and title string resources that both default to R.string.mailbox. The two
 * id lists are handled differently: the filtered-out list is stored by reference and may be null,
 * while the disabled list is owned by this object and refilled by copying.
 */
package com.zalvono.dsmail.model.data;

import android.support.annotation.StringRes;

import com.zalvono.dsmail.R;

import java.util.ArrayList;
import java.util.List;

public class DisplayMailboxOptions {
    private boolean isToShowRoot = false;
    private boolean isToShowCreate = false;
    private boolean isToShowEdit = false;
    private boolean isToShowDelete = false;
    private boolean isToShowCheck = false;
    private boolean isToShowBottomButtonLayout = false;
    private boolean isToShowShare = false;
    private boolean isToDisableReadOnly = false;
    /**
     * Null until setFilteredOutIdList is called, so readers must allow for null.
     */
    private List<Integer> filteredOutIdList;
    private PredefinedMailboxRule mPredefinedMailboxRule = PredefinedMailboxRule.OnlyWithChildren;
    private boolean isToShowStar = false;
    /**
     * Owned list; the setter copies elements into it rather than replacing it.
     */
    private List<Integer> disabledIdList = new ArrayList<>();
    /**
     * MailboxInfo.ALL.getId() is read when each instance is constructed.
     */
    private int selectedId = MailboxInfo.ALL.getId();

    private int resIdForRoot = R.string.mailbox;
    private int resIdForTitle = R.string.mailbox;

    public boolean isToShowRoot() {
        return isToShowRoot;
    }

    public void setToShowRoot(boolean isToShowRoot) {
        this.isToShowRoot = isToShowRoot;
    }

    public PredefinedMailboxRule getPredefinedMailboxRule() {
        return mPredefinedMailboxRule;
    }

    public void setPredefinedMailboxRule(PredefinedMailboxRule predefinedMailboxRule) {
        mPredefinedMailboxRule = predefinedMailboxRule;
    }

    public boolean isToShowStar() {
        return isToShowStar;
    }

    public void setToShowStar(boolean isToShowStar) {
        this.isToShowStar = isToShowStar;
    }

    public boolean isToShowCreate() {
        return isToShowCreate;
    }

    public void setToShowCreate(boolean isToShowCreate) {
        this.isToShowCreate = isToShowCreate;
    }

    public boolean isToShowEdit() {
        return isToShowEdit;
    }

    public void setToShowEdit(boolean isToShowEdit) {
        this.isToShowEdit = isToShowEdit;
    }

    public boolean isToShowDelete() {
        return isToShowDelete;
    }

    public void setToShowDelete(boolean isToShowDelete) {
        this.isToShowDelete = isToShowDelete;
    }

    public boolean isToShowCheck() {
        return isToShowCheck;
    }

    public void setToShowCheck(boolean isToShowCheck) {
        this.isToShowCheck = isToShowCheck;
    }

    public boolean isToShowBottomButtonLayout() {
        return isToShowBottomButtonLayout;
    }

    public void setToShowBottomButtonLayout(boolean isToShowBottomButtonLayout) {
        this.isToShowBottomButtonLayout = isToShowBottomButtonLayout;
    }

    public List<Integer> getFilteredOutIdList() {
        return filteredOutIdList;
    }

    /**
     * Returns the live owned list, so changes made through it change these options.
     */
    public List<Integer> getDisabledIdList() {
        return disabledIdList;
    }

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Keeps the caller's list itself, so the caller's later edits show up here; null is accepted.
     */
    public void setFilteredOutIdList(List<Integer> filteredOutIdList) {
        this.filteredOutIdList = filteredOutIdList;
    }

    /**
     * Clears first, so a null argument throws NullPointerException only after the old ids are
     * gone, and passing the list from getDisabledIdList empties it.
     */
    public void setDisabledIdList(List<Integer> disabledIdList) {
        this.disabledIdList.clear();
        this.disabledIdList.addAll(disabledIdList);
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public int getResIdForRoot() {
        return resIdForRoot;
    }

    public void setResIdForRoot(@StringRes int resIdForRoot) {
        this.resIdForRoot = resIdForRoot;
    }

    public int getResIdForTitle() {
        return resIdForTitle;
    }

    public void setResIdForTitle(int resIdForTitle) {
        this.resIdForTitle = resIdForTitle;
    }

    public boolean isToShowShare() {
        return isToShowShare;
    }

    public void setToShowShare(boolean isToShowShare) {
        this.isToShowShare = isToShowShare;
    }

    public boolean isToDisableReadOnly() {
        return isToDisableReadOnly;
    }

    public void setToDisableReadOnly(boolean isToDisableReadOnly) {
        this.isToDisableReadOnly = isToDisableReadOnly;
    }

}
