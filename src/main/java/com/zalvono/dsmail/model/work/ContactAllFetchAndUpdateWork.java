package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.injection.component.UserComponent;
import com.zalvono.dsmail.model.data.Contact;
import com.zalvono.dsmail.model.data.ContactGroup;
import com.zalvono.dsmail.model.runtime.ContactManager;
import com.zalvono.dsmail.providers.util.PropertyUtils;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches contacts and contact groups from the server and stores them locally through
 * ContactManager, incrementally when the server supports it, otherwise by replacing all.
 */
public class ContactAllFetchAndUpdateWork extends AbstractApiCompoundWork {

    private ContactFetchWork mContactFetchWork;
    private ContactGroupFetchWork mContactGroupFetchWork;

    private boolean mIsSupportIncrementalContact;

    public ContactAllFetchAndUpdateWork(WorkEnvironment environment) {
        super(environment);
        // The capability is read once, here. It decides both which contact fetch is built and how
        // the results are stored, so those two choices always match.
        mIsSupportIncrementalContact = App.getInstance().getTopManagerComponent()
                .mailPlusServerInfoManager().isSupportIncrementalContact();
    }

    @Override
    protected List<AbstractApiRequestWork> onPrepareRequestWorkList() {
        WorkEnvironment workEnvironment = getWorkEnvironment();

        if (mIsSupportIncrementalContact) {
            mContactFetchWork = ContactFetchWork.generateInstanceForChanged(workEnvironment);
        } else {
            mContactFetchWork = ContactFetchWork.generateInstanceForAll(workEnvironment);
        }
        mContactGroupFetchWork = new ContactGroupFetchWork(workEnvironment);

        List<AbstractApiRequestWork> workList = new ArrayList<>();
        // Both fetches go out as parts of one compound request.
        workList.add(mContactGroupFetchWork);
        workList.add(mContactFetchWork);

        return workList;
    }

    @Override
    protected boolean entirelyHandledResponse(CompoundResponseVo responseVo) throws WebApiErrorException {
        // Base handling runs first so that both sub-works have parsed their responses before their
        // lists are read.
        boolean isHandledCompoundResponse = super.entirelyHandledResponse(responseVo);

        List<Contact> fetchedContactList = mContactFetchWork.getContactList();
        List<ContactGroup> contactGroupList = mContactGroupFetchWork.getContactGroupList();

        UserComponent userComponent = App.getInstance().getUserComponent();
        // Without a user component, or when a fetch failed, the fetched data is dropped and the
        // last-updated time is not advanced. The next incremental fetch therefore starts from the
        // old time.
        if(isHandledCompoundResponse && userComponent!=null) {
            ContactManager contactManager = userComponent.contactManager();
            if (mIsSupportIncrementalContact) {
                // The existing contact ids are null if the contact response did not carry them.
                contactManager.update(fetchedContactList, contactGroupList,
                        mContactFetchWork.getExistContactIds());
            } else {
                contactManager.replaceAll(fetchedContactList, contactGroupList);
            }
            // The server time from the contact response is stored after both incremental and
            // full updates. It becomes the starting point for the next
            // incremental fetch.
            long discoveredServerTime = mContactFetchWork.getServerTime();
            PropertyUtils.updateContactLastUpdatedTime(getWorkEnvironment().getContext(), discoveredServerTime);

        }

        return isHandledCompoundResponse;
    }
}
