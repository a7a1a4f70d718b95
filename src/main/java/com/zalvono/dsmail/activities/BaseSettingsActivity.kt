/*
 * Base screen for settings activities. On create it locks portrait on phone-size devices and
 * applies preference window insets to the root view. After creation it inflates a settings toolbar
 * and inserts it as the first child of the preference layout, with a back arrow that finishes the
 * activity. The toolbar title comes from the last fragment attached before onPostCreate, so that
 * fragment decides the title. Outgoing intents with listed actions set PassCodeObserver's skip
 * flag before they launch.
 */
package com.zalvono.dsmail.activities

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.getRootView
import com.zalvono.dsmail.ext.lockPortraitIfPhoneSize
import com.zalvono.dsmail.injection.component.ActivityComponent
import com.zalvono.dsmail.injection.component.DaggerActivityComponent
import com.zalvono.dsmail.util.MailInsetsHelper
import com.zalvono.sylib.ui3.fragment.IfTitleFragment
import com.zalvono.sylibx.passcode.PassCodeObserver

abstract class BaseSettingsActivity : AppCompatActivity(), IfBaseActivity {

    override fun getActivityComponent(): ActivityComponent = mActivityComponent
    /**
     * Built lazily on the first getActivityComponent call from this activity and the app's top
     * manager component, then reused for the activity's lifetime.
     */
    private val mActivityComponent: ActivityComponent by lazy { DaggerActivityComponent.builder().activity(this).topManagerComponent(App.getInstance().topManagerComponent).build()}

    /**
     * Each attach overwrites this, so the most recent fragment wins; only getTitleResId reads it.
     */
    private var mAttachedFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhoneSize()
        with(MailInsetsHelper) { getRootView().applyActivityPreferenceWindowInsets() }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        mAttachedFragment = fragment
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val target = getTarget()
        // When the target is null, or is any view other than a LinearLayout, no toolbar is added
        // at all.
        if (target is LinearLayout) {
            target.addView( // should insert view before any other view added
                (LayoutInflater.from(this).inflate(R.layout.toolbar_settings, target, false) as Toolbar)
                    .apply {
                        // set title
                        getTitleResId().let {
                            if (it != 0) {
                                setTitle(it)
                            }
                        }

                        // set navigation onClickListener
                        setNavigationOnClickListener { finish() }
                    }
                , 0)
        }
    }

    @StringRes
    private fun getTitleResId(): Int {
        // A title fragment returning 0 or a negative id, or a fragment that is not an
        // IfTitleFragment, both fall back to R.string.settings; the result is therefore never 0.
        return (mAttachedFragment as? IfTitleFragment)?.getTitleResId()?.takeIf { it > 0 } ?: R.string.settings
    }

    private fun getTarget(): View? {
        // The tagged preference fragment's view is preferred; it is null until that view exists.
        // Without the fragment, the first child of the content frame is used, which is the root of
        // the layout set by setContentView.
        val fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG__PREFS)
        return if (fragment != null) fragment.view
            else findViewById<ViewGroup>(android.R.id.content).let { it.getChildAt(0) }
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        // A null action skips the check, and unlisted actions leave the skip flag as it is; either
        // way the intent is still passed on to super.
        intent.action?.let {
            when (it) {
                Intent.ACTION_VIEW, Intent.ACTION_EDIT, Intent.ACTION_OPEN_DOCUMENT, MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE,
                Intent.ACTION_GET_CONTENT,
                Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE, Intent.ACTION_CHOOSER ->
                    PassCodeObserver.getInstance().setSkipPassCode(true)
                else ->{}
            }
        }

        super.startActivityForResult(intent, requestCode, options)
    }

    companion object {
        /**
         * Subclasses must add their preference fragment with this tag, or getTarget falls back to
         * the content view.
         */
        const val FRAGMENT_TAG__PREFS = "PrefsFragment"
    }
}
