/*
 * Shows a calendar event's attachments in a RecyclerView and turns taps into intents for
 * CalendarEventDetailViewModel. Click listeners are attached once per holder in onCreateViewHolder
 * and look up the item by the holder's position when the tap happens, so a recycled holder acts on
 * whatever it currently shows. Tapping the row always opens the attachment, while the action icon
 * saves it when isSyno is true and opens it otherwise. ViewHolder.bind sets the name, the type
 * icon, the action icon and the divider from the attachment.
 */
package com.zalvono.dsmail.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ItemCalendarDetailAttachmentBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.calendar.data.CalendarEventAttachment
import com.zalvono.dsmail.util.ViewUtilities
import com.zalvono.dsmail.viewmodel.CalendarEventDetailIntent
import com.zalvono.dsmail.viewmodel.CalendarEventDetailViewModel

class CalendarDetailAttachmentAdapter(
    private val viewModel: CalendarEventDetailViewModel
) : ListAdapter<CalendarEventAttachment, CalendarDetailAttachmentAdapter.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val viewBinding = ItemCalendarDetailAttachmentBinding.inflate(inflater, parent, false)
        return ViewHolder(viewBinding).apply {
            itemView.setOnClickListener {
                // The position is NO_POSITION while the holder is being removed or not yet laid
                // out, and the tap is then ignored instead of calling getItem with an invalid
                // index.
                val item = absoluteAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
                    ?.let { getItem(it) } ?: return@setOnClickListener
                openAttachment(item)
            }
            attachmentAction.setOnClickListener {
                val item = absoluteAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
                    ?.let { getItem(it) } ?: return@setOnClickListener
                // also returns its receiver, so for an isSyno item only saveAttachment runs;
                // otherwise takeIf yields null and the elvis branch opens the item instead.
                item.takeIf { it.isSyno }?.also {
                    saveAttachment(it)
                } ?: openAttachment(item)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item)
    }

    private fun openAttachment(attachment: CalendarEventAttachment) {
        viewModel.dispatch(CalendarEventDetailIntent.OpenAttachment(attachment))
    }

    private fun saveAttachment(attachment: CalendarEventAttachment) {
        viewModel.dispatch(CalendarEventDetailIntent.SaveAttachment(attachment))
    }

    class ViewHolder(viewBinding: ItemCalendarDetailAttachmentBinding) : RecyclerView.ViewHolder(viewBinding.root) {

        private val attachmentName: TextView = viewBinding.attachmentName

        val attachmentAction: ImageView = viewBinding.attachmentAction

        val attachmentActionDivider: View = viewBinding.attachmentActionDivider

        /**
         * The icon size is converted from ICON_SIZE_DP to pixels once per holder, not on every
         * bind.
         */
        private val iconSize: Int

        init {
            val context = itemView.context
            iconSize = ViewUtilities.convertDpToPixel(ICON_SIZE_DP, context).toInt()
        }

        fun bind(attachment: CalendarEventAttachment) {
            val context = itemView.context
            val typeIcon = AppCompatResources.getDrawable(
                context,
                CalendarEventAttachment.getTypeIconRes(attachment)
            )?.apply {
                // setCompoundDrawables draws the drawable at its current bounds, so without this
                // call the type icon would not get the square iconSize size.
                setBounds(0, 0, iconSize, iconSize)
                // Only attachments where isSyno is false are tinted with LC6; isSyno icons keep
                // the drawable's own colours.
                takeUnless { attachment.isSyno }?.run {
                    setTint(context.getColor(R.color.LC6))
                }
            }
            attachmentName.text = CalendarEventAttachment.getDisplayName(attachment)
            attachmentName.setCompoundDrawables(typeIcon, null, null, null)
            attachmentAction.setImageResource(
                CalendarEventAttachment.getActionIconRes(attachment)
            )
            // The divider beside the action icon is visible only for isSyno attachments and is
            // gone for all others.
            attachmentActionDivider.setVisibleOrGone(attachment.isSyno)
        }
    }

    companion object {

        private const val ICON_SIZE_DP = 24f

        /**
         * Both checks use equals, so an attachment whose fields change counts as a different item
         * and is removed and inserted rather than rebound in place.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CalendarEventAttachment>() {
            override fun areItemsTheSame(
                oldItem: CalendarEventAttachment, newItem: CalendarEventAttachment
            ): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(
                oldItem: CalendarEventAttachment, newItem: CalendarEventAttachment
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
}
