package com.zalvono.sylib.syhttp3;

import android.content.Context;
import android.util.Log;

import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.Socket;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Wraps an OkHttpClient. The wrapped client is immutable, so adding or removing an interceptor
 * rebuilds it; {@link #getClient()} always returns the current one.
 * <p>
 * With verifyCertificate off, TLS accepts any server certificate and hostname, and the decision is
 * left to an interceptor (the certificate manager's one). With verifyCertificateFingerprint on,
 * the SHA-256 fingerprint of the server certificate is pinned per host on first use, and a later
 * different one fails with {@link CertificateFingerprintException}.
 */
public class SyHttpClient {
    private static final String TAG = SyHttpClient.class.getSimpleName();

    private static volatile boolean sUseHolePunch = false;

    private OkHttpClient mBaseClient;
    private OkHttpClient mClient;
    private final CookieHandler mCookieHandler;
    private boolean mVerifyCertificate = true;
    private boolean mVerifyCertificateFingerprint = true;

    public SyHttpClient(OkHttpClient client) {
        mBaseClient = client;
        mCookieHandler = null;
    }

    /**
     * Cookies go through the given handler, so a WebView or other java.net user can share them.
     */
    public SyHttpClient(OkHttpClient client, CookieHandler cookieHandler) {
        mBaseClient = client.newBuilder().cookieJar(new JavaNetCookieJar(cookieHandler)).build();
        mCookieHandler = cookieHandler;
    }

    /**
     * The handler given at construction, or null when the client keeps its own cookie jar.
     */
    public CookieHandler getCookieHandler() {
        return mCookieHandler;
    }

    public synchronized OkHttpClient getClient() {
        if (mClient == null) {
            mClient = buildClient();
        }
        return mClient;
    }

    public Call newCall(Request request) {
        return getClient().newCall(request);
    }

    /**
     * The interceptor runs on the connection, once its TLS handshake is done and before the request
     * is sent (a network interceptor), so it can decide on the server's certificate first.
     */
    public synchronized void addInterceptor(Interceptor interceptor) {
        mBaseClient = mBaseClient.newBuilder().addNetworkInterceptor(interceptor).build();
        mClient = null;
    }

    public synchronized void removeInterceptor(Interceptor interceptor) {
        OkHttpClient.Builder builder = mBaseClient.newBuilder();
        builder.networkInterceptors().remove(interceptor);
        mBaseClient = builder.build();
        mClient = null;
    }

    public synchronized boolean getVerifyCertificate() {
        return mVerifyCertificate;
    }

    public synchronized void setVerifyCertificate(boolean verifyCertificate) {
        mVerifyCertificate = verifyCertificate;
        mClient = null;
    }

    public synchronized boolean getVerifyCertificateFingerprint() {
        return mVerifyCertificateFingerprint;
    }

    public synchronized void setVerifyCertificateFingerprint(boolean verifyCertificateFingerprint) {
        mVerifyCertificateFingerprint = verifyCertificateFingerprint;
        mClient = null;
    }

    /**
     * Whether a QuickConnect address may be reached by hole punching when it is resolved.
     */
    public static void setUseHolePunch(Context context, boolean useHolePunch) {
        sUseHolePunch = useHolePunch;
    }

    public static boolean isUseHolePunch() {
        return sUseHolePunch;
    }

    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder = mBaseClient.newBuilder();
        if (!mVerifyCertificate) {
            try {
                X509TrustManager trustManager = new AcceptAllTrustManager();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
                builder.hostnameVerifier((hostname, session) -> true);
            } catch (Exception e) {
                Log.e(TAG, "buildClient: ", e);
            }
        }
        if (mVerifyCertificateFingerprint) {
            builder.addNetworkInterceptor(new FingerprintInterceptor());
        }
        return builder.build();
    }

    private static class AcceptAllTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    private static class FingerprintInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The chain as the server sent it (OkHttp's handshake keeps none that it could not
            // clean up to a trusted root, as with verifyCertificate off).
            Socket socket = chain.connection() != null ? chain.connection().socket() : null;
            if (socket instanceof SSLSocket) {
                Certificate[] certificates = ((SSLSocket) socket).getSession().getPeerCertificates();
                if (certificates.length > 0) {
                    String hostname = chain.request().url().host();
                    String received = CertificateUtil.getFingerprint(certificates[0]);
                    String stored = CertificateUtil.getFingerprint(hostname);
                    if (stored == null) {
                        CertificateUtil.putFingerprint(hostname, received);
                    } else if (!stored.equals(received)) {
                        throw new CertificateFingerprintException(hostname, stored, received);
                    }
                }
            }
            return chain.proceed(chain.request());
        }
    }
}
