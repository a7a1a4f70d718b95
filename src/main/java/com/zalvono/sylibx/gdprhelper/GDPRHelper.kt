package com.zalvono.sylibx.gdprhelper

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Keeps whether the user has accepted the terms (in preferences) and asks for it with the
 * agreement dialog. The usage data collection choice is read through the getter given to [init].
 */
object GDPRHelper {

    private const val PREF_NAME = "gdpr_helper"
    private const val KEY_AGREED = "agreed"
    internal const val DIALOG_TAG = "gdpr_agreement_dialog"

    internal lateinit var appType: AppType
        private set
    private var defaultUdcValue = false
    private var udcGetter: () -> Boolean = { defaultUdcValue }
    private var udcMapper: (Boolean) -> Boolean = { it }

    private val agreedSubject = PublishSubject.create<AgreementInfo>()

    /**
     * Called back once the terms are agreed; [fromDialog] tells whether the user has just agreed
     * in the dialog or had agreed before.
     */
    interface Callbacks {
        fun onGDPRAgreed(fromDialog: Boolean, info: AgreementInfo, bundle: Bundle?)
    }

    @JvmStatic
    fun init(context: Context,
             appType: AppType,
             defaultUdcValue: Boolean,
             udcGetter: () -> Boolean,
             udcMapper: (Boolean) -> Boolean) {
        this.appType = appType
        this.defaultUdcValue = defaultUdcValue
        this.udcGetter = udcGetter
        this.udcMapper = udcMapper
    }

    @JvmStatic
    fun isGDPRAgreed(context: Context): Boolean = getPreferences(context).getBoolean(KEY_AGREED, false)

    @JvmStatic
    fun getAgreementInfo(context: Context): AgreementInfo = AgreementInfo(isGDPRAgreed(context), udcGetter())

    /**
     * Emits the current agreement at once, then again each time the user agrees in the dialog.
     */
    @JvmStatic
    fun getAgreementInfoOnGdprAgreed(context: Context): Observable<AgreementInfo> =
            Observable.defer { Observable.just(getAgreementInfo(context)) }.concatWith(agreedSubject)

    /**
     * If the terms are already agreed, the activity is called back at once; otherwise the
     * agreement dialog is shown (once) and calls the activity back when the user agrees.
     */
    @JvmStatic
    fun <T> checkAgreement(activity: T, fragmentManager: FragmentManager, args: Bundle?)
            where T : FragmentActivity, T : Callbacks {
        if (isGDPRAgreed(activity)) {
            activity.onGDPRAgreed(false, getAgreementInfo(activity), args)
            return
        }
        if (fragmentManager.findFragmentByTag(DIALOG_TAG) != null) {
            return
        }
        GDPRDialogFragment.newInstance(args).show(fragmentManager, DIALOG_TAG)
    }

    /** Stores the agreement made in the dialog and returns what was agreed. */
    internal fun onAgreedInDialog(context: Context, isAgreeUdc: Boolean): AgreementInfo {
        getPreferences(context).edit().putBoolean(KEY_AGREED, true).apply()
        val info = AgreementInfo(true, udcMapper(isAgreeUdc))
        agreedSubject.onNext(info)
        return info
    }

    internal val udcDefault: Boolean
        get() = defaultUdcValue

    private fun getPreferences(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
}
