/*
 * Produces login-specific error messages on top of the general interpreter's class-to-resource
 * table. Instances come only from the two factory methods, which fix whether messages target a
 * first login or a re-login. That flag changes the wording for wrong-credential cases and, in the
 * long form, for no-permission cases. interpreteException handles generic failures, while the two
 * NotLoginException methods give either a short status text or a longer text that suggests an
 * action. Each of those methods tests the exception's flags in a fixed order, and the first match
 * wins.
 */
package com.zalvono.dsmail.net;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.zalvono.dsmail.R;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;

public class MailPlusLoginExceptionInterpreter extends MailPlusExceptionInterpreter {
	
	/**
	 * Set once at construction; true selects the re-login wording.
	 */
	private boolean mIsRelogin;
	
	/**
	 * Private so that callers pick the mode by name through the factories below.
	 */
	private MailPlusLoginExceptionInterpreter(Context context, boolean isRelogin) {
		super(context);
		mIsRelogin = isRelogin;
	}

    public static MailPlusLoginExceptionInterpreter generateInstanceForLogin(
            Context context) {
        return new MailPlusLoginExceptionInterpreter(context, false);
    }

    public static MailPlusLoginExceptionInterpreter generateInstanceForReLogin(
            Context context) {
        return new MailPlusLoginExceptionInterpreter(context, true);
    }
	
	@Override
	public String interpreteException(Exception e) {
		Context context = this.getContext();
		String error = context.getString(R.string.error_system);
		
		// Checks run in order: API errors first, then JSON parse failures, then the
		// missing-package case, and only then the class table. Here the table defaults to
		// network-not-available rather than system error.
		if (e instanceof WebApiErrorException) {
			error = interpreteWebApiErrorException((WebApiErrorException)e);
		}
		else if (e instanceof JsonSyntaxException) {
			// A JsonSyntaxException is reported as a network problem instead of a system error.
			error = context.getString(R.string.error_network_not_available);
		}
        else if (e instanceof NoMailPlusException) {
            error = context.getString(R.string.error_package_not_found);
        }
		else {
			int errInfo = getResIdForConnectionException(e, R.string.error_network_not_available);
			error = context.getString(errInfo);
		}
		
		return error;
	}
	
	/**
	 * Unlike the parent, returns the server's message even for no-permission errors, so no error
	 * code is added.
	 */
	@Override
	protected String interpreteWebApiErrorException(WebApiErrorException e) {
		String error = "";
		
		error = e.getErrorMessage();
		
		return error;
	}

	/**
	 * Returns an empty string for null. The first flag that is set decides the text, and the
	 * generic error string is used if none matches. For example, if both isAuthFail and
	 * isOtpRequire report true, the auth failure is reported.
	 */
	public String interpreteNotLoginExceptionForShort(NotLoginException e) {
		if (e == null) {
			return "";
		}

		String error = "";
		Context context = this.getContext();
		
		if (e.isQuickConnectFailed()) {
            error = context.getString(R.string.network_not_available);
        }
		else if (e.isCertificateDiffer()) {
			error = context.getString(R.string.error_certificate_is_replaced);
		}
		else if (e.isAuthFail()) {
			// Only the auth-failure wording depends on re-login here; in this short form,
			// no-permission always reads as a session timeout.
			if (mIsRelogin)
				error = context.getString(R.string.error__login__wrong_password);
			else
				error = context.getString(R.string.error__login__wrong_account_password);
		} 
		else if (e.isNoPermissionError()) {
			error = context.getString(R.string.error__login__session_timeout);
		}
		else if (e.isOtpRequire()) {
			error = context.getString(R.string.error__login__otp_required);
		}
		else if (e.isOtpInvalid()) {
			error = context.getString(R.string.error__login__otp_incorrect);
		}
		else if (e.isInvalidPortalPort()) {
			error = context.getString(R.string.error__login__auth_port_invalid);
		}
		else if (e.isOtpForced()) {
			error = context.getString(R.string.error__login__otp_enforced);
		}
		else if (e.isMaxTries()) {
			error = context.getString(R.string.error__login__max_tries);
		}
		else if (e.isPwdExpiredCantChange()) {
			// Both password-expired flags map to the same status text.
			error = context.getString(R.string.status_error_pwd_expired);
		}
		else if (e.isPwdExpired()) {
			error = context.getString(R.string.status_error_pwd_expired);
		}
		else if (e.isPwdMustChange()) {
			error = context.getString(R.string.status_error_pwd_must_change);
		}
		else if (e.isAccLocked()) {
			error = context.getString(R.string.status_error_account_locked);
		}
		else {
			error = context.getString(R.string.error);
		} 
		
		return error;
	}

	/**
	 * Uses the same null handling and first-match order as the short form. It starts with
	 * relay-tunnel and QuickConnect lookup failures, and its texts describe a next step.
	 */
	public String interpreteNotLoginExceptionForLong(NotLoginException e) {
		if (e == null) {
			return "";
		}

		String error = "";
		Context context = this.getContext();
		
		if (e.isRelayTunnelDisabled()) {
			error = context.getString(R.string.error_tunnel_disabled);
		}
		else if(e.isQuickConnectIdNotFound() || e.isQuickConnectNoServerInfo()) {
			error = context.getString(R.string.error_quick_connect_not_enabled);
		}
		else if (e.isCertificateDiffer()) {
			// The fingerprint of the certificate actually received is formatted into the
			// confirmation text.
			String fingerprint = e.getCertificateFingerprintException().getReceivedFingerprint(); 
			error = context.getString(R.string.replace_certificate_confirm, fingerprint);
		}
		else if (e.isAuthFail()) {
			if (mIsRelogin)
				error = context.getString(R.string.error__login__wrong_password__action);
			else
				error = context.getString(R.string.error__login__wrong_account_password__action);
		}
		else if (e.isNoPermissionError()) {
			// Here no-permission reads as a timed-out session on re-login but as a missing
			// privilege on first login.
			if (mIsRelogin)
				error = context.getString(R.string.error__login__session_timeout__action);
			else
				error = context.getString(R.string.error__login__no_privilege__action);
		}
		else if (e.isOtpRequire()) {
			error = context.getString(R.string.error__login__otp_required__action);
		}
		else if (e.isOtpInvalid()) {
			error = context.getString(R.string.error__login__otp_incorrect__action);
		}
		else if (e.isInvalidPortalPort()) {
			error = context.getString(R.string.error__login__auth_port_invalid__action);
		}
		else if (e.isOtpForced()) {
			error = context.getString(R.string.error__login__otp_enforced__action);
		}
		else if (e.isMaxTries()) {
			error = context.getString(R.string.error__login__max_tries__action);
		}
		else if (e.isPwdExpiredCantChange()) {
			error = context.getString(R.string.error_pwd_expired);
		}
		else if (e.isPwdExpired()) {
			error = context.getString(R.string.error_pwd_expired);
		}
		else if (e.isPwdMustChange()) {
			error = context.getString(R.string.error_pwd_must_change);
		}
		else if (e.isAccLocked()) {
			error = context.getString(R.string.error_account_locked);
		}
		else {
			error = context.getString(R.string.error);
		} 
		
		return error;
	}
}
