/*
 * Tutorial dialog that cannot be cancelled and shows an icon, a title, a description and two
 * buttons. Subclasses supply the three resource ids and onButtonClick. Once the view is created,
 * the resources are bound, and each button reports its choice and then dismisses the dialog. The
 * binding exists only between onCreateView and onDestroyView, and every view accessor reads
 * through it.
 */
package com.zalvono.dsmail.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.FragmentBaseTutorialBinding
import com.zalvono.dsmail.util.ViewUtilities

abstract class BaseTutorialFragment : BaseDialogFragment() {

    private var _viewBinding: FragmentBaseTutorialBinding? = null
    /**
     * Throws IllegalStateException if read outside the view's lifetime, when _viewBinding is null.
     */
    private val viewBinding: FragmentBaseTutorialBinding get()  {
        return checkNotNull(_viewBinding)
    }
    
    private val btnTryNow: TextView get() = viewBinding.btnTryIt
    private val btnLater: TextView get() = viewBinding.btnLater
    private val ivIcon: AppCompatImageView get() = viewBinding.ivIcon
    private val tvTitle: TextView get() = viewBinding.tvTitle
    private val tvDescription: TextView get() = viewBinding.tvDescription

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _viewBinding = FragmentBaseTutorialBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =  super.onCreateDialog(savedInstanceState)
        // Both the dialog and the fragment's isCancelable are set. Back presses and outside
        // touches therefore cannot close it, and here only the buttons close it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        isCancelable = false
        dialog.window?.setBackgroundDrawable(ContextCompat
            .getDrawable(dialog.context, R.drawable.tutorial_bg))
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupButtonClickListener()
        setupIconTitleAndDescription()
    }

    override fun onDestroyView() {
        // Drops the binding so the fragment does not keep the destroyed view hierarchy alive.
        _viewBinding = null
        super.onDestroyView()
    }

    /**
     * Converts both dp sizes to pixels and assigns the layout params back so the new size takes
     * effect. Call this only while the view exists, because ivIcon reads through the binding.
     */
    protected open fun setSpecificWidthHeightOnIconView(widthDp: Float, heightDp: Float) {
        val layoutParams = ivIcon.layoutParams
        ivIcon.apply {
            layoutParams.width = ViewUtilities.convertDpToPixel(widthDp, context).toInt()
            layoutParams.height = ViewUtilities.convertDpToPixel(heightDp, context).toInt()
        }
        ivIcon.layoutParams = layoutParams
    }

    private fun setupButtonClickListener() {
        btnTryNow.setOnClickListener {
            // The subclass callback runs before dismiss, while the fragment is still attached.
            onButtonClick(true)
            dismiss()
        }
        btnLater.setOnClickListener {
            onButtonClick(false)
            dismiss()
        }
    }

    private fun setupIconTitleAndDescription() {
        ivIcon.setImageResource(iconResId)
        tvTitle.setText(titleResId)
        tvDescription.setText(descriptionResId)
    }

    protected abstract val iconResId: Int
    protected abstract val titleResId: Int
    protected abstract val descriptionResId: Int
    protected abstract fun onButtonClick(tryNow: Boolean)

}
