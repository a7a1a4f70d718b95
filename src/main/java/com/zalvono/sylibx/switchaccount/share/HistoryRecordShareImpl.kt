/*
 * Shares account-history changes with other installed apps that hold PERMISSION, using broadcasts
 * aimed at one package each, and asks one such app for its full history. init stores the
 * application context once. Until then the callback's add and delete hooks do nothing, and
 * queryHistoryFromSynoApps completes its listener at once. The callback turns each HistoryRecord
 * into JSON and hands it to broadCastToOtherSynologyApps, which sends it to each permitted
 * receiver not named in sentList. queryHistoryFromSynoApps parks its listener in
 * mHistoryQueryListener, and notifySyncComplete later takes it and clears it so it fires at most
 * once.
 */
package com.zalvono.sylibx.switchaccount.share

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import com.google.gson.Gson
import com.zalvono.sylibx.switchaccount.core.history.interfaces.HistoryQueryListener
import com.zalvono.sylibx.switchaccount.core.history.interfaces.HistoryRecordCallBack
import com.zalvono.sylibx.switchaccount.core.history.interfaces.IHistoryShare
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.share.internal.receiver.AbstractHistoryEventReceiver.Companion.ACTION_ADD_OR_UPDATE
import com.zalvono.sylibx.switchaccount.share.internal.receiver.AbstractHistoryEventReceiver.Companion.ACTION_DELETE_ONE
import com.zalvono.sylibx.switchaccount.share.internal.receiver.AbstractHistoryEventReceiver.Companion.ACTION_REQUEST_ALL
import com.zalvono.sylibx.switchaccount.share.internal.receiver.AbstractHistoryEventReceiver.Companion.KEY_HISTORY_RECORD
import com.zalvono.sylibx.switchaccount.share.internal.receiver.AbstractHistoryEventReceiver.Companion.KEY_SOURCE_PACKAGE
import com.zalvono.sylibx.switchaccount.share.internal.receiver.AbstractHistoryEventReceiver.Companion.KEY_TARGET_PACKAGES
import com.zalvono.sylibx.switchaccount.share.internal.receiver.AbstractHistoryEventReceiver.Companion.PERMISSION
import java.util.concurrent.atomic.AtomicReference

object HistoryRecordShareImpl : IHistoryShare {
    /**
     * Application context, null until init runs; while null, no event is broadcast and queries
     * complete immediately.
     */
    private var mContext: Context? = null
    /**
     * Listener of the latest query; a newer query replaces it. Readers use getAndSet(null), so
     * whichever completion path runs first fires it and the other finds null.
     */
    private val mHistoryQueryListener: AtomicReference<HistoryQueryListener?> = AtomicReference(null)
    /**
     * sentList names packages to skip; it is passed unchanged to broadCastToOtherSynologyApps and
     * may be null.
     */
    private val historyRecordCallBack = object : HistoryRecordCallBack {
        override fun onAddOrUpdateHistory(record: HistoryRecord, sentList: List<String>?) {
            mContext?.let { context ->
                val gson = Gson()
                // Receivers read this JSON back as a HistoryRecord under KEY_HISTORY_RECORD
                // through DataParser.parseData in AbstractHistoryEventReceiver.
                val text = gson.toJson(record)
                broadCastToOtherSynologyApps(
                    context,
                    ACTION_ADD_OR_UPDATE,
                    KEY_HISTORY_RECORD,
                    text,
                    sentList
                )
            }
        }

        // Same path as add or update but with ACTION_DELETE_ONE; the receiving side picks the
        // delete handler by whether it holds a cookie for the record.
        override fun onDeleteHistory(record: HistoryRecord, sentList: List<String>?) {
            mContext?.let { context ->
                val gson = Gson()
                val text = gson.toJson(record)
                broadCastToOtherSynologyApps(
                    context,
                    ACTION_DELETE_ONE,
                    KEY_HISTORY_RECORD,
                    text,
                    sentList
                )
            }
        }
    }

    override val callBack: HistoryRecordCallBack
        get() = historyRecordCallBack

    /**
     * Only the first call takes effect; the application context is kept so this singleton does not
     * hold on to a short-lived context such as an Activity.
     */
    override fun init(context: Context) {
        if (mContext == null) {
            mContext = context.applicationContext
        }
    }

