/*
 * Changes a label's name and colour on the server and then reloads the label list, as one compound
 * work. onPrepareRequestWorkList builds a LabelSetWork for mLabelId followed by a
 * LabelFetchAndUpdateWork. Neither work's result is read here.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.LabelColor;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class LabelSetAndUpdateWork extends AbstractApiCompoundWork {

    // input parameters
    private int mLabelId;
    private String mName;
    private LabelColor mLabelColor;

    // instances
    private List<Integer> mLabelIdList;

    public LabelSetAndUpdateWork(WorkEnvironment workEnvironment, int labelId, String name, LabelColor labelColor) {
        super(workEnvironment);

        this.mLabelId = labelId;
        this.mName = name;
        this.mLabelColor = labelColor;
    }

    @Override
    protected List<AbstractApiRequestWork> onPrepareRequestWorkList() {
        List<AbstractApiRequestWork> workList = new ArrayList<>();

        WorkEnvironment workEnvironment = getWorkEnvironment();

        LabelSetWork setWork = new LabelSetWork(getWorkEnvironment(), mLabelId, mName, mLabelColor);
        LabelFetchAndUpdateWork fetchWork = new LabelFetchAndUpdateWork(workEnvironment);

        // Set is listed before fetch so that the reloaded list carries the new name and colour.
        workList.add(setWork);
        workList.add(fetchWork);

        return workList;
    }
}
