/*
 * Fetches the PGP key list from the server and passes it to the PgpKeyManager as PgpKeyInfo
 * objects. The manager is supplied at construction and updated only when a response is handled.
 */
package com.zalvono.dsmail.model.work;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.pgp.PgpKeyManager;
import com.zalvono.dsmail.model.pgp.data.PgpKeyInfo;
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork;
import com.zalvono.dsmail.net.request.ApiPgpKey;
import com.zalvono.dsmail.net.vos.response.PgpKeyListResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.Collection;

public class PgpKeyListWork<Result> extends BaseMailClientApiRequestWork<Result, PgpKeyListResponseVo> {
	private PgpKeyManager mPgpKeyManager;

	public PgpKeyListWork(WorkEnvironment workEnvironment, PgpKeyManager pgpKeyManager) {
		super(workEnvironment);
		mPgpKeyManager = pgpKeyManager;
	}

	@Override
	protected ApiRequestCall<PgpKeyListResponseVo> onPrepareRequestCall() {
		return new ApiPgpKey().setAsList();
	}

	@Override
	protected void onHandleResponse(PgpKeyListResponseVo response) {
		super.onHandleResponse(response);

		// Guava's transform returns a lazy view and not a copy. Each time the manager iterates it,
		// the lambda runs again and builds new PgpKeyInfo objects. Changes to the response's key
		// list also show through the view.
		Collection<PgpKeyInfo> keys = Collections2.transform(response.getKeys(), (keyVo) -> {
			return new PgpKeyInfo(keyVo);
		});

		mPgpKeyManager.setKeys(keys);
	}
}
