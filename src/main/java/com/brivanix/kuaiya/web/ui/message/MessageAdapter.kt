/*
 * Renders a chat-style list of DmMessage items, each shown as a sent or a received row built from
 * the same listitem_message layout. getItemViewType splits items on isSent, onCreateViewHolder
 * turns that type into a SendMessageHolder or ReceiveMessageHolder, and each subclass styles its
 * row once in init and sets per-message icons in bindData before delegating to
 * MessageHolder.bindData. MessageHolder wires the click callbacks and, in check mode, swaps the
 * avatar for a check view with paired scale animations. The lazy drawables are shared by every
 * holder of one adapter.
 */
package com.brivanix.kuaiya.web.ui.message

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.message.model.DmMessage
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.anim.SwipeRevealViewHolder
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils

class MessageAdapter(context: Context) : SelectableAdapter<DmMessage>(context) {

    /**
     * Each drawable is built on first use and then reused by every holder this adapter creates, so
     * all rows share one instance per icon.
     */
    private val mMeDrawable: VectorDrawableCompat by lazy {
        DrawableUtils.getVectorDrawable(R.drawable.vc_comm_mine, R.color.blue_500)
    }

    private val mPcDrawable: VectorDrawableCompat by lazy {
        DrawableUtils.getVectorDrawable(R.drawable.vc_message_pc, R.color.amber_500)
    }

    private val mPhoneDrawable: VectorDrawableCompat by lazy {
        DrawableUtils.getVectorDrawable(R.drawable.vc_message_phone, R.color.pink_500)
    }

    private val mAvatarBackground: VectorDrawableCompat by lazy {
        DrawableUtils.getVectorDrawable(R.drawable.vc_comm_circle_thin, R.color.black_100)
    }

    private val mSendFailDrawable: VectorDrawableCompat by lazy {
        DrawableUtils.getVectorDrawable(R.drawable.vc_comm_refresh, R.color.white)
    }

    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder compares only against
     * sendViewType.
     */
    private val sendViewType = 0

    private val receiveViewType = 1

