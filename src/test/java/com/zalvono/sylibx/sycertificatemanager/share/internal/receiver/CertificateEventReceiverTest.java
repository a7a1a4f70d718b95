/*
 * Sends the certificate receiver each kind of event another app would broadcast and checks
 * CertificateStorageManager's stored items after each one. The events are: one added item, a full
 * list, a request answered by a broadcast to the requesting package, one deletion and a full
 * deletion.
 */
package com.zalvono.sylibx.sycertificatemanager.share.internal.receiver;

import static com.zalvono.sylibx.sycertificatemanager.share.internal.receiver.AbstractCertificateEventReceiver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylibx.sycertificatemanager.CertificateItem;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** The maker's other apps share trusted certificates with the app through its certificate receiver. */
@RunWith(StartApp.Runner.class)
public class CertificateEventReceiverTest {

    @Test
    public void aSiblingsCertificateEventsChangeTheTrustedOnesAndARequestIsAnswered() {
        App app = App.getInstance();
        CertificateStorageManager storage = CertificateStorageManager.getInstance(app);
        CertificateItem old = new CertificateItem("nas.example", null, "", "AA:01");
        CertificateItem renewed = new CertificateItem("NAS.example", null, "", "AA:02");
        CertificateItem other = new CertificateItem("other.example", null, "", "BB:01");
        storage.addCertificateItem(old);

        send(new Intent(ACTION_ADD_ONE).putExtra(KEY_CERTIFICATE_ITEM, new Gson().toJson(renewed)));
        send(new Intent(ACTION_SEND_ALL).putExtra(KEY_CERTIFICATE_ALL_ITEM, new Gson().toJson(List.of(other))));
        // The old item is replaced even though its host differs only in letter case. The full list
        // adds to the store rather than replacing it.
        assertEquals("a host keeps one certificate, the latest", List.of(renewed, other), storage.getCertificateItems());

        send(new Intent(ACTION_REQUEST_ALL).putExtra(KEY_SOURCE_PACKAGE, "com.zalvono.dsfile"));
        // Robolectric records every sent broadcast. The answer is the SEND_ALL broadcast addressed
        // to the requesting package, and get() fails the test if there is none.
        Intent answer = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> ACTION_SEND_ALL.equals(i.getAction()) && "com.zalvono.dsfile".equals(i.getPackage())).findFirst().get();
        // Compares the JSON text, so both the order and the encoding must match what Gson produces
        // for the stored list.
        assertEquals(new Gson().toJson(List.of(renewed, other)), answer.getStringExtra(KEY_CERTIFICATE_ALL_ITEM));

        send(new Intent(ACTION_DELETE_ONE).putExtra(KEY_CERTIFICATE_ITEM, new Gson().toJson(other)));
        assertEquals(List.of(renewed), storage.getCertificateItems());
        send(new Intent(ACTION_DELETE_ALL));
        assertTrue(storage.getCertificateItems().isEmpty());
    }

    private static void send(Intent intent) {
        // Restricted to the app's package and to receivers holding PERMISSION. Idling the main
        // looper runs the receiver before the test checks storage.
        App.getInstance().sendBroadcast(intent.setPackage(App.getInstance().getPackageName()), PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
