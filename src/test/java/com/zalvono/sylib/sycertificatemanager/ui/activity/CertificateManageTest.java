/*
 * Trusts three certificates in CertificateStorageManager, sets the connection to
 * "nas.example:5001" and opens CertificateManageActivity. The screen must list only the two
 * certificates tied to that server, as name and fingerprint. Clicking the first row and confirming
 * the dialog must remove that certificate from storage and from the list.
 */
package com.zalvono.sylib.sycertificatemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.CertificateManageActivity;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylib.syapi.webapi.data.ConnectData;
import com.zalvono.sylibx.sycertificatemanager.CertificateItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The certificate screen lists the certificates trusted for the server in use and removes one on confirmation. */
@RunWith(StartApp.Runner.class)
public class CertificateManageTest {

    @Test
    public void listsTheServersTrustedCertificatesAndRemovesOne() throws Exception {
        App app = App.getInstance();
        // Set before the screen is launched, so the list is filtered by this address.
        app.getTopManagerComponent().loginManager().getMailWorkEnvironment().setConnection(new ConnectData("nas.example:5001", false));
        CertificateStorageManager storage = CertificateStorageManager.getInstance(app);
        // Listed although its name differs from the connection host in case and its second field
        // is null.
        CertificateItem own = new CertificateItem("NAS.example", null, "", "AA:01");
        CertificateItem relayed = new CertificateItem("relay.example", "nas.example:5001", "", "BB:02");
        // Never listed, because its fields name another host, yet it must survive the removal.
        CertificateItem other = new CertificateItem("other.example", "other.example", "", "CC:03");
        for (CertificateItem item : List.of(own, relayed, other)) {
            storage.trust(item);
        }

        CertificateManageActivity screen = (CertificateManageActivity) StartApp.launch(new Intent(app, CertificateManageActivity.class));
        ListView list = (ListView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        List<String> rows = StartApp.texts(list);
        // Each row is the name and fingerprint joined by a newline, in the order trusted; the
        // actual rows are the failure message.
        assertEquals(rows.toString(), List.of("NAS.example\nAA:01", "relay.example\nBB:02"), rows);

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Idling runs the work the click posted, so the confirmation dialog exists before its
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the first row's certificate leaves the other two in storage, including the
        // unlisted one.
        assertEquals(List.of(relayed, other), storage.getCertificateItems());
        assertEquals(List.of("relay.example\nBB:02"), StartApp.texts(list));
    }
}
