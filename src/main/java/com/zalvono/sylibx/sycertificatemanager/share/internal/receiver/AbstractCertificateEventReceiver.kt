/*
 * Turns certificate broadcasts from other apps into changes to this app's
 * CertificateStorageManager, then calls the matching handle* hook. Each action reads its JSON
 * extra with Gson and updates storage before calling the hook, so a hook that reads storage sees
 * the new state. REQUEST_ALL and SEND_ALL form a round trip: one receiver answers a request with
 * its whole list, addressed to the package that asked, and the receiver in that package merges the
 * list and signals that sync is complete. JSON that is missing or malformed is logged and skipped.
 */
package com.zalvono.sylibx.sycertificatemanager.share.internal.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateShare

/**
 * Receives the certificate events of the maker's other apps: applies each one to this app's
 * CertificateStorageManager (without sharing it on), answers a request for all certificates, then
 * tells the app through the handle* hooks.
 */
abstract class AbstractCertificateEventReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "AbstractCertificateEventReceiver"

        /**
         * Senders and receivers of every action below must hold this permission, the one the
         * maker's apps already hold for sharing login history.
         */
        const val PERMISSION: String = "com.zalvono.PERMISSION_ACCESS_SHARE_HISTORY_DATA"

        /**
         * Senders and receivers match on these strings, so changing one breaks exchange with apps
         * that still use the old value.
         */
        const val ACTION_ADD_ONE: String = "com.zalvono.sycertificatemanager.ADD_ONE"
        const val ACTION_DELETE_ONE: String = "com.zalvono.sycertificatemanager.DELETE_ONE"
        const val ACTION_DELETE_ALL: String = "com.zalvono.sycertificatemanager.DELETE_ALL"
        const val ACTION_REQUEST_ALL: String = "com.zalvono.sycertificatemanager.REQUEST_ALL"
        const val ACTION_SEND_ALL: String = "com.zalvono.sycertificatemanager.SEND_ALL"

        /**
         * CERTIFICATE_ITEM carries one CertificateItem as Gson JSON and ALL_ITEM carries a JSON
         * array of them. SOURCE_PACKAGE names the package a reply goes to, and TARGET_PACKAGES is
         * a string list handed to the hooks unchanged.
         */
        const val KEY_CERTIFICATE_ITEM: String = "com.zalvono.sycertificatemanager.CERTIFICATE_ITEM"
        const val KEY_CERTIFICATE_ALL_ITEM: String = "com.zalvono.sycertificatemanager.ALL_ITEM"
        const val KEY_SOURCE_PACKAGE: String = "com.zalvono.sycertificatemanager.SYNO_APP"
        const val KEY_TARGET_PACKAGES: String = "com.zalvono.sycertificatemanager.TARGET_PACKAGE"
    }

    /**
     * Each hook runs after the storage change has been made. sentList is null when the broadcast
     * had no TARGET_PACKAGES extra.
     */
    abstract fun handleAddOne(context: Context, certificateItem: CertificateItem, sentList: List<String>?)
    abstract fun handleDeleteOne(context: Context, certificateItem: CertificateItem, sentList: List<String>?)
    abstract fun handleDeleteAll(context: Context, sentList: List<String>?)
    abstract fun handleSendAll(context: Context, certificateItemList: List<CertificateItem>)
    /**
     * Called whether or not a reply was sent; senderPackageName may be null or empty.
     */
    abstract fun handleRequestAll(context: Context, senderPackageName: String?)

    override fun onReceive(context: Context?, intent: Intent?) {
        // Without a context, an intent or a non-empty action, nothing is stored and no hook runs.
        if (context == null || intent == null || TextUtils.isEmpty(intent.action)) return
        Log.d(TAG, intent.action ?: "")
        // Read once for every action, but only the add and delete hooks receive it.
        val sentList = intent.getStringArrayListExtra(KEY_TARGET_PACKAGES)
        val storageManager = CertificateStorageManager.getInstance(context)

        when (intent.action) {
            // parseItem returns null for a missing or unparsable extra, so the let skips both the
            // storage change and the hook.
            ACTION_ADD_ONE -> parseItem(intent.getStringExtra(KEY_CERTIFICATE_ITEM))?.let { item ->
                storageManager.addCertificateItem(item)
                handleAddOne(context, item, sentList)
            }

            ACTION_DELETE_ONE -> parseItem(intent.getStringExtra(KEY_CERTIFICATE_ITEM))?.let { item ->
                storageManager.deleteCertificateItem(item)
                handleDeleteOne(context, item, sentList)
            }

            ACTION_DELETE_ALL -> {
                storageManager.deleteAll()
                handleDeleteAll(context, sentList)
            }

            ACTION_REQUEST_ALL -> {
                val senderPackageName = intent.getStringExtra(KEY_SOURCE_PACKAGE)
                // With no sender there is nobody to answer, so no reply is sent, but the hook
                // still runs.
                if (!TextUtils.isEmpty(senderPackageName)) {
                    val response = Intent(ACTION_SEND_ALL)
                    // setPackage limits delivery to the requester, and PERMISSION also requires
                    // the receiving side to hold that permission.
                    response.setPackage(senderPackageName)
                    // The reply is the same Gson JSON array that parseItemList reads on the other
                    // side.
                    response.putExtra(KEY_CERTIFICATE_ALL_ITEM, Gson().toJson(storageManager.certificateItems))
                    context.sendBroadcast(response, PERMISSION)
                }
                handleRequestAll(context, senderPackageName)
            }

            ACTION_SEND_ALL -> {
                val items = parseItemList(intent.getStringExtra(KEY_CERTIFICATE_ALL_ITEM))
                // If parsing failed, items is empty, yet notifySyncComplete and the hook still
                // run.
                storageManager.addCertificateItems(items)
                CertificateShare.notifySyncComplete()
                handleSendAll(context, items)
            }
        }
    }

    private fun parseItem(json: String?): CertificateItem? = try {
        json?.let { Gson().fromJson(it, CertificateItem::class.java) }
    } catch (e: Exception) {
        Log.e(TAG, "parseItem: ", e)
        null
    }

    /**
     * The TypeToken keeps the element type that erasure would otherwise lose. A missing extra, or
     * JSON that is the literal null, falls to emptyList through the elvis operator, and a parse
     * error also yields emptyList.
     */
    private fun parseItemList(json: String?): List<CertificateItem> = try {
        json?.let {
            Gson().fromJson<List<CertificateItem>>(it, object : TypeToken<List<CertificateItem>>() {}.type)
        } ?: emptyList()
    } catch (e: Exception) {
        Log.e(TAG, "parseItemList: ", e)
        emptyList()
    }
}
