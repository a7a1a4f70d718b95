package com.zalvono.sylib.sycertificatemanager.interceptor;

import android.content.Context;

import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateHostNotMatchException;
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateUntrustedException;
import com.zalvono.sylib.syhttp3.SyHttpClient;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Decides on the server certificate when the client's own verification is off: a certificate
 * signed by a trusted authority and issued for the host is legal; otherwise it passes only when
 * the user trusted it for that host (CertificateStorageManager), else the request fails with
 * CertificateUntrustedException or CertificateHostNotMatchException. It runs on the connection
 * (SyHttpClient adds it as a network interceptor), so it decides on the certificate chain of the
 * TLS session before the request, and so any password in it, is sent.
 */
public class SynoCertificateInterceptor implements Interceptor {
    private final SyHttpClient mSyHttpClient;
    private final Context mContext;
    private final String mUserInputAddress;

    public SynoCertificateInterceptor(SyHttpClient syHttpClient, Context context, String userInputAddress) {
        mSyHttpClient = syHttpClient;
        mContext = context.getApplicationContext();
        mUserInputAddress = userInputAddress;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Connection connection = chain.connection();
        if (!request.isHttps() || mSyHttpClient.getVerifyCertificate() || connection == null
                || !(connection.socket() instanceof SSLSocket)) {
            return chain.proceed(request);
        }

        // The chain as the server sent it: OkHttp's handshake keeps only a chain that it could
        // clean up to a trusted root, which is none for a self-signed certificate.
        Certificate[] peerCertificates = ((SSLSocket) connection.socket()).getSession().getPeerCertificates();
        if (peerCertificates.length == 0 || !(peerCertificates[0] instanceof X509Certificate)) {
            return chain.proceed(request);
        }

        String host = request.url().host();
        X509Certificate[] chainCertificates = new X509Certificate[peerCertificates.length];
        for (int i = 0; i < chainCertificates.length; i++) {
            chainCertificates[i] = (X509Certificate) peerCertificates[i];
        }
        X509Certificate certificate = chainCertificates[0];

        boolean isChainTrusted = isTrustedByAuthority(chainCertificates);
        boolean isHostMatched = OkHostnameVerifier.INSTANCE.verify(host, certificate);
        if (isChainTrusted && isHostMatched) {
            CertificateStorageManager.setIsLegalCertificate(true);
            return chain.proceed(request);
        }

        if (CertificateStorageManager.getInstance(mContext).isTrusted(host, certificate)) {
            return chain.proceed(request);
        }

        CertificateStorageManager.setIsLegalCertificate(false);
        if (isChainTrusted) {
            throw new CertificateHostNotMatchException(host, mUserInputAddress, certificate);
        }
        throw new CertificateUntrustedException(host, mUserInputAddress, certificate);
    }

    private static boolean isTrustedByAuthority(X509Certificate[] chain) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    ((X509TrustManager) trustManager).checkServerTrusted(chain, chain[0].getPublicKey().getAlgorithm());
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
