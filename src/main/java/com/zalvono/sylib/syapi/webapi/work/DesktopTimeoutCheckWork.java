/*
 * Builds a version-1 "check" call on SYNO.Core.Desktop.Timeout and hands it to the request-work
 * base through onPrepareRequestCall. Its Void result type means the work carries an outcome but no
 * value; whether the session is alive shows only in isSuccess and getException.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;
import com.zalvono.sylib.syapi.webapi.request.SimpleVersionComputer;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * Asks the server whether the session is still alive (SYNO.Core.Desktop.Timeout check). A dead
 * session fails the work with NotLoginException and marks the connection as logged out.
 */
public class DesktopTimeoutCheckWork extends AbstractApiRequestWork<Void, BasicResponseVo> {

    public DesktopTimeoutCheckWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        // A fresh ApiDesktopTimeout for each call, so the method set on one request object never
        // carries over to another.
        return new ApiDesktopTimeout().setAsCheck();
    }

    private static class ApiDesktopTimeout extends ApiRequest {
        private static final String API_NAME = "SYNO.Core.Desktop.Timeout";

        ApiDesktopTimeout() {
            super(API_NAME, new SimpleVersionComputer(1));
        }

        /**
         * The method is set before generateCall so that the call it builds carries CHECK.
         */
        ApiRequestCall<BasicResponseVo> setAsCheck() {
            setApiMethod(Method.CHECK);
            return generateCall(BasicResponseVo.class);
        }

        private enum Method implements AbstractApiRequest.Method {
            CHECK;

            @Override
            public String toString() {
                // The value returned here is the method name the request carries.
                return "check";
            }
        }
    }
}
