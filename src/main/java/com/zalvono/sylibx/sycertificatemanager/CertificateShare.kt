/*
 * Shares certificate events with other apps that hold PERMISSION, and asks one of them for its
 * whole certificate list. init must run first: until then the event methods send nothing and a
 * query completes at once. A query stores one pending listener, which fires exactly once: when
 * notifySyncComplete is called, or immediately if no app qualifies. onAddOne, onDeleteOne and
 * onDeleteAll turn the item into JSON with Gson. broadcastToOtherSynoApps then sends it, along
 * with the set of packages that the event reaches.
 */
package com.zalvono.sylibx.sycertificatemanager

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import com.google.gson.Gson
import com.zalvono.sylibx.sycertificatemanager.share.internal.receiver.AbstractCertificateEventReceiver.Companion.ACTION_ADD_ONE
import com.zalvono.sylibx.sycertificatemanager.share.internal.receiver.AbstractCertificateEventReceiver.Companion.ACTION_DELETE_ALL
import com.zalvono.sylibx.sycertificatemanager.share.internal.receiver.AbstractCertificateEventReceiver.Companion.ACTION_DELETE_ONE
import com.zalvono.sylibx.sycertificatemanager.share.internal.receiver.AbstractCertificateEventReceiver.Companion.ACTION_REQUEST_ALL
import com.zalvono.sylibx.sycertificatemanager.share.internal.receiver.AbstractCertificateEventReceiver.Companion.KEY_CERTIFICATE_ITEM
import com.zalvono.sylibx.sycertificatemanager.share.internal.receiver.AbstractCertificateEventReceiver.Companion.KEY_SOURCE_PACKAGE
import com.zalvono.sylibx.sycertificatemanager.share.internal.receiver.AbstractCertificateEventReceiver.Companion.KEY_TARGET_PACKAGES
import com.zalvono.sylibx.sycertificatemanager.share.internal.receiver.AbstractCertificateEventReceiver.Companion.PERMISSION
import java.util.concurrent.atomic.AtomicReference

/**
 * Shares trusted certificates with the maker's other apps through explicit broadcasts that
 * require PERMISSION, and asks one such app for all of its trusted certificates.
 */
object CertificateShare {

    fun interface CertificateQueryListener {
        fun onCertificateQueryComplete()
    }

    /**
     * Null until init; each public method checks it before doing anything.
     */
    private var mContext: Context? = null
    /**
     * Holds at most one pending listener. A newer query overwrites an older listener, and the
     * older one is then never called.
     */
    private val mQueryListener: AtomicReference<CertificateQueryListener?> = AtomicReference(null)

    /**
     * Only the first call takes effect; the application context is kept.
     */
    @JvmStatic
    fun init(context: Context) {
        if (mContext == null) {
            mContext = context.applicationContext
        }
    }

    @JvmStatic
    fun notifySyncComplete() {
        // getAndSet(null) makes sure the listener fires only once; calling this again with nothing
        // pending does nothing.
        mQueryListener.getAndSet(null)?.onCertificateQueryComplete()
    }

    /**
     * Asks one other app holding PERMISSION for its trusted certificates; the answer arrives as
     * ACTION_SEND_ALL. Completes at once when not initialised or when there is no such app.
     */
    @JvmStatic
    fun queryCertificatesFromSynoApps(listener: CertificateQueryListener?) {
        val context = mContext
        if (context == null) {
            listener?.onCertificateQueryComplete()
            return
        }

        val mePackageName = context.packageName
        val intent = Intent(ACTION_REQUEST_ALL)
        val pm = context.packageManager
        val receivers = pm.queryBroadcastReceivers(intent, 0)
        // The listener is stored before any broadcast is sent, so an answer is never handled
        // before it is in place.
        mQueryListener.set(listener)

        if (receivers.size > 0) {
            // After the shuffle, the first app that qualifies gets the request, so repeated
            // queries may go to different apps.
            receivers.shuffle()
            for (resolveInfo in receivers) {
                val sendToPackageName = resolveInfo.activityInfo.packageName
                val hasPermission = pm.checkPermission(PERMISSION, sendToPackageName) == PackageManager.PERMISSION_GRANTED
                // Skips this app and any app without PERMISSION; setPackage makes the broadcast
                // explicit to the chosen app.
                if (!TextUtils.equals(mePackageName, sendToPackageName) && hasPermission) {
                    intent.setPackage(sendToPackageName)
                    intent.putExtra(KEY_SOURCE_PACKAGE, mePackageName)
                    context.sendBroadcast(intent, PERMISSION)
                    // Returns with the listener still pending; it fires when notifySyncComplete is
                    // called.
                    return
                }
            }
        }

        // Reached only when no other app qualifies, so the query completes at once.
        mQueryListener.getAndSet(null)?.onCertificateQueryComplete()
    }

    @JvmStatic
    fun onAddOne(item: CertificateItem, sentList: List<String>?) {
        mContext?.let { broadcastToOtherSynoApps(it, ACTION_ADD_ONE, Gson().toJson(item), sentList) }
    }

    @JvmStatic
    fun onDeleteOne(item: CertificateItem, sentList: List<String>?) {
        mContext?.let { broadcastToOtherSynoApps(it, ACTION_DELETE_ONE, Gson().toJson(item), sentList) }
    }

    @JvmStatic
    fun onDeleteAll(sentList: List<String>?) {
        mContext?.let { broadcastToOtherSynoApps(it, ACTION_DELETE_ALL, null, sentList) }
    }

    /**
     * Sends the event separately to each other app that holds PERMISSION and is not in sentList.
     */
    private fun broadcastToOtherSynoApps(context: Context, action: String, itemJson: String?, sentList: List<String>?) {
        val intent = Intent(action)
        val mePackageName = context.packageName
        val pm = context.packageManager
        val receivers = pm.queryBroadcastReceivers(intent, 0)
        if (receivers.size == 0) {
            return
        }

        // For example, receivers A, A, B and this app, with sentList [B], give [A].
        val receiverPackageList = receivers.map { it.activityInfo.packageName }.filter { packageName ->
            packageName != mePackageName && sentList?.contains(packageName) != true &&
                pm.checkPermission(PERMISSION, packageName) == PackageManager.PERMISSION_GRANTED
        }.distinct()

        // The target set is sentList plus the receivers plus this app; in the example above, {B,
        // A, this app}.
        val distributePackages = HashSet<String>(sentList ?: emptyList()).apply {
            addAll(receiverPackageList)
            add(mePackageName)
        }
        intent.putStringArrayListExtra(KEY_TARGET_PACKAGES, ArrayList(distributePackages))
        // onDeleteAll passes null, so its intent carries no item.
        if (!itemJson.isNullOrEmpty()) {
            intent.putExtra(KEY_CERTIFICATE_ITEM, itemJson)
        }

        // The same Intent is reused for every send; setPackage only changes the target, and the
        // extras stay the same.
        for (sendTo in receiverPackageList) {
            intent.setPackage(sendTo)
            context.sendBroadcast(intent, PERMISSION)
        }
    }
}
