/*
 * Carries a lost or refused login and lets callers ask why without reading raw codes. The auth
 * predicates read the held WebApiError, while the QuickConnect and certificate predicates look
 * only at the exception's cause. Because the two sources are separate, more than one predicate can
 * hold at once, so the interpreters test them in a fixed order and the first true one decides the
 * message.
 */
package com.zalvono.sylib.syapi.webapi.net.exceptions;

import com.zalvono.sylib.syapi.webapi.request.WebApiError;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.RelayException;

import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;

/**
 * The session is lost and a new login is needed: the server answered a session error, a login was
 * refused (the SYNO.API.Auth code tells why), or the server could not be reached to log in again.
 */
public class NotLoginException extends WebApiErrorException {
    /**
     * Relay errno values compared by the QuickConnect checks below; any other errno makes all
     * three checks false.
     */
    private static final int RELAY_ERRNO_QUICK_CONNECT_ID_NOT_FOUND = 4;
    private static final int RELAY_ERRNO_TUNNEL_DISABLED = 19;
    private static final int RELAY_ERRNO_NO_SERVER_INFO = 100;

    public NotLoginException(WebApiError webApiError) {
        super(webApiError);
    }

    public NotLoginException(WebApiError webApiError, Throwable cause) {
        super(webApiError, cause);
    }

    public int getWebApiErrorCode() {
        // Returns 0 when no WebApiError is held, a value that matches no code in Common.
        return getWebApiError() != null ? getWebApiError().getErrorCode() : 0;
    }

    private boolean isAuthError(Common.AUTH_ERROR authError) {
        WebApiError error = getWebApiError();
        // Requires isFromAuthApi() as well as the number, so the same code flagged as not from the
        // auth API gives false.
        return error != null && error.isFromAuthApi() && error.getErrorCode() == authError.getCode();
    }

    public boolean isNoPermissionError() {
        return getWebApiError() != null && getWebApiError().isNoPermissionError();
    }

    public boolean isAuthFail() {
        return isAuthError(Common.AUTH_ERROR.INVALID);
    }

    public boolean isAuthDisabled() {
        return isAuthError(Common.AUTH_ERROR.DISABLED);
    }

    public boolean isOtpRequire() {
        return isAuthError(Common.AUTH_ERROR.OTP_REQUIRE);
    }

    public boolean isOtpInvalid() {
        return isAuthError(Common.AUTH_ERROR.OTP_INVALID);
    }

    public boolean isInvalidPortalPort() {
        return isAuthError(Common.AUTH_ERROR.PORTAL_PORT_INVALID);
    }

    public boolean isOtpForced() {
        return isAuthError(Common.AUTH_ERROR.OTP_ENFORCED);
    }

    public boolean isMaxTries() {
        return isAuthError(Common.AUTH_ERROR.MAX_TRIES);
    }

    public boolean isPwdExpiredCantChange() {
        return isAuthError(Common.AUTH_ERROR.PWD_EXPIRED_CANT_CHANGE);
    }

    public boolean isPwdExpired() {
        return isAuthError(Common.AUTH_ERROR.PWD_EXPIRED);
    }

    public boolean isPwdMustChange() {
        return isAuthError(Common.AUTH_ERROR.PWD_MUST_CHANGE);
    }

    public boolean isAccLocked() {
        return isAuthError(Common.AUTH_ERROR.ACCOUNT_LOCKED);
    }

    private int getRelayErrno() {
        // Gives -1 when the cause is not a RelayException; -1 equals none of 4, 19 or 100, so the
        // three errno checks then all return false.
        return getCause() instanceof RelayException ? ((RelayException) getCause()).getErrno() : -1;
    }

    /**
     * The QuickConnect ID could not be resolved to a reachable address.
     */
    public boolean isQuickConnectFailed() {
        // True for any relay errno, including the three named below and all others.
        return getCause() instanceof RelayException;
    }

    public boolean isQuickConnectIdNotFound() {
        return getRelayErrno() == RELAY_ERRNO_QUICK_CONNECT_ID_NOT_FOUND;
    }

    public boolean isQuickConnectNoServerInfo() {
        return getRelayErrno() == RELAY_ERRNO_NO_SERVER_INFO;
    }

    public boolean isRelayTunnelDisabled() {
        return getRelayErrno() == RELAY_ERRNO_TUNNEL_DISABLED;
    }

    /**
     * The server presents another certificate than the one trusted for it.
     */
    public boolean isCertificateDiffer() {
        return getCause() instanceof CertificateFingerprintException;
    }

    public CertificateFingerprintException getCertificateFingerprintException() {
        // Null unless isCertificateDiffer() holds, so callers test that first.
        return isCertificateDiffer() ? (CertificateFingerprintException) getCause() : null;
    }

    /**
     * The certificate problem that stopped the login, or null.
     */
    public Exception getCertificateException() {
        Throwable cause = getCause();
        // A direct cause of one of the three certificate kinds is returned as it is.
        if (cause instanceof CertificateFingerprintException
                || cause instanceof SSLException
                || cause instanceof CertificateException) {
            return (Exception) cause;
        }
        // Looks one level deeper for a CertificateException wrapped in another exception; deeper
        // nesting is not searched and gives null.
        if (cause != null && cause.getCause() instanceof CertificateException) {
            return (Exception) cause.getCause();
        }
        return null;
    }
}
