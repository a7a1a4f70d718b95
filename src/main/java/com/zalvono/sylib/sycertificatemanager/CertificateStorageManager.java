package com.zalvono.sylib.sycertificatemanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;
import com.zalvono.sylibx.sycertificatemanager.CertificateItem;
import com.zalvono.sylibx.sycertificatemanager.CertificateShare;

import java.lang.reflect.Type;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The certificates the user trusted, per host, kept in preferences and shared with the maker's
 * other apps. Also tells whether the current server's certificate is legal (valid for its host)
 * or trusted.
 */
public class CertificateStorageManager {
    private static final String PREF_NAME = "certificate_storage";
    private static final String KEY_ITEMS = "certificate_items";

    private static volatile CertificateStorageManager sInstance;

    private static final BehaviorSubject<Boolean> sIsLegalOrTrustedCertificate = BehaviorSubject.createDefault(true);

    private final SharedPreferences mPref;
    private final List<CertificateItem> mItems;

    private CertificateStorageManager(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mItems = readFromPreference();
    }

    public static CertificateStorageManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CertificateStorageManager.class) {
                if (sInstance == null) {
                    Context appContext = context.getApplicationContext();
                    CertificateShare.init(appContext);
                    sInstance = new CertificateStorageManager(appContext);
                }
            }
        }
        return sInstance;
    }

    /**
     * Whether the certificate of the server in use is valid for its host. A login starts by
     * setting it to true; the certificate check sets it to false when it fails.
     */
    public static void setIsLegalCertificate(boolean isLegal) {
        sIsLegalOrTrustedCertificate.onNext(isLegal);
    }

    /**
     * Emits the current state, then each change: true when the certificate is legal or has been
     * trusted by the user.
     */
    public static Observable<Boolean> getObservableIsLegalOrTrustedCertificate() {
        return sIsLegalOrTrustedCertificate.distinctUntilChanged();
    }

    public synchronized List<CertificateItem> getCertificateItems() {
        return new ArrayList<>(mItems);
    }

    public synchronized boolean isTrusted(String host, X509Certificate certificate) {
        String fingerprint = CertificateUtil.getFingerprint(certificate);
        for (CertificateItem item : mItems) {
            if (item.getHost().equalsIgnoreCase(host) && item.getFingerprint().equals(fingerprint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user trusts this certificate for its host; it replaces any other one kept for that host
     * and is shared with the other apps.
     */
    public void trust(CertificateItem item) {
        addCertificateItem(item);
        CertificateShare.onAddOne(item, null);
        sIsLegalOrTrustedCertificate.onNext(true);
    }

    /**
     * The user no longer trusts this certificate; the other apps are told too.
     */
    public void untrust(CertificateItem item) {
        deleteCertificateItem(item);
        CertificateShare.onDeleteOne(item, null);
    }

    /**
     * Adds without sharing.
     */
    public synchronized void addCertificateItem(CertificateItem item) {
        removeHost(item.getHost());
        mItems.add(item);
        saveToPreference();
    }

    public synchronized void addCertificateItems(List<CertificateItem> items) {
        for (CertificateItem item : items) {
            removeHost(item.getHost());
            mItems.add(item);
        }
        saveToPreference();
    }

    public synchronized void deleteCertificateItem(CertificateItem item) {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).isSameAs(item)) {
                mItems.remove(i);
            }
        }
        saveToPreference();
    }

    public synchronized void deleteAll() {
        mItems.clear();
        saveToPreference();
    }

    private void removeHost(String host) {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).getHost().equalsIgnoreCase(host)) {
                mItems.remove(i);
            }
        }
    }

    private List<CertificateItem> readFromPreference() {
        List<CertificateItem> items = null;
        try {
            Type type = new TypeToken<List<CertificateItem>>() {
            }.getType();
            items = new Gson().fromJson(mPref.getString(KEY_ITEMS, ""), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items != null ? new ArrayList<>(items) : new ArrayList<>();
    }

    private void saveToPreference() {
        mPref.edit().putString(KEY_ITEMS, new Gson().toJson(mItems)).apply();
    }
}
