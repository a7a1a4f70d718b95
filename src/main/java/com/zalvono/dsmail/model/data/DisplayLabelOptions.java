/*
 * Holds six independent on/off display flags for a label list, covering create, edit, delete,
 * choose, a button area, and whether a click counts as choosing. Each flag starts false, so a new
 * instance shows none of these controls, and callers turn on only what they need through the
 * setters. No method reads one flag to decide another.
 */
package com.zalvono.dsmail.model.data;

public class DisplayLabelOptions {
    private boolean isToShowCreate = false;
    private boolean isToShowEdit = false;
    private boolean isToShowDelete = false;
    private boolean isToShowButtons = false;
    private boolean isToShowChoose = false;
    private boolean treatClickAsChoose = false;


    public DisplayLabelOptions() {}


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

    public boolean isToShowButtons() {
        return isToShowButtons;
    }

    public void setToShowButtons(boolean isToShowButtons) {
        this.isToShowButtons = isToShowButtons;
    }

    public boolean isToShowChoose() {
        return isToShowChoose;
    }

    public void setToShowChoose(boolean isToShowChoose) {
        this.isToShowChoose = isToShowChoose;
    }

    public boolean isTreatClickAsChoose() {
        return treatClickAsChoose;
    }

    public void setTreatClickAsChoose(boolean treatClickAsChoose) {
        this.treatClickAsChoose = treatClickAsChoose;
    }
}
