/*
 * Shows the stored certificate items that belong to the server at getUserInputAddress() in a
 * ListView, and untrusts one after the user confirms it in a dialog. onCreate builds the view,
 * wires clicks and fills the list. refresh rebuilds mItems and the row texts together.
 * confirmRemove untrusts the chosen item through CertificateStorageManager and then calls refresh
 * again.
 */
package com.zalvono.sylib.sycertificatemanager.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zalvono.sylib.data.SynoURL;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylib.sycertificatemanager.R;
import com.zalvono.sylibx.sycertificatemanager.CertificateItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the certificates the user trusted for the server at getUserInputAddress(); choosing one
 * offers to remove the trust.
 */
public abstract class AbstractCertificateManageActivity extends AppCompatActivity {

    private ListView mListView;
    /**
     * Kept in the same order as the adapter rows, so a clicked position indexes the item shown at
     * that row; refresh must fill both in the same loop.
     */
    private final List<CertificateItem> mItems = new ArrayList<>();

    /**
     * The address the user typed for the current server.
     */
    public abstract String getUserInputAddress();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.certificate_manage);
        mListView = new ListView(this);
        setContentView(mListView);
        // Indexes mItems by list position, which holds only because mItems and the adapter rows
        // are built side by side.
        mListView.setOnItemClickListener((parent, view, position, id) -> confirmRemove(mItems.get(position)));
        refresh();
    }

    private void refresh() {
        String address = getUserInputAddress();
        String host = null;
        try {
            // Any exception from parsing leaves host null, which below turns off filtering so
            // every stored item is listed.
            host = new SynoURL(address).getHost();
        } catch (Exception ignored) {
        }

        // Cleared first so that a refresh after an untrust does not keep the removed item or shift
        // positions.
        mItems.clear();
        List<String> rows = new ArrayList<>();
        for (CertificateItem item : CertificateStorageManager.getInstance(this).getCertificateItems()) {
            // Matches the host case-insensitively, or the exact typed address stored with the
            // item; equalsIgnoreCase(null) is false.
            boolean isForServer = item.getHost().equalsIgnoreCase(host)
                    || (address != null && address.equals(item.getUserInputAddress()));
            if (host == null || isForServer) {
                mItems.add(item);
                rows.add(item.getHost() + "\n" + item.getFingerprint());
            }
        }
        // Each row reads host, a newline, then fingerprint, shown as one text item by
        // simple_list_item_1.
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void confirmRemove(CertificateItem item) {
        new AlertDialog.Builder(this)
                .setTitle(item.getHost())
                .setMessage(item.getFingerprint())
                .setPositiveButton(R.string.str_remove, (dialog, which) -> {
                    CertificateStorageManager.getInstance(this).untrust(item);
                    // Rebuilds the list so the untrusted item disappears and positions line up
                    // with mItems again.
                    refresh();
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }
}
