/*
 * Inflates one of two portal layouts through data binding and hides which generated binding class
 * resulted. The activity can then fetch shared views and assign styling and view models the same
 * way for both variants. Every accessor goes through castBinding, which picks the standard or EOS
 * lambda by the binding's runtime type. The content view is set as soon as the helper is
 * constructed, so one instance belongs to one activity layout.
 */
package com.zalvono.sylibx.login.ui.util

import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.viewbinding.ViewBinding

import com.zalvono.sylibx.login.ui.BaseLoginPortalActivity
import com.zalvono.sylibx.login.ui.constant.DefaultLoginPortalUiConstant
import com.zalvono.sylibx.login.ui.constant.EosLoginPortalUiConstant
import com.zalvono.sylibx.login.ui.constant.ILoginPortalUiConstant
import com.zalvono.sylibx.login.ui.databinding.ActivityLoginPortalBinding
import com.zalvono.sylibx.login.ui.databinding.ActivityLoginPortalEosBinding
import com.zalvono.sylibx.login.ui.databinding.ViewLoginRecommendBinding
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel
import com.zalvono.sylibx.login.ui.viewmodel.BaseRecommendViewModel

internal class LoginPortalViewBindingHelper(
    activity: BaseLoginPortalActivity,
    @LayoutRes layoutRes: Int,
) {
    /**
     * Constructing the helper calls setContentView on the activity and replaces its content.
     * layoutRes must inflate to one of the two bindings that castBinding knows, or every later
     * call except getRoot throws.
     */
    private val binding: ViewBinding =
        DataBindingUtil.setContentView<ViewDataBinding>(activity, layoutRes)

    /**
     * Both binding classes expose a property with the same name, so each getter returns the same
     * role whichever variant was inflated.
     */
    fun getPortalMotionLayout(): MotionLayout {
        return castBinding(
            binding,
            defaultAction = { it.portalMotionLayout },
            eosAction = { it.portalMotionLayout }
        )
    }

    fun getLogoTop(): ImageView {
        return castBinding(
            binding,
            defaultAction = { it.logoTop },
            eosAction = { it.logoTop }
        )
    }

    fun getLogoBottom(): ImageView {
        return castBinding(
            binding,
            defaultAction = { it.logoBottom },
            eosAction = { it.logoBottom }
        )
    }

    fun getLoginFields(): ViewLoginRecommendBinding {
        return castBinding(
            binding,
            defaultAction = { it.loginFields },
            eosAction = { it.loginFields }
        )
    }

    fun getAllConnection(): TextView {
        return castBinding(
            binding,
            defaultAction = { it.allConnection },
            eosAction = { it.allConnection }
        )
    }

    fun getLoginButton(): TextView {
        return castBinding(
            binding,
            defaultAction = { it.loginButton },
            eosAction = { it.loginButton }
        )
    }

    fun getLoginSetting(): ImageView {
        return castBinding(
            binding,
            defaultAction = { it.loginSetting },
            eosAction = { it.loginSetting }
        )
    }

    fun getLoginOffline(): TextView {
        return castBinding(
            binding,
            defaultAction = { it.loginOffline },
            eosAction = { it.loginOffline }
        )
    }

    fun getLoginHelp(): ImageView {
        return castBinding(
            binding,
            defaultAction = { it.loginHelp },
            eosAction = { it.loginHelp }
        )
    }

    /**
     * root needs no cast, so this works for any inflated binding.
     */
    fun getRoot(): View {
        return binding.root
    }

    /**
     * The constant must match the layout. An EosLoginPortalUiConstant with the standard layout, or
     * the reverse, silently skips UiConstantHelper.attach.
     */
    fun setUiConstant(uiConstant: ILoginPortalUiConstant, window: Window) {
        return castBinding(
            binding,
            defaultAction = {
                if (uiConstant is DefaultLoginPortalUiConstant) {
                    UiConstantHelper.attach(uiConstant, it, window)
                }
            },
            eosAction = {
                if (uiConstant is EosLoginPortalUiConstant) {
                    UiConstantHelper.attach(uiConstant, it, window)
                }
            }
        )
    }

    /**
     * Assigns both data-binding variables so that expressions in the layout can read them. The
     * binding type decides which generated setters are used.
     */
    fun setViewModel(viewModel: BaseLoginViewModel, recommendViewModel: BaseRecommendViewModel) {
        return castBinding(
            binding,
            defaultAction = {
                it.viewModel = viewModel
                it.recommendViewModel = recommendViewModel
            },
            eosAction = {
                it.viewModel = viewModel
                it.recommendViewModel = recommendViewModel
            }
        )
    }

    /**
     * Dispatches on the binding's runtime type, and because the function is inline the lambda
     * bodies run directly. Any other binding class throws IllegalArgumentException naming that
     * class.
     */
    private inline fun <T> castBinding(
        viewBinding: ViewBinding,
        defaultAction: (ActivityLoginPortalBinding) -> T,
        eosAction: (ActivityLoginPortalEosBinding) -> T,
    ): T {
        return when (viewBinding) {
            is ActivityLoginPortalBinding -> defaultAction(viewBinding)
            is ActivityLoginPortalEosBinding -> eosAction(viewBinding)
            else -> throw IllegalArgumentException(
                "Unsupported ViewBinding ${viewBinding::class.simpleName}"
            )
        }
    }
}
