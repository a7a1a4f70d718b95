package com.zalvono.sylibx.cmdbus

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.zalvono.sylibx.cmdbus.exceptions.CmdBusNameNotRegisterException
import com.zalvono.sylibx.cmdbus.exceptions.UndeclaredContentProviderException
import com.zalvono.sylibx.cmdbus.filters.PackageFilter
import com.zalvono.sylibx.cmdbus.interfaces.CmdBusCallback
import com.zalvono.sylibx.cmdbus.internal.annotations.RequireInit
import com.zalvono.sylibx.cmdbus.internal.util.FilterManager
import com.zalvono.sylibx.cmdbus.internal.util.Logger
import com.zalvono.sylibx.cmdbus.sendtypes.SendType
import com.zalvono.sylibx.cmdbus.util.ContextHolder
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.jvm.JvmStatic

/**
 * Implement Inter-Process-Communication through ContentProvider. This library
 * is implemented ContentProvider with a limited function to get better
 * performance and security.
 */
object CmdBus {
    /**
     * Providers must declare this action in an intent filter. Both provider lookups query by it,
     * so a provider without it is never found.
     */
    const val PROVIDER_INTENT_FILTER_ACTION =
        "com.zalvono.sylibx.cmdbus.CMDBUS_PROVIDER_ACTION_FOR_QUERY"
    /**
     * Meta-data key whose string value must equal the bus name for a provider to be matched.
     */
    const val META_DATA_TYPE_NAME = "SynoCmdBusName"

    private val mLock = ReentrantLock()
    @RequireInit
    private lateinit var mContext: ContextHolder

    @JvmStatic
    var debug = false

    /**
     * Initialize the broadcast. You need to call this method first in
     * [android.app.Application.attachBaseContext]
     *
     * It is safe to call this method repeatedly, for the internal and mContext
     * static reference is initialized at the first time. It means that it will
     * ignore this method call until the [Application] is recycled.
     *
     * @param context
     * A wrap of [Context] that contain [android.app.Application]
     * context
     */
    @JvmStatic
    fun init(context: Context) {
        // Fast path without taking the lock once the holder is set.
        if (isInited()) {
            return
        }
        mLock.withLock {
            // Re-checked under the lock because another thread may have set the holder after the
            // first check; this way the holder is assigned only once.
            if (isInited() == false) {
                mContext = ContextHolder(context)
            }
        }
    }

    /**
     * Call this method to make sure this package has declared the corresponding
     * ContentProvider. If not, it raises an
     * [UndeclaredContentProviderException] to avoid you to register
     * the non-existed provider. Otherwise, Android system will raise an
     * [IllegalArgumentException] in [android.content.ContentResolver].
     *
     * @param name
     * Provider name
     */
    @JvmStatic
    fun checkProvider(context: Context, name: String) {
        assertHasDeclareProvider(context, name)
    }

    /**
     * Register the filter function to the provider. This function is useful
     * since you do not want to receive the data from untrusted packages. The
     * filter functions are called in order until one of them returns false.
     * That is, if one of the functions returns false, then the package will be
     * skipped.
     *
     * @param name
     * Provider name
     * @param filters
     * A set of filter functions which return whether the data from
     * the corresponding package name is accepted or not
     */
    @JvmStatic
    fun registerFilter(name: String, vararg filters: PackageFilter) {
        // Each filter is registered separately under the same name. An empty vararg registers
        // nothing.
        for (filter in filters) {
            FilterManager.register(name, filter)
        }
    }

