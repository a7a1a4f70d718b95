/*
 * Lists the participants of a calendar event, each row showing an initial on a coloured avatar, a
 * description and an invite-status badge. The description comes from the view model, the avatar
 * colour from the participant's email, and the badge from the CalendarInviteStatus returned by
 * getStatus. Rows have no click handling; the adapter only binds data. Because holders are
 * recycled, bindStatus either sets or clears every badge property it touches.
 */
package com.zalvono.dsmail.adapters

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.databinding.ItemCalendarDetailParticipantBinding
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus
import com.zalvono.dsmail.providers.contact.ContactAvatarUtils
import com.zalvono.dsmail.util.ColorUtil
import com.zalvono.dsmail.util.Utilities
import com.zalvono.dsmail.viewmodel.CalendarEventDetailViewModel

class CalendarDetailParticipantAdapter(
    private val viewModel: CalendarEventDetailViewModel
) : ListAdapter<CalendarEventParticipant, CalendarDetailParticipantAdapter.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val viewBinding = ItemCalendarDetailParticipantBinding.inflate(inflater, parent, false)
        return ViewHolder(viewBinding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // Binding the participant item.
        val viewBinding = holder.viewBinding
        // -- 1. Binding descriptions
        val description = viewModel.getDescription(item!!)
        // The avatar letter is taken from the same description shown beside it and uppercased, so
        // the initial and the text always match.
        viewBinding.participantCharacter.text = Utilities.getFirstChar(description).uppercase()
        viewBinding.participantDescription.text = description
        // -- 2. Binding avatar
        val email = item.email
        val context = viewBinding.participantAvatarBackground.context
        val color = ContactAvatarUtils.getColor(email, context)
        // The colour is applied as a tint over the avatar background rather than by replacing the
        // background drawable.
        viewBinding.participantAvatarBackground.backgroundTintList = ColorStateList.valueOf(color)
        // -- 3. Binding status
        val status = item.getStatus()
        val participantStatus = holder.viewBinding.participantStatus
        bindStatus(status, participantStatus)
    }

    private fun bindStatus(inviteStatus: CalendarInviteStatus, imageView: ImageView) {
        // An unknown status clears the icon, background and colour filter left by a previous binding.
        if (inviteStatus.isUnknown) {
            imageView.setImageDrawable(null)
            imageView.background = null
            imageView.clearColorFilter()
            return
        }
        // The badge's icon, background and tint all come from the status, so each status carries
        // its own complete look.
        imageView.setImageResource(inviteStatus.indicateIconResId)
        imageView.background = AppCompatResources.getDrawable(
            imageView.context, inviteStatus.indicateBgResId
        )
        val context = imageView.context
        // SRC_IN keeps the icon's shape but paints it in the tint colour, whose alpha is set from
        // indicateIconAlpha.
        imageView.setColorFilter(
            ColorUtil.getColorWithAlpha(
                context, inviteStatus.indicateIconTintResId, inviteStatus.indicateIconAlpha
            ), PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * The binding is public so onBindViewHolder can reach the views without the holder wrapping
     * them.
     */
    class ViewHolder(val viewBinding: ItemCalendarDetailParticipantBinding) : RecyclerView.ViewHolder(viewBinding.root)

    companion object {

        /**
         * Both checks use equals, so a participant whose status changes is treated as a new item
         * and removed and inserted rather than rebound in place.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CalendarEventParticipant>() {
            override fun areItemsTheSame(
                oldItem: CalendarEventParticipant, newItem: CalendarEventParticipant
            ): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(
                oldItem: CalendarEventParticipant, newItem: CalendarEventParticipant
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
}
