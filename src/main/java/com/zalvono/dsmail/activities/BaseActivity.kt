/*
 * Base class for the app's activities. It lazily builds a per-activity Dagger component from the
 * activity and the application's top manager component, and runs a subclass injection hook during
 * onCreate. It locks phone-sized screens to portrait. Before launching certain external-action
 * intents for a result, it tells the passcode observer to skip the passcode.
 */
package com.zalvono.dsmail.activities

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import com.zalvono.dsmail.App
import com.zalvono.dsmail.ext.lockPortraitIfPhoneSize
import com.zalvono.dsmail.injection.component.ActivityComponent
import com.zalvono.dsmail.injection.component.DaggerActivityComponent
import com.zalvono.dsmail.injection.component.UserComponent
import com.zalvono.sylibx.passcode.PassCodeObserver

abstract class BaseActivity : AppCompatActivity(), IfBaseActivity {

    /**
     * Built on first access, so it is ready when setupActivityComponent runs inside onCreate, and
     * the same instance serves the whole activity lifetime.
     */
    private val _activityComponent: ActivityComponent by lazy {
        DaggerActivityComponent
            .builder()
            .activity(this)
            .topManagerComponent(App.getInstance().topManagerComponent)
            .build()
    }

    override fun getActivityComponent(): ActivityComponent = _activityComponent

    private var _userComponent: UserComponent? = null
    val userComponent: UserComponent?
        get() {
            // Caches the application's user component once it is non-null; while it is still null,
            // each access asks the application again.
            if (_userComponent == null) {
                _userComponent = App.getInstance().userComponent
            }
            return _userComponent
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs inside the subclass's super.onCreate call, so fields injected here are ready for
        // the subclass code that follows that call.
        setupActivityComponent()
        lockPortraitIfPhoneSize(this)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        // A null action falls to the else branch, leaving the skip flag unchanged.
        intent.action.let {
            when (it) {
                MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_CHOOSER, Intent.ACTION_EDIT,
                Intent.ACTION_SEND, Intent.ACTION_VIEW, Intent.ACTION_GET_CONTENT,
                Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_SEND_MULTIPLE,
                MediaStore.ACTION_VIDEO_CAPTURE -> {
                    // returning from these external activities should not ask for the passcode
                    PassCodeObserver.getInstance().setSkipPassCode(true)
                }
                else -> {
                    // do nothing
                }
            }
        }
        super.startActivityForResult(intent, requestCode, options)
    }

    protected open fun setupActivityComponent() {
        // nothing by default
    }
}