    /**
     * Post a action with payload to the target to do and return immediately.
     *
     * @param name
     * The provider name
     * @param action
     * The action you want to send
     * @param data
     * The data of a request for providers
     * @param sendType
     * The way you send
     * @param callback
     * The method will be called from your background thread
     * @return Have sent or not
     * @see SendType.One
     * @see SendType.All
     * @see SendType.AllApps
     * @see SendType.Pick
     */
    @JvmStatic
    @JvmOverloads
    @RequireInit
    fun post(
        name: String,
        action: String,
        data: Bundle?,
        sendType: SendType,
        callback: CmdBusCallback? = null
    ): Boolean {
        // Providers are elected on the calling thread, so an unregistered name throws here rather
        // than on the worker thread.
        val providers = getElectedProviders(name, sendType)
        // All elected providers are called one after another on this single new thread. The
        // callback therefore runs on that thread, never on the main thread.
        val postThread: Thread = object : Thread() {

            override fun run() {
                for (provider in providers) {
                    callToPackage(name, provider, action, data, callback)
                }
            }
        }
        postThread.start()
        // Reports only whether any provider was elected, not whether any call succeeded. It
        // returns before the calls complete.
        val hasSent = providers.isNotEmpty()
        Logger.d("post", "Providers not empty: $hasSent")
        return hasSent
    }

    /**
     * Send a action with payload to the target to do and waiting until the data
     * synchronize back.
     *
     * @param name
     * The provider name
     * @param action
     * The action you want to send
     * @param data
     * The data for a request
     * @param sendType
     * The way you send
     * @param callback
     * The method will be called from the calling thread
     * @return Have sent or not
     * @see SendType.One
     * @see SendType.All
     * @see SendType.AllApps
     * @see SendType.Pick
     */
    @JvmStatic
    @JvmOverloads
    @RequireInit
    fun call(
        name: String,
        action: String,
        data: Bundle?,
        sendType: SendType,
        callback: CmdBusCallback? = null
    ): Boolean {
        val providers = getElectedProviders(name, sendType)
        var hasSent = false
        // Calls run in order on the calling thread. A failed call still counts as sent, because
        // callToPackage hands the exception to the callback instead of throwing.
        for (provider in providers) {
            callToPackage(name, provider, action, data, callback)
            hasSent = true
        }
        Logger.d("call", "Has sent : $hasSent")
        return hasSent
    }

    /**
     * Collect the packages which are supported with this libs
     *
     * @param name
     * Filter with the package provides a provider with this name
     * declared
     * @param sendType
     * The way you send
     * @return All elected packages
     * @see SendType.One
     * @see SendType.All
     * @see SendType.AllApps
     * @see SendType.Pick
     */
    @JvmStatic
    @RequireInit
    fun getElectedPackages(name: String, sendType: SendType): Set<String> =
        getElectedProviders(name, sendType).map { it.packageName }.toHashSet()

    fun getElectedProviders(name: String, sendType: SendType): List<ProviderInfo> {
        // With filterOutSelf, this app's own provider is dropped before election, so One and
        // RandomOne never pick it.
        val providers = findCmdBusProviders(name, sendType.filterOutSelf)
        val elected = ArrayList<ProviderInfo>()
        if (providers.isNotEmpty()) {
            // One takes the first match in package-manager order, and RandomOne picks anew on each
            // call. Any SendType subtype not handled here elects nothing.
            if (sendType is SendType.One) {
                elected.add(providers.first())
            } else if (sendType is SendType.RandomOne) {
                elected.add(providers.random())
            } else if (sendType is SendType.All || sendType is SendType.AllApps) {
                elected.addAll(providers)
            } else if (sendType is SendType.Pick) {
                // Pick keeps the candidates its accept returns true for, preserving their order.
                for (provider in providers) {
                    if (sendType.accept(provider)) {
                        elected.add(provider)
                    }
                }
            }
        }
        return elected
    }

    private fun newQueryIntent(): Intent {
        return Intent(PROVIDER_INTENT_FILTER_ACTION)
    }

    internal fun callToPackage(
        name: String,
        provider: ProviderInfo,
        action: String,
        data: Bundle?,
        callback: CmdBusCallback?
    ) {
        // Checked before the try so that an uninitialized bus throws to the caller instead of
        // reaching the callback as an exception.
        if (!isInited()) {
            throw IllegalStateException(
                "CmdBus is not initialized, are you forget to call init()?"
            )
        }
        var result: Bundle? = null
        var exception: Throwable? = null
        // Any exception from resolving or calling the provider is caught and passed to the
        // callback with a null result. Without a callback it is dropped.
        try {
            val resolver = getContext().contentResolver
            val uri = getShareUri(provider.authority)
            result = resolver.call(uri, action, null, data)
        } catch (e: Exception) {
            exception = e
        }
        if (callback != null) {
            // True only when call() is used from the main thread; always false for post().
            val fromMainThread = Looper.myLooper() == Looper.getMainLooper()
            callback.onResult(CmdBusCallback.Parameter(fromMainThread, name, action, result, exception))
        }
    }