    override fun getItemViewType(position: Int): Int {

        // A null item yields -1, which onCreateViewHolder treats like any other non-send type, so
        // it gets a received row.
        val message = getItem(position)

        // Sent messages map to sendViewType and so get SendMessageHolder; all others get
        // ReceiveMessageHolder.
        return if (message == null) {
            -1
        } else if (message.isSent) {
            sendViewType
        } else {
            receiveViewType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both holders inflate the same layout, so the difference in look comes from their init
        // blocks. Any type other than 0, including -1, falls to ReceiveMessageHolder.
        return if (viewType == sendViewType) {
            SendMessageHolder(inflateItemView(R.layout.listitem_message, parent))
        } else {
            ReceiveMessageHolder(inflateItemView(R.layout.listitem_message, parent))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = getItem(position)
        // Null items skip binding entirely.
        if (message != null && holder is SendMessageHolder) {
            holder.bindData(position, message)
        } else if (message != null && holder is ReceiveMessageHolder) {
            holder.bindData(position, message)
        }
    }

    /**
     * Holds the row logic shared by both sides. It exposes its views to SwipeRevealViewHolder
     * through the get*View overrides and moves between a normal state and a check state in which
     * the avatar is replaced by checkLayout.
     */
    private open inner class MessageHolder(itemView: View) : SwipeRevealViewHolder<DmMessage>(itemView) {

        private var contentLayout: View? = itemView.findViewById(R.id.layout_left)

        private var selectImageView: ImageView? = itemView.findViewById(R.id.imageview_select)

        private var checkLayout: View? = itemView.findViewById(R.id.layout_check)

        private val timeTextView: TextView = itemView.findViewById(R.id.textview_time)

        private val otherImageView: ImageView = itemView.findViewById(R.id.imageview_other)

        private val meImageView: ImageView = itemView.findViewById(R.id.imageview_me)

        /**
         * Starts as the received-side avatar and is reassigned on every bindData, so the
         * animations and the onAction* callbacks act on whichever avatar the current row shows.
         */
        private var avatarView: ImageView = otherImageView

        private val contentTextView: TextView = itemView.findViewById(R.id.textview_content)

        private val sendFailImageView: ImageView = itemView.findViewById(R.id.imageview_send_fail)

        override fun getContentView(): View? {
            return contentLayout
        }

        override fun getCheckView(): ImageView? {
            return selectImageView
        }

        override fun getActionView(): View? {
            return checkLayout
        }

        fun getOtherImage() = otherImageView

        fun getMeImage() = meImageView

        fun getAvatar() = avatarView

        fun getContentText() = contentTextView

        fun getSendFailImage() = sendFailImageView

        override fun getOffsetDistance(): Float {
            // The offset is 28 dp in pixels, for example 56 px at a density of 2.
            return DimensionUtil.dpToPx(28).toFloat()
        }

        override fun isSelectionEnabled(): Boolean {
            // Selection and swiping both depend on the adapter's isCheckMode, so outside check
            // mode the rows behave as plain messages.
            return isCheckMode
        }

        override fun isSwipeEnabled(): Boolean {
            return isCheckMode
        }

        override fun isSelected(data: DmMessage): Boolean {
            return this@MessageAdapter.isSelected(data)
        }

        override fun bindData(position: Int, data: DmMessage) {
            // Recomputes the view type from the position rather than from the holder class, then
            // points avatarView at the matching side's image and makes it visible.
            if (getItemViewType(position) == sendViewType) {
                avatarView = itemView.findViewById(R.id.imageview_me)
            } else {
                avatarView = itemView.findViewById(R.id.imageview_other)
            }

            avatarView.visibility = View.VISIBLE

            timeTextView.text = data.getFormattedTime()
            getContentText().text = data.mContent
            bind(data)

            // Listener codes: 1 item, 2 content click, 3 content long click, 4 send-fail icon
            itemView.setOnClickListener({
                onItemChildClickListener?.onItemChildClick(1, it, position, data)
            })

            getContentText().setOnClickListener({
                onItemChildClickListener?.onItemChildClick(2, it, position, data)
            })

            // Returning true consumes the long press, so releasing it does not also fire the
            // content click listener.
            getContentText().setOnLongClickListener({
                onItemChildClickListener?.onItemChildClick(3, it, position, data)
                true
            })
        }

        override fun animateActionShow() {
            // The action view grows from 0 to 1 while the avatar shrinks from 1 to 0, both over
            // showDuration.
            var animatorX = ObjectAnimator.ofFloat(getActionView(), "scaleX", 0f, 1f)
            animatorX.duration = showDuration
            var animatorY = ObjectAnimator.ofFloat(getActionView(), "scaleY", 0f, 1f)
            animatorY.duration = showDuration

            var animatorXAvatar = ObjectAnimator.ofFloat(avatarView, "scaleX", 1f, 0f)
            animatorXAvatar.duration = showDuration
            var animatorYAvatar = ObjectAnimator.ofFloat(avatarView, "scaleY", 1f, 0f)
            animatorYAvatar.duration = showDuration

            animatorXAvatar.start()
            animatorYAvatar.start()

            // The avatar is set to GONE only after showDuration, once its shrink has had time to
            // finish; removing it sooner would cut the animation off. Handler() posts to the
            // calling thread's looper.
            Handler().postDelayed({
                getAvatar().visibility = View.GONE
            }, showDuration)

            // The action view must be visible before its scale-up starts, or the animation would
            // run unseen.
            getActionView()?.visibility = View.VISIBLE
            animatorX.start()
            animatorY.start()
        }

        override fun animateActionHide() {
            var animatorX = ObjectAnimator.ofFloat(getActionView(), "scaleX", 1f, 0f)
            animatorX.duration = hideDuration
            var animatorY = ObjectAnimator.ofFloat(getActionView(), "scaleY", 1f, 0f)
            animatorY.duration = hideDuration

            var animatorXAvatar = ObjectAnimator.ofFloat(avatarView, "scaleX", 0f, 1f)
            animatorXAvatar.duration = hideDuration
            var animatorYAvatar = ObjectAnimator.ofFloat(avatarView, "scaleY", 0f, 1f)
            animatorYAvatar.duration = hideDuration

            animatorX.start()
            animatorY.start()

            // After hideDuration, the shrunken action view is hidden and the animating flag is
            // cleared through setAnimating(false).
            Handler().postDelayed({
                getActionView()?.visibility = View.INVISIBLE
                setAnimating(false)
            }, hideDuration)

            // The avatar is shown before it grows from scale 0, so the scale-up is visible.
            avatarView.visibility = View.VISIBLE
            animatorXAvatar.start()
            animatorYAvatar.start()
        }

        override fun onActionShown() {
            // Applies the final shown state at once, without animation. The checks skip
            // assignments that are already in place.
            if (avatarView.scaleX != 0f) {
                avatarView.scaleX = 0f
                avatarView.scaleY = 0f
            }

            if (avatarView.visibility != View.GONE) {
                avatarView.visibility = View.GONE
            }
        }

        override fun onActionHidden() {
            // Does the inverse of onActionShown: the avatar becomes visible again at full scale.
            avatarView.visibility = View.VISIBLE
            if (avatarView.scaleX != 1f) {
                avatarView.scaleX = 1f
                avatarView.scaleY = 1f
            }
        }
    }

    /**
     * Styles a sent row with right-aligned content, blue text on the send bubble and a refresh
     * icon for failed sends.
     */
    private inner class SendMessageHolder(itemView: View) : MessageHolder(itemView) {

        /**
         * Runs once per holder, not on each bind. The gravity cast requires layout_left to be a
         * LinearLayout, otherwise it throws ClassCastException.
         */
        init {
            getMeImage().setBackgroundDrawable(mAvatarBackground)
            getSendFailImage().setImageDrawable(mSendFailDrawable)
            (getContentView() as LinearLayout).gravity = Gravity.END
            getContentText().setTextColor(ResourcesUtil.getColor(R.color.blue_800))
            getContentText().setBackgroundResource(R.drawable.message_send_textview_bg)
        }

        override fun bindData(position: Int, data: DmMessage) {
            getMeImage().setImageDrawable(mMeDrawable)
            // The refresh icon appears only when mSendSuccess is false, and clicking it reports
            // code 4.
            getSendFailImage().visibility = if (data.mSendSuccess) View.GONE else View.VISIBLE
            getSendFailImage().setOnClickListener({
                onItemChildClickListener?.onItemChildClick(4, it, position, data)
            })
            // super runs last, so it sets avatarView to meImageView and attaches the shared click
            // listeners after the sent-side icons are in place.
            super.bindData(position, data)
        }
    }

    private inner class ReceiveMessageHolder(itemView: View) : MessageHolder(itemView) {
        /**
         * Mirrors the sent row with left-aligned content and dark text on the receive bubble, and
         * it has no send-fail handling.
         */
        init {
            getOtherImage().setBackgroundDrawable(mAvatarBackground)
            (getContentView() as LinearLayout).gravity = Gravity.START
            getContentText().setTextColor(ResourcesUtil.getColor(R.color.black_800))
            getContentText().setBackgroundResource(R.drawable.message_receive_textview_bg)
        }

        override fun bindData(position: Int, data: DmMessage) {
            // isFromPhone selects the phone image; every other message gets the PC image.
            getOtherImage().setImageDrawable(if (data.isFromPhone) mPhoneDrawable else mPcDrawable)
            super.bindData(position, data)
        }
    }
}
