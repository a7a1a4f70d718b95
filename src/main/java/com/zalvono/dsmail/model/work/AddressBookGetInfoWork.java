/*
 * Asks the server for address book info through ApiAddressBookInfo. The class only supplies the
 * request call; running it and handling the AddressBookInfoGetInfoResponseVo reply are left to
 * AbstractApiRequestWork.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiAddressBookInfo;
import com.zalvono.dsmail.net.vos.response.AddressBookInfoGetInfoResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class AddressBookGetInfoWork<Result> extends AbstractApiRequestWork<Result, AddressBookInfoGetInfoResponseVo> {

	public AddressBookGetInfoWork(WorkEnvironment workEnvironment) {
		super(workEnvironment);
	}

	@Override
	protected ApiRequestCall<AddressBookInfoGetInfoResponseVo> onPrepareRequestCall() {
		return new ApiAddressBookInfo().setAsGetInfo();
	}
}