    /**
     * getAndSet(null) fires the pending listener once and clears it, so a repeated call does
     * nothing.
     */
    override fun notifySyncComplete() {
        mHistoryQueryListener.getAndSet(null)?.onHistoryQueryComplete()
    }

    override fun queryHistoryFromSynoApps(historyQueryListener: HistoryQueryListener?) {
        val context = mContext
        if (context == null) {
            historyQueryListener?.onHistoryQueryComplete()
            return
        }

        val mePackageName = context.packageName
        val intent = Intent(ACTION_REQUEST_ALL)
        val pm = context.packageManager
        // Lists every app with a receiver for ACTION_REQUEST_ALL, which can include this app
        // itself.
        val receivers = pm.queryBroadcastReceivers(intent, 0)
        // Stored before the request goes out, so it is already in place whenever
        // notifySyncComplete runs.
        mHistoryQueryListener.set(historyQueryListener)

        if (receivers.size > 0) {
            // Ask one randomly picked other app holding the permission for its history
            receivers.shuffle()

            // The loop stops at the first shuffled receiver that is another package and has
            // PERMISSION granted. sendToPackageName keeps the last package checked, but it is used
            // only when the flag is set.
            var hasAppToSendRequest = false
            var sendToPackageName = ""

            for (resolveInfo in receivers) {
                sendToPackageName = resolveInfo.activityInfo.packageName
                val hasPermission = (pm.checkPermission(
                    PERMISSION,
                    sendToPackageName
                ) == PackageManager.PERMISSION_GRANTED)

                if (!TextUtils.equals(mePackageName, sendToPackageName) && hasPermission) {
                    hasAppToSendRequest = true
                    break
                }
            }

            if (hasAppToSendRequest) {
                intent.setPackage(sendToPackageName)
                intent.putExtra(KEY_SOURCE_PACKAGE, mePackageName)
                // Passing PERMISSION limits delivery to a receiver holding it. The listener stays
                // pending for notifySyncComplete, and the return skips the fallback below.
                context.sendBroadcast(intent, PERMISSION)
                return
            }
        }

        // Reached when there are no receivers or none qualify (for example, only this app's own),
        // so the caller still gets its completion.
        if (mHistoryQueryListener.get() != null) {
            mHistoryQueryListener.getAndSet(null)?.onHistoryQueryComplete()
        }
    }

    /**
     * Sends a separate broadcast to each qualifying package rather than one implicit broadcast.
     */
    private fun broadCastToOtherSynologyApps(
        context: Context,
        intentAction: String,
        keyExtra: String,
        extra: String,
        sentList: List<String>?
    ) {
        val intent = Intent(intentAction)
        val mePackageName = context.packageName
        val pm = context.packageManager
        val receivers = pm.queryBroadcastReceivers(intent, 0)

        // With no receivers at all, nothing is sent.
        if (receivers.size == 0) {
            return
        }
        // This keeps other packages that are not in sentList and hold PERMISSION. Example:
        // receivers me, A, B and C, with sentList [B] and C lacking the permission, leave only A.
        val receiverList = receivers
            .filter { resolveInfo ->
                val sendToPackageName = resolveInfo.activityInfo.packageName
                if (mePackageName == sendToPackageName) {
                    return@filter false
                } else if (sentList?.contains(sendToPackageName) == true) {
                    return@filter false
                }
                val hasPermission = (pm.checkPermission(
                    PERMISSION,
                    sendToPackageName
                ) == PackageManager.PERMISSION_GRANTED)

                hasPermission
            }


        val receiverPackageList: List<String> = receiverList.map {
            it.activityInfo.packageName
        }

        // Every package that has received or will receive this event, so receivers don't re-send to them
        val distributePackages = HashSet<String>(sentList ?: emptyList<String>()).apply {
            addAll(receiverPackageList)
            add(mePackageName)
        }
        // Continuing the example, the list is {B, A, me} in HashSet order. Receivers get it as
        // receiverFilter.
        intent.putStringArrayListExtra(KEY_TARGET_PACKAGES, ArrayList(distributePackages))

        // One Intent is reused; setPackage replaces the target on each pass, so every copy carries
        // the same extras. When keyExtra or extra is empty, the broadcast goes out without the
        // record.
        for (sendTo in receiverPackageList) {
            if (keyExtra.isNotEmpty() && extra.isNotEmpty()) {
                intent.putExtra(keyExtra, extra)
            }
            intent.setPackage(sendTo)
            context.sendBroadcast(intent, PERMISSION)
        }
    }

}
