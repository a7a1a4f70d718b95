/*
 * The activity shows one preference fragment and passes it a login flag taken from the launching
 * intent's extras. The fragment loads three preference XML resources and connects the shared
 * helpers through a single component proxy. Depending on the flag, it then either sets up the
 * account sections or removes them. Quota usage starts from the cached value and is then kept
 * current through a subscription to the account manager's quota observable. Calendar visibility
 * and analytics sharing are refreshed on each resume, and the subscription and helpers are
 * released in onDestroy.
 */
package com.zalvono.dsmail.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.zalvono.dsmail.R
import com.zalvono.dsmail.fragments.BasePreferenceFragment
import com.zalvono.dsmail.fragments.CalendarPreferenceHelper
import com.zalvono.dsmail.model.calendar.CalendarPluginUtils
import com.zalvono.dsmail.model.data.MailClientQuotaInfo
import com.zalvono.dsmail.model.preference.LoginPreferenceHelper
import com.zalvono.dsmail.model.preference.PreferenceComponentProxy
import com.zalvono.dsmail.model.preference.PreferenceHelper
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.AppLogUtil
import com.zalvono.dsmail.util.request.SettingRequestHelper
import com.zalvono.dsmail.widget.preference.QuotaUsagePreference
import com.zalvono.sylibx.inappupdate.InAppUpdateManager
import io.reactivex.disposables.Disposable

class SettingsActivity : BaseSettingsActivity() {

  companion object {
    const val ARG_IS_LOGIN = "is_login"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The fragment is added only on a fresh start, because after recreation the fragment manager
    // restores the existing one and replacing it would discard that instance.
    if (savedInstanceState == null) {
      displayFragment()
    }
  }

  private fun displayFragment() {
    // The flag travels in the fragment's arguments rather than a field, so a fragment recreated by
    // the system still knows which layout to build.
    val fragment = PrefsFragment.newInstance(isLogin)
    supportFragmentManager.beginTransaction()
      .replace(android.R.id.content, fragment, PrefsFragment::class.java.simpleName)
      .commit()
  }

  /**
   * A missing intent or missing extras both fall back to false, so settings then open in the
   * logged-out layout.
   */
  private val isLogin: Boolean
    get() = (intent?.extras ?: Bundle()).getBoolean(ARG_IS_LOGIN, false)

  class PrefsFragment : BasePreferenceFragment() {

    companion object {
      private const val PREFERENCE_CATEGORY__LOGIN_INFO = "login_info"
      private const val PREFERENCE_CATEGORY__MAIL = "mail"
      private const val PREFERENCE_CATEGORY__CALENDAR = "calendar"
      private const val PREFERENCE_CATEGORY__UPGRADE = "upgrade"
      private const val PREFERENCE_ITEM__QUOTA = "quota_usage"
      private const val PREFERENCE_ITEM__THEME = "dark_mode_setting"
      private const val PREFERENCE_ITEM__CACHE = "cache_management"
      private const val PREFERENCE_ITEM__PREFETCH = "prefetch_email_content_type"
      private const val PREFERENCE_ITEM__ANALYTICS = "share_analytics"

      fun newInstance(isLogin: Boolean): PrefsFragment {
        val fragment = PrefsFragment()
        val args = Bundle()
        args.putBoolean(ARG_IS_LOGIN, isLogin)
        fragment.arguments = args
        return fragment
      }
    }

    private var mIsLogin: Boolean = false

    // This is lazy because requireContext throws before attachment; its first use is in init,
    // reached from onCreatePreferences when a context exists.
    private val inAppUpdateManager: InAppUpdateManager by lazy {
      InAppUpdateManager.getInstance(requireContext())
    }

    // mHelper is built eagerly because both modes use it, while the login and calendar helpers
    // stay null unless logged in, which is why onDestroy calls them with ?.
    private val mHelper = PreferenceHelper()
    private var mLoginPreferenceHelper: LoginPreferenceHelper? = null
    private var mCalendarPreferenceHelper: CalendarPreferenceHelper? = null
    private var mQuotaInfoDisposable: Disposable? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
      // The flag must be read before init(), since init branches on it.
      mIsLogin = arguments?.getBoolean(ARG_IS_LOGIN, false) ?: false
      init()
      AppLogUtil.bindEasterEgg(this)
      SettingRequestHelper.requestToFetchQuotaInfo()
      // Any earlier subscription is disposed before it is replaced, so a repeated
      // onCreatePreferences never leaves two subscriptions updating the same preference.
      mQuotaInfoDisposable?.dispose()
      mQuotaInfoDisposable = StatusManager.getAccountManagerInstance().getQuotaInfoObservable()
        .subscribe { onQuotaInfoUpdate(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)

      val context = context ?: return
      val divider = AppCompatResources.getDrawable(context, R.drawable.listitem_divider_over_light)
      setDivider(divider)
    }

