/*
 * Sends a NotLoginException to the long login text and passes other non-network WebAPI errors
 * through with their own message. Everything else is left to the general rules. The short and long
 * methods walk the NotLoginException predicates in their own orders; the first true one wins, and
 * only a network cause is handed back to the general interpreter.
 */
package com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters;

import android.content.Context;

import com.zalvono.sylib.syapi.R;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;

/**
 * Messages of a failed login. A relogin (the account is known, only the password is asked again)
 * words an authentication failure as a wrong password rather than a wrong account or password.
 */
public class BaseLoginExceptionInterpreter extends BaseGeneralExceptionInterpreter {
    /**
     * Chooses between wording that names only the password and wording that names account and
     * password, and for a lost permission between session timeout and no privilege.
     */
    private final boolean mIsRelogin;

    public BaseLoginExceptionInterpreter(Context context, boolean isRelogin) {
        super(context);
        mIsRelogin = isRelogin;
    }

    @Override
    public String interpreteException(Exception exception) {
        // Must come before the WebApiErrorException test, since NotLoginException is a subclass
        // and would otherwise take that branch.
        if (exception instanceof NotLoginException) {
            return interpreteNotLoginExceptionForLong((NotLoginException) exception);
        }
        if (exception instanceof WebApiErrorException && !((WebApiErrorException) exception).isNetworkError()) {
            String message = ((WebApiErrorException) exception).getErrorMessage();
            return message != null ? message : getString(R.string.error_system);
        }
        return super.interpreteException(exception);
    }

    /**
     * The short text of a failed login, for a status line.
     */
    public String interpreteNotLoginExceptionForShort(NotLoginException e) {
        if (e == null) {
            return "";
        }
        // Any relay cause is tested first, so a QuickConnect failure wins over a certificate or
        // auth problem also present.
        if (e.isQuickConnectFailed()) {
            return getString(R.string.network_not_available);
        } else if (e.isCertificateDiffer()) {
            return getString(R.string.error_certificate_is_replaced);
        } else if (e.isAuthFail()) {
            return getString(mIsRelogin ? R.string.error__login__wrong_password : R.string.error__login__wrong_account_password);
        } else if (e.isNoPermissionError()) {
            return getString(R.string.error__login__session_timeout);
        } else if (e.isOtpRequire()) {
            return getString(R.string.error__login__otp_required);
        } else if (e.isOtpInvalid()) {
            return getString(R.string.error__login__otp_incorrect);
        } else if (e.isInvalidPortalPort()) {
            return getString(R.string.error__login__auth_port_invalid);
        } else if (e.isOtpForced()) {
            return getString(R.string.error__login__otp_enforced);
        } else if (e.isMaxTries()) {
            return getString(R.string.error__login__max_tries);
        } else if (e.isPwdExpiredCantChange() || e.isPwdExpired()) {
            return getString(R.string.status_error_pwd_expired);
        } else if (e.isPwdMustChange()) {
            return getString(R.string.status_error_pwd_must_change);
        } else if (e.isAccLocked()) {
            return getString(R.string.status_error_account_locked);
        } else if (e.isNetworkError()) {
            // The general rules see a network-caused WebApiErrorException and recurse on its
            // IOException cause, so a timeout still reads as error_timeout.
            return super.interpreteException(e);
        }
        // Reached by codes that no branch names, e.g. SYNO.API.Auth 402 (PRIVILEGE), which has no
        // predicate here.
        return getString(R.string.error);
    }

    /**
     * The full text of a failed login, telling the user what to do.
     */
    public String interpreteNotLoginExceptionForLong(NotLoginException e) {
        if (e == null) {
            return "";
        }
        // Only relay errnos 19, 4 and 100 get their own text here; any other relay errno falls
        // through to the later checks.
        if (e.isRelayTunnelDisabled()) {
            return getString(R.string.error_tunnel_disabled);
        } else if (e.isQuickConnectIdNotFound() || e.isQuickConnectNoServerInfo()) {
            return getString(R.string.error_quick_connect_not_enabled);
        } else if (e.isCertificateDiffer()) {
            // getCertificateFingerprintException() is non-null here because isCertificateDiffer()
            // was just true; the received fingerprint is formatted into the prompt.
            return getString(R.string.replace_certificate_confirm, e.getCertificateFingerprintException().getReceivedFingerprint());
        } else if (e.isAuthFail()) {
            return getString(mIsRelogin ? R.string.error__login__wrong_password__action : R.string.error__login__wrong_account_password__action);
        } else if (e.isNoPermissionError()) {
            // During a relogin a lost permission reads as an expired session, and on a first login
            // as missing privilege.
            return getString(mIsRelogin ? R.string.error__login__session_timeout__action : R.string.error__login__no_privilege__action);
        } else if (e.isOtpRequire()) {
            return getString(R.string.error__login__otp_required__action);
        } else if (e.isOtpInvalid()) {
            return getString(R.string.error__login__otp_incorrect__action);
        } else if (e.isInvalidPortalPort()) {
            return getString(R.string.error__login__auth_port_invalid__action);
        } else if (e.isOtpForced()) {
            return getString(R.string.error__login__otp_enforced__action);
        } else if (e.isMaxTries()) {
            return getString(R.string.error__login__max_tries__action);
        } else if (e.isPwdExpiredCantChange() || e.isPwdExpired()) {
            return getString(R.string.error_pwd_expired);
        } else if (e.isPwdMustChange()) {
            return getString(R.string.error_pwd_must_change);
        } else if (e.isAccLocked()) {
            return getString(R.string.error_account_locked);
        } else if (e.isNetworkError()) {
            return super.interpreteException(e);
        }
        return getString(R.string.error);
    }
}
