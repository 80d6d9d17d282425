/*
 * A bottom sheet of share actions assembled through Builder, which collects ActionItems in call
 * order, picks the theme, layout and background, and hands its listener to the dialog. In onCreate
 * the dialog inflates one view per item, up to six, puts the first three in row one and the rest
 * in row two, and tags each view with its ActionItem. onClick dismisses on tvClose; otherwise it
 * reads the tag and passes the item's actionId to the listener, and the dialog stays open.
 */
package com.aldenor.android.bach.common.widget

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.aldenor.android.bach.R

/**
 * The constructor is private, so instances come only from Builder.build or Builder.show.
 */
class BottomActionDialog private constructor(
    context: Context, theme: Int,
    private val layoutRes: Int,
    private val backgroundRes: Int,
    private val actionItems: List<ActionItem>
) :
    BaseBottomDialog(context, theme), View.OnClickListener {

    private lateinit var llActionsContainer1: LinearLayout
    private lateinit var llActionsContainer2: LinearLayout

    /**
     * Builder.build sets this after construction; while it is null, taps on action items do
     * nothing.
     */
    private var listener: ActionClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutRes)

        findViewById<View>(R.id.llContent).setBackgroundResource(backgroundRes)
        findViewById<View>(R.id.tvClose).setOnClickListener(this)

        llActionsContainer1 = findViewById(R.id.llActionsContainer1)
        llActionsContainer2 = findViewById(R.id.llActionsContainer2)
        // The second row appears only above three items; for example, five items give rows of
        // three and two.
        if (actionItems.size > 3) {
            llActionsContainer2.visibility = View.VISIBLE
        } else {
            llActionsContainer2.visibility = View.GONE
        }

        // Items beyond six are dropped, so with eight items only the first six appear.
        val len = Math.min(actionItems.size, 6)
        for (i in 0 until len) {
            val actionItem = actionItems[i]
            // Inflating with the first row as parent but without attaching gives the view its
            // layout params; the row is chosen below.
            val actionItemView = LayoutInflater.from(context).inflate(
                R.layout.item_bottom_action_dialog, llActionsContainer1, false
            )
            actionItemView.findViewById<ImageView>(R.id.ivActionCover)
                .setImageResource(actionItem.coverResId)
            actionItemView.findViewById<TextView>(R.id.tvActionDes)
                .setText(actionItem.descriptionResId)
            actionItemView.setOnClickListener(this)

            // The tag carries the whole item, so onClick can recover the actionId without tracking
            // indexes.
            actionItemView.setTag(R.id.tag_action_item, actionItem)
            if (i < 3) {
                llActionsContainer1.addView(actionItemView)
            } else {
                llActionsContainer2.addView(actionItemView)
            }

        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvClose -> {
                dismiss()
            }
            else -> {
                // Every view other than tvClose is treated as an action view, and the type check
                // skips any view without an ActionItem tag.
                val tag = v.getTag(R.id.tag_action_item)
                if (tag is ActionItem) {
                    if (listener != null) {
                        listener!!.onActionClick(this, tag.actionId)
                    }
                }
            }
        }
    }

    interface ActionClickListener {
        fun onActionClick(dialog: BottomActionDialog, actionId: Int)
    }

    /**
     * actionId is the value delivered to onActionClick, so listeners tell actions apart by it.
     */
    data class ActionItem(val coverResId: Int, val descriptionResId: Int, val actionId: Int)

    class Builder(private val context: Context) {
        /**
         * Theme and layout have no setters; only the background changes, through setImmersive.
         */
        private var themeRes = R.style.ImmersionBottomDialogStyle
        private var layoutRes = R.layout.dialog_bottom_actions
        private var backgroundRes = R.drawable.bg_share_dialog

        private var listener: ActionClickListener? = null

        /**
         * The order of the add calls sets the display order, and calling the same add twice shows
         * that action twice.
         */
        private val items = mutableListOf<ActionItem>()

        fun setImmersive(isImmersive: Boolean) : Builder{
            backgroundRes = if(isImmersive) R.drawable.bg_immersive_share_dialog else R.drawable.bg_share_dialog
            return this
        }

        fun setListener(listener: ActionClickListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): BottomActionDialog {
            val dialog = BottomActionDialog(context, themeRes, layoutRes, backgroundRes, items)
            dialog.listener = listener
            return dialog
        }

        /**
         * The add methods use fixed action ids: Facebook 0, WhatsApp 1, copy link 2, lyrics quote
         * 4 and lyrics video 5.
         */
        fun addWhatsApp(): Builder {
            items.add(ActionItem(R.drawable.whatsapp_round_icon, R.string.label_whatsapp, 1))
            return this
        }

        fun addFacebook(): Builder {
            items.add(ActionItem(
                R.drawable.facebook_round_icon,
                R.string.label_facebook, 0
            ))
            return this
        }

        fun addCopyLink(): Builder {
            items.add(ActionItem(R.drawable.ic_share_copy_link, R.string.copy_link, 2))
            return this
        }

        fun addLyricsQuote(): Builder {
            items.add(ActionItem(R.drawable.ic_share_lyrics, R.string.label_lyrics_quote, 4))
            return this
        }

        fun addLyricsVideo(): Builder {
            items.add(ActionItem(R.drawable.iv_lyrics_quote, R.string.label_lyrics_video, 5))
            return this
        }

        /**
         * Builds and shows in one step, and returns the dialog so the caller can dismiss it later,
         * for example from onActionClick.
         */
        fun show(): BottomActionDialog {
            val dialog = build()
            dialog.show()
            return dialog
        }

    }

    companion object
}