    // Calendar visibility is re-read here rather than once at creation, so the category follows
    // the current value of CalendarPluginUtils.isSupportCalendarPlugin each time the screen
    // returns.
    override fun onResume() {
      super.onResume()
      updateCalendarPrefs()
      mHelper.updateShareAnalytics()
    }

    override fun onDestroy() {
      super.onDestroy()
      AppLogUtil.unBindEasterEgg()
      // Disposing here stops quota emissions from reaching findPreference on a destroyed fragment.
      mQuotaInfoDisposable?.dispose()
      mQuotaInfoDisposable = null
      mHelper.release()
      mLoginPreferenceHelper?.release()
      mCalendarPreferenceHelper?.release()
    }

    override fun getTitleResId(): Int {
      return 0
    }

    private fun onQuotaInfoUpdate(quotaInfo: MailClientQuotaInfo) {
      // If no preference with the quota key exists in the loaded hierarchy, the update is dropped.
      val quotaPref = findPreference<QuotaUsagePreference>(PREFERENCE_ITEM__QUOTA) ?: return
      // An account with no limit hides the row, but the usage is still stored so the row is
      // current if a later emission shows it.
      quotaPref.isVisible = quotaInfo.hasLimit
      quotaPref.setUsage(quotaInfo)
    }

    private fun updateCalendarPrefs() {
      val prefCalenderCategory = findPreference<PreferenceCategory>(PREFERENCE_CATEGORY__CALENDAR)
      if (prefCalenderCategory != null) {
        prefCalenderCategory.isVisible = CalendarPluginUtils.isSupportCalendarPlugin
      }
    }

    private fun setupLoginPrefs(proxy: PreferenceComponentProxy) {
      // Both helpers receive the same proxy as mHelper, and init must run before each setup call.
      mLoginPreferenceHelper = LoginPreferenceHelper().also { helper ->
        helper.init(proxy)
        helper.setupLoginInfo()
      }
      mCalendarPreferenceHelper = CalendarPreferenceHelper().also { helper ->
        helper.init(proxy)
        helper.setup()
      }
      mHelper.setupDefaultPrefetch()
      mHelper.setupCacheManagement()
    }

    // Categories are removed from the screen outright, while the three items below are only
    // hidden, so findPreference can still return them.
    private fun removeLoginPrefs() {
      arrayOf(
        PREFERENCE_CATEGORY__LOGIN_INFO,
        PREFERENCE_CATEGORY__CALENDAR,
        PREFERENCE_CATEGORY__MAIL
      ).forEach {
        val pref = findPreference<Preference>(it)
        if (pref != null) {
          preferenceScreen.removePreference(pref)
        }
      }

      arrayOf(PREFERENCE_ITEM__THEME, PREFERENCE_ITEM__PREFETCH, PREFERENCE_ITEM__CACHE).forEach {
        val pref = findPreference<Preference>(it)
        pref?.isVisible = false
      }
    }

    private fun init() {
      // The load order sets the on-screen order, and all three resources must be loaded before any
      // findPreference or helper setup runs.
      addPreferencesFromResource(R.xml.settings)
      addPreferencesFromResource(R.xml.prefs_update_section)
      addPreferencesFromResource(R.xml.prefs_about_section)
      val proxy = generateNewProxy()
      mHelper.init(proxy)
      mHelper.setupEula()
      mHelper.setupVersion()
      mHelper.setupDarkMode()
      mHelper.setupOpenLink()

      if (mIsLogin) {
        setupLoginPrefs(proxy)
        // The cached quota is applied synchronously so the row has a value before the observable
        // emits.
        onQuotaInfoUpdate(StatusManager.getAccountManagerInstance().quotaInfo)
      } else {
        removeLoginPrefs()
      }

      // The upgrade category is optional; when it is present, the update manager receives it
      // together with the login flag.
      val prefUpgrade = findPreference<PreferenceCategory>(PREFERENCE_CATEGORY__UPGRADE)
      if (prefUpgrade != null) {
        inAppUpdateManager.initPreference(mIsLogin, requireActivity(), prefUpgrade)
      }
    }
  }
}
