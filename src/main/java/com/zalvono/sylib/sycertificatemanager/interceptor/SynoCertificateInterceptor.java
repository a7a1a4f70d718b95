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
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Handshake;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Decides on the server certificate when the client's own verification is off: a certificate
 * signed by a trusted authority and issued for the host is legal; otherwise it passes only when
 * the user trusted it for that host (CertificateStorageManager), else the request fails with
 * CertificateUntrustedException or CertificateHostNotMatchException.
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
        Response response = chain.proceed(request);
        if (!request.isHttps() || mSyHttpClient.getVerifyCertificate()) {
            return response;
        }

        Handshake handshake = response.handshake();
        List<Certificate> peerCertificates = handshake != null ? handshake.peerCertificates() : null;
        if (peerCertificates == null || peerCertificates.isEmpty() || !(peerCertificates.get(0) instanceof X509Certificate)) {
            return response;
        }

        String host = request.url().host();
        X509Certificate[] chainCertificates = new X509Certificate[peerCertificates.size()];
        for (int i = 0; i < chainCertificates.length; i++) {
            chainCertificates[i] = (X509Certificate) peerCertificates.get(i);
        }
        X509Certificate certificate = chainCertificates[0];

        boolean isChainTrusted = isTrustedByAuthority(chainCertificates);
        boolean isHostMatched = OkHostnameVerifier.INSTANCE.verify(host, certificate);
        if (isChainTrusted && isHostMatched) {
            CertificateStorageManager.setIsLegalCertificate(true);
            return response;
        }

        if (CertificateStorageManager.getInstance(mContext).isTrusted(host, certificate)) {
            return response;
        }

        response.close();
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
