/*
 * A bottom share sheet with five icon slots and a close button, created only through its Builder.
 * The Builder passes its settings to the private constructor and then attaches the two listeners.
 * onCreate inflates the chosen layout and binds the slot views. Depending on shareScene, it wires
 * click handlers, relabels slots two and three for scene 1, and shows, hides or relabels slots
 * four and five. onClick turns a tapped slot into an integer scene code for the scene listener,
 * while the fifth slot can instead close the dialog and notify the cancel listener.
 */
package com.aldenor.android.bach.common.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R

@Deprecated(message = "使用BottomActionDialog")
class ShareDialog
    private constructor(context: Context,
                        theme: Int,
                        private val layout: Int,
                        private val backgroundResId: Int,
                        private val lyricsShare: Boolean,
                        private val shareScene: Int,
                        private val showVideo: Boolean) :
        BaseBottomDialog(context, theme), View.OnClickListener {

    // These are bound in onCreate, and reading any of them before the dialog is created throws
    // UninitializedPropertyAccessException.
    private lateinit var itemFirstImgView: ImageView
    private lateinit var itemSecondImgView: ImageView
    private lateinit var itemSecondTvView: TextView
    private lateinit var itemThirdImgView: ImageView
    private lateinit var itemThirdTvView: TextView
    private lateinit var itemForthImgView: ImageView
    private lateinit var itemForthTvView: TextView
    private lateinit var itemFifthImgView: ImageView
    private lateinit var itemFifthTvView: TextView
    // Builder.build sets both right after construction. Either may stay null, in which case taps
    // only dismiss the dialog or do nothing.
    private var sceneListener: ShareSceneListener? = null
    private var closeListener: ShareCancelListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)

        itemFirstImgView = findViewById(R.id.ivItemOne)
        itemFifthTvView = findViewById(R.id.tvItemOne)
        itemSecondImgView = findViewById(R.id.ivItemTwo)
        itemSecondTvView = findViewById(R.id.tvItemTwo)
        itemThirdImgView = findViewById(R.id.ivItemThree)
        itemThirdTvView = findViewById(R.id.tvItemThree)
        itemForthImgView = findViewById(R.id.ivItemFour)
        itemForthTvView = findViewById(R.id.tvItemFour)
        itemFifthImgView = findViewById(R.id.ivItemFive)
        itemFifthTvView = findViewById(R.id.tvItemFive)
        // The background comes from the Builder, where setImmersiveBackground chooses between two
        // drawables.
        findViewById<View>(R.id.llContent).setBackgroundResource(backgroundResId)
        val tvClose = findViewById<View>(R.id.tvClose)

        // Slots one to three are clickable in every scene. Slots four and five get a handler only
        // in the branches below.
        itemFirstImgView.setOnClickListener(this)
        itemSecondImgView.setOnClickListener(this)
        itemThirdImgView.setOnClickListener(this)

        // Scene 0 keeps the layout's own icons and labels. Any value other than 0 or 1 leaves
        // slots four and five without click handlers.
        if (shareScene == 0) {
            itemForthImgView.setOnClickListener(this)
            itemFifthImgView.setOnClickListener(this)
        } else if (shareScene == 1) {
            itemSecondTvView.setText(R.string.label_facebook)
            itemThirdTvView.setText(R.string.label_copy_link)
            itemSecondImgView.setImageResource(R.drawable.facebook_round_icon)
            itemThirdImgView.setImageResource(R.drawable.ic_share_copy_link)
            // When both flags are true, showVideo takes precedence over lyricsShare.
            if (showVideo) {
                itemForthImgView.setOnClickListener(this)
                itemForthImgView.setVisibility(View.VISIBLE)
                itemForthImgView.setImageResource(R.drawable.iv_lyrics_quote)
                itemForthTvView.setText(R.string.label_lyrics_quote)
                itemFifthImgView.setOnClickListener(this)
                itemFifthImgView.setVisibility(View.VISIBLE)
                itemFifthTvView.setVisibility(View.VISIBLE)
                itemFifthImgView.setImageResource(R.drawable.ic_share_lyrics)
                itemFifthTvView.setText(R.string.label_lyrics_quote)
            } else if (lyricsShare) {
                itemForthImgView.setOnClickListener(this)
                itemForthImgView.setVisibility(View.VISIBLE)
                itemForthImgView.setImageResource(R.drawable.ic_share_lyrics)
                itemForthTvView.setText(R.string.label_lyrics_quote)
            } else {
                itemForthTvView.setVisibility(View.GONE)
                itemForthImgView.setVisibility(View.GONE)
                itemFifthImgView.setVisibility(View.GONE)
                itemFifthTvView.setVisibility(View.GONE)
            }
        }


        tvClose.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // the scene codes passed to the listener depend on the share scene of this dialog
        when (v.id) {
            // When lyricsShare is true, tapping the fifth slot does nothing.
            R.id.ivItemFive -> if (!lyricsShare) {
                closeListener?.onCancel()
                dismiss()
            }
            // For example, slot four reports 6 with lyricsShare and 2 without, so code 2 can also
            // come from slot three in scene 1.
            R.id.ivItemFour -> sceneListener?.onShareSceneSelected(this, if (lyricsShare) 6 else 2)
            R.id.ivItemOne -> sceneListener?.onShareSceneSelected(this, 1)
            // With shareScene 0, slot two reports 5 and slot three reports 0. With any other
            // scene, slot two reports 0 and slot three reports 2.
            R.id.ivItemThree -> sceneListener?.onShareSceneSelected(this, if (shareScene != 0) 2 else 0)
            R.id.ivItemTwo -> if (shareScene == 0) {
                sceneListener?.onShareSceneSelected(this, 5)
            } else {
                sceneListener?.onShareSceneSelected(this, 0)
            }
            // Unlike the fifth slot, closing here does not notify the cancel listener.
            R.id.tvClose -> dismiss()
        }
    }

    interface ShareSceneListener {
        fun onShareSceneSelected(dialog: ShareDialog, scene: Int)
    }

    interface ShareCancelListener {
        fun onCancel()
    }

    class Builder(private val context: Context,
                  private val shareScene: Int = 1) {
        private var theme = R.style.ImmersionBottomDialogStyle
        private var layout = R.layout.dialog_immersive_share
        private var backgroundResId = R.drawable.bg_share_dialog
        private var sceneListener: ShareSceneListener? = null
        private var closeListener: ShareCancelListener? = null
        private var lyricsShare: Boolean = false
        private var showVideo: Boolean = false

        fun setImmersiveBackground(immersive: Boolean): Builder {
            backgroundResId = if (immersive) R.drawable.bg_immersive_share_dialog else R.drawable.bg_share_dialog
            return this
        }

        fun setSceneListener(listener: ShareSceneListener): Builder {
            sceneListener = listener
            return this
        }

        fun setCloseListener(listener: ShareCancelListener): Builder {
            closeListener = listener
            return this
        }

        /**
         * Each call creates a new dialog from the builder's current values. The listeners are
         * assigned before the dialog is shown, so they are in place before onCreate runs.
         */
        fun build(): ShareDialog {
            val dialog = ShareDialog(context, theme, layout, backgroundResId, lyricsShare, shareScene, showVideo)

            dialog.sceneListener = sceneListener
            dialog.closeListener = closeListener
            return dialog
        }

        /**
         * Builds the dialog and shows it at once, returning it so the caller can dismiss it later.
         */
        fun show(): ShareDialog {
            val dialog = build()
            dialog.show()
            return dialog
        }
    }
}