    private fun findCmdBusProviders(name: String, filterOutSelf: Boolean): List<ProviderInfo> {
        val result = ArrayList<ProviderInfo>()
        val context = getContext()
        val resolveInfos =
            context.packageManager.queryIntentContentProviders(newQueryIntent(), PackageManager.GET_META_DATA)
        for (candidate in resolveInfos) {
            // Entries without provider info are skipped.
            val candidateProvider = candidate!!.providerInfo ?: continue
            if (filterOutSelf && context.packageName == candidateProvider.packageName) {
                continue
            }
            if (!candidateProvider.enabled) {
                continue
            }
            // Only providers whose meta-data name equals the bus name are kept. Missing meta-data
            // yields null and never matches.
            if (candidateProvider.metaData?.getString(META_DATA_TYPE_NAME) == name) {
                // Validate the authority
                val authority = candidateProvider.authority
                // The authority must start with the package name plus a dot. For example, package
                // com.a.b accepts com.a.b.cmdbus but not com.a.bx. This ties the authority to the
                // app that declares it.
                if (!authority.startsWith(candidateProvider.packageName + ".")) {
                    continue
                }
                result.add(candidateProvider)
            }
        }

        // Filter out the packages which is not be trusted
        val filters = FilterManager.getFilters(name) ?: throw CmdBusNameNotRegisterException(name)
        // A name without registered filters throws above even when no provider matched. Each
        // candidate must pass every filter, and the first false skips it without consulting later
        // filters.
        val filtered = ArrayList<ProviderInfo>()
        rejectLoop@ for (candidate in result) {
            for (filter in filters) {
                val isTrusted = filter.accept(candidate.packageName)
                Logger.d("Send filter", "${filter.javaClass.simpleName}(${candidate.packageName}) = $isTrusted")
                if (!isTrusted) {
                    continue@rejectLoop
                }
            }
            filtered.add(candidate)
        }
        return filtered
    }

    private fun getShareUri(authority: String): Uri {
        // Only the authority is used. The provider receives the action as the call() method name,
        // not as a path.
        return Uri.parse("content://$authority")
    }

    private fun getContext(): Context {
        if (!isInited()) {
            throw IllegalStateException(
                "CmdBus is not initialized, are you forget to call init()?"
            )
        }

        return mContext.get()
    }

    private fun isInited(): Boolean {
        // mContext is assigned only in init() and never reset, so once this is true it stays true.
        return ::mContext.isInitialized
    }

    /**
     * This method may be slow. DO NOT call this by accident.
     */
    private fun assertHasDeclareProvider(context: Context, name: String) {
        val manager = context.packageManager
        val targetPackage = context.packageName
        val intent = newQueryIntent()
        intent.setPackage(targetPackage)
        // Restricted to this app's own package, so only its own declarations are checked.
        val resolves = manager.queryIntentContentProviders(intent, PackageManager.GET_META_DATA)
        for (resolve in resolves) {
            val rawProvider = resolve!!.providerInfo
            // The first provider declaring this name decides the outcome. It must be exported,
            // enabled and have a package-prefixed authority; otherwise the exception reports which
            // checks failed.
            val typeName = rawProvider.metaData?.getString(META_DATA_TYPE_NAME)
            if (name == typeName) {
                val isExported = rawProvider.exported
                val enabled = rawProvider.enabled
                val authority = rawProvider.authority
                val isValidPrefix = authority.startsWith("$targetPackage.")
                if (!isExported || !enabled || !isValidPrefix) {
                    throw UndeclaredContentProviderException(name, isExported, enabled, isValidPrefix)
                }
                return
            }
        }

        // No provider in this package declares the name.
        throw UndeclaredContentProviderException(name)
    }
}
