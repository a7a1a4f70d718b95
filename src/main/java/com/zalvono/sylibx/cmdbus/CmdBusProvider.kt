package com.zalvono.sylibx.cmdbus

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.zalvono.sylibx.cmdbus.filters.PackageFilter
import com.zalvono.sylibx.cmdbus.internal.util.Logger

/**
 * CmdBusProvider is a template of Provider for developer. You should inherit this class instead of
 * [ContentProvider] and implement [onHandleCall] to become a CmdBus usable provider.</br></br>
 *
 * Besides, you should register the provider with the correct Intent Filter action, such as:
 * ```
 * <intent-filter>
 *     <action android:name="com.zalvono.sylibx.cmdbus.CMDBUS_PROVIDER_ACTION_FOR_QUERY" />
 * </intent-filter>
 * ```
 *
 * And the meta-data registration
 * ```
 * <meta-data
 *      android:name="SynoCmdBusName"
 *      android:value="@string/provider_name" />
 * ```
 *
 */
abstract class CmdBusProvider : ContentProvider() {

    companion object {
        const val STAGE_ON_CREATE = "onCreate"
        const val STAGE_ON_CALL = "onCall"
    }

    /**
     * Return the calling package, or *null* if error.
     */
    protected val caller: String?
        get() = callingPackage

    /**
     * Calling before the Provider is created.
     *
     * @return *true* if the **onCreate** is permit, otherwise return *false*.
     */
    protected open fun onBeforeCreated(): Boolean = true

    /**
     * Creation is refused when there is no context, when onBeforeCreated declines, when no calling
     * package is known, or when the filters reject the caller. onBeforeCreated runs before the
     * caller is checked.
     */
    final override fun onCreate(): Boolean {
        val context = context ?: return false
        val isContinued = onBeforeCreated()
        val caller = caller
        if (caller == null) {
            Logger.d("Provider", "Caller is null, skip")
            return false
        } else if (!isContinued) {
            Logger.d("Provider", "Cancel create by implement class")
            return false
        } else if (!checkFilter()) {
            Logger.d("Provider", "Caller has been filtered, create cancel")
            // onCallRejected is reported only for the filter stage, not for a null caller or a
            // declined onBeforeCreated.
            onCallRejected(STAGE_ON_CREATE, caller)
            return false
        }
        return true
    }

    /**
     * Calling when the filter is rejected.
     *
     * @param stage
     * The stage when this method is calling. See one of [STAGE_ON_CREATE] and [STAGE_ON_CALL].
     * @param callerPackage
     * The package name of the caller
     */
    protected open fun onCallRejected(stage: String, callerPackage: String?) {
    }

    /**
     * The filters run again on every call, since each call can come from a different package. A
     * rejected call returns null without reaching onHandleCall.
     */
    final override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (!checkFilter()) {
            onCallRejected(STAGE_ON_CALL, caller)
            return null
        }
        return onHandleCall(caller, method, extras)
    }

    private fun checkFilter(): Boolean {
        // A caller whose package is unknown is always rejected.
        val caller = caller ?: return false
        val filters = getPackageFilters()
        // An empty filter list rejects every caller, so a subclass must supply at least one filter
        // to accept anything.
        if (filters.isEmpty()) {
            Logger.d("Receive filter", "Filter list is empty, reject")
            return false
        }

        for (filter in filters) {
            val isAccepted = filter.accept(caller)
            Logger.d("Receive filter", "${filter.javaClass.simpleName}($caller) = $isAccepted")
            if (!isAccepted) {
                return false
            }
        }
        return true
    }

    /**
     * Get the list of PackageFilter for verifying the caller, the caller will be accepted only if
     * all [PackageFilter.accept] methods return true.
     */
    protected abstract fun getPackageFilters(): List<PackageFilter>

    /**
     * CmdBus handle action and call back with a result or null if error. The client will get the
     * return bundle in the callback function.
     *
     * @param caller The caller
     * @param action The action
     * @param data The bundle data
     * @return The result, or null.
     */
    protected abstract fun onHandleCall(caller: String?, action: String, data: Bundle?): Bundle?

    final override fun getType(uri: Uri): String? {
        // Only call() is served. The other ContentProvider operations are final no-ops returning
        // null or zero.
        return null
    }

    final override fun query(
            uri: Uri,
            projection: Array<String>?,
            selection: String?,
            selectionArgs: Array<String>?,
            sortOrder: String?
    ): Cursor? {
        return null
    }

    final override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    final override fun update(
            uri: Uri,
            values: ContentValues?,
            selection: String?,
            selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    final override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }
}
