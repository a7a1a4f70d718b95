/*
 * Keeps a cache of SharedInfo records collected from other apps over CmdBus and uses it to send
 * links to a matching app. init sets up CmdBus and a signature filter, then calls sync. sync
 * queries all receivers on a background thread and swaps the replies into mInfoList under mLock.
 * openLink takes the first cached entry that LinkParser matches and rewrites the link's scheme
 * from it. sync throws unless init has run since the last reset.
 */
package com.zalvono.sylibx.synointeractableinfo

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.zalvono.sylibx.cmdbus.CmdBus
import com.zalvono.sylibx.cmdbus.extensions.call
import com.zalvono.sylibx.cmdbus.filters.SignatureFilter
import com.zalvono.sylibx.cmdbus.sendtypes.SendType
import com.zalvono.sylibx.synointeractableinfo.data.SharedInfo
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

object InfoSender {
    private var mInited = false
    /**
     * Guards mInfoList: infoList and openLink read under it, and sync writes under it.
     */
    internal val mLock: ReentrantReadWriteLock
    internal val mInfoList: MutableList<SharedInfo>

    /**
     * Returns a copy made under the read lock, so callers never hold the live list while sync
     * replaces it.
     */
    val infoList: List<SharedInfo>
        get() = mLock.read { mInfoList.toList() }

    init {
        mLock = ReentrantReadWriteLock()
        mInfoList = mutableListOf<SharedInfo>()
    }

    /**
     * Initialize the sender
     *
     * @param context the context
     */
    fun init(context: Context) {
        // The filter must be registered before sync issues its call, which is why sync comes last.
        CmdBus.init(context)
        CmdBus.registerFilter("SynoInteractableInfo", SignatureFilter(context))
        mInited = true
        sync()
    }

    /**
     * Sync the list from other receivers
     */
    fun sync() {
        if (!mInited)
            throw IllegalStateException("must call init() before sync")

        // The query runs on a new thread, so sync returns before the cache is updated.
        ObjectProvider.provideThread {
            val list = mutableListOf<SharedInfo>()
            // Replies with no data or no address string are dropped. A missing patterns list
            // becomes empty and a missing port becomes -1.
            CmdBus.call("SynoInteractableInfo", "com.zalvono.sylibx.synointeractableinfo.ACTION_QUERY", null, SendType.All) {
                it.data?.let { bundle ->
                    bundle.getString("address")?.let { address ->
                        val patterns = bundle.getStringArrayList("patterns") ?: emptyList()
                        val port = bundle.getInt("port", -1)
                        val alias = bundle.getString("alias")
                        val packageName = bundle.getString("packageName")
                        val scheme = bundle.getString("scheme")
                        list.add(SharedInfo(address, port, alias, packageName, scheme, patterns))
                    }
                }
            }
            // Replies are gathered first and the list is swapped in one write-locked step, so
            // readers see either the old set or the new one. No replies leaves the cache empty.
            mLock.write {
                mInfoList.clear()
                mInfoList.addAll(list)
            }
            Log.d("SynoInteractableInfo", "Available info: ${mInfoList.size}")
        }
    }

    /**
     * Check if any receiver exists
     *
     * @return list of receiver packages
     */
    fun findReceiver(): List<String> {
        val list = mutableListOf<String>()
        // Unlike sync, this runs on the caller's thread and does not check that init has run.
        CmdBus.call("SynoInteractableInfo", "com.zalvono.sylibx.synointeractableinfo.ACTION_FIND_RECEIVER", null, SendType.All) {
            it.data?.let { bundle ->
                bundle.getString("packageName")?.let { packageName ->
                    if (packageName.isNotEmpty()) {
                        list.add(packageName)
                    }
                }
            }
        }
        Log.d("SynoInteractableInfo", "Exist receiver: $list")
        return list
    }

    /**
     * Open a link
     *
     * @param context the context
     * @param urlString the link
     * @param excludedAppList the excluded app list
     */
    fun openLink(context: Context, urlString: String, excludedAppList: List<String> = emptyList()) {
        val origUri = Uri.parse(urlString)

        var scheme: String? = null
        mLock.read {
            // List order decides the result: the first matching entry supplies the scheme and any
            // later matches are ignored.
            mInfoList.firstOrNull { info ->
                LinkParser.isPatternMatched(urlString, info, excludedAppList)
            }?.let {
                scheme = it.scheme
            }
        }

        val uri = scheme?.let {
            val protocol = Uri.parse(urlString).scheme
            // Example: a stored scheme "abc" gives "abcs" for an https link and "abc" for an http
            // one.
            val targetScheme = if (protocol == "https") "${it}s" else it
            origUri.buildUpon().scheme(targetScheme).build()
        } ?: origUri

        try {
            val intent = ObjectProvider.provideIntent(Intent.ACTION_VIEW, uri)
            // If nothing handles the rewritten URI, the intent falls back to the unchanged link.
            if (intent.resolveActivity(context.packageManager) == null) {
                intent.data = origUri
            }
            // If no activity handles even the original link, the exception is swallowed and
            // openLink does nothing.
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // auto ignore
        }
    }

    /**
     * Mark the sender as not initialized
     */
    fun reset() {
        // Only the flag is cleared and the cached list is kept. sync throws until init is called
        // again.
        mInited = false
    }
}
