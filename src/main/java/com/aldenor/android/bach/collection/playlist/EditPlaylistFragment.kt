/*
 * Runs the screen for editing a playlist's cover, title, description and privacy. onCreate builds
 * the PlaylistEditViewModel and asks it to load the playlist given in the arguments. onViewCreated
 * binds the views, fills them from the view model's playlist LiveData, and maps its loading, error
 * and saveError streams to a dialog, toasts and closing the screen. Clicks either close the
 * screen, check the title and hand the form to savePlaylist, or open ImageGridActivity, whose
 * chosen image comes back through onActivityResult. The keyboard helper built in onViewCreated is
 * attached each time the page becomes visible and detached in onStop.
 */
package com.aldenor.android.bach.collection.playlist

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment2
import com.aldenor.android.bach.common.datalog.datalogevents.playlist.EditPlaylistEvent
import com.aldenor.android.bach.common.datalog.paramenum.HttpRequestResultEnum
import com.aldenor.android.bach.common.datalog.paramenum.PlaylistTypeEnum
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.info.UrlInfo
import com.aldenor.android.bach.common.utils.SoftInputAdjuster
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.image.AsyncImageView
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.c
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import kotlinx.android.synthetic.main.activity_edit_playlist.*
import java.io.File

/**
 * Fragment to edit a playlist.
 */
class EditPlaylistFragment : BaseFragment2(PageRegistry.editPlaylistPage), TextWatcher, View.OnClickListener {
    // -----------------------------------------------------------------------------------------
    //                                      Fields
    // -----------------------------------------------------------------------------------------
    // -----------------------
    // Layouts
    // -----------------------
    private lateinit var saveButton: View
    private lateinit var closeButton: View
    private lateinit var nameInput: EditText
    private lateinit var introInput: EditText
    private lateinit var countLabel: TextView
    private lateinit var privateCheckBox: CheckBox
    private lateinit var coverImage: AsyncImageView
    private lateinit var loadingDialog: LoadingDialog

    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so it is reused across
     * configuration changes of this fragment rather than shared with the activity.
     */
    private lateinit var viewModel: PlaylistEditViewModel

    // -----------------------
    // Operations
    // -----------------------
    private lateinit var keyboardPatch: SoftInputAdjuster

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentResId(R.layout.activity_edit_playlist)

        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(PlaylistEditViewModel::class.java)

        // A missing arguments bundle or a missing "playlistId" key both fall back to "0".
        val playlistId = arguments?.getString("playlistId", "0") ?: "0"
        viewModel.loadPlaylist(playlistId)

        // loadingDialog is only assigned when an activity is attached here; the loading observer
        // in onViewCreated uses it without a check.
        activity?.let {
            loadingDialog = LoadingDialog(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // setup image picker
        setupImagePicker()

        // layout
        saveButton = view.findViewById<View>(R.id.tvDone).apply {
            setOnClickListener(this@EditPlaylistFragment)
        }

        closeButton = view.findViewById<View>(R.id.ivClose).apply {
            setOnClickListener(this@EditPlaylistFragment)
        }

        countLabel = view.findViewById(R.id.tvRemain)
        privateCheckBox = view.findViewById(R.id.cbPrivate)
        nameInput = view.findViewById(R.id.etName)
        introInput = view.findViewById(R.id.etIntro)

        coverImage = view.findViewById<AsyncImageView>(R.id.ivPlaylistCover).apply {
            setOnClickListener(this@EditPlaylistFragment)
        }

        // Every observer is registered with the fragment as lifecycle owner, so it only fires
        // while the fragment is at least started and is removed on destroy.
        viewModel.playlist.observe(this, Observer<PlaylistEntity?> {
            it?.let { playlistEntity ->
                coverImage.setUrl(playlistEntity.urlCover.getImgUrl())
                nameInput.setText(playlistEntity.title)
                introInput.setText(playlistEntity.description)
                // The checkbox means private, so it is the inverse of isPublic; saving inverts it
                // back.
                privateCheckBox.isChecked = !playlistEntity.isPublic
                introInput.requestFocus()
            }
        })

        viewModel.loading.observe(this, Observer<Boolean?> {
            it?.let {
                if (it) {
                    loadingDialog.show()
                } else {
                    loadingDialog.cancel()
                }
            }
        })

        viewModel.error.observe(this, EditPlaylistErrorObserver)

        // A saveError equal to ErrorCode.success() closes the screen, any other code is toasted;
        // the edit is logged in both cases, using the view model's current isPublic value.
        viewModel.saveError.observe(this, Observer<ErrorCode?> {
            it?.let { errorCode ->
                if (errorCode == ErrorCode.success()) {
                    activity?.onBackPressed()
                } else {
                    ToastUtil.showMessage(errorCode.message)
                }

                logEditResult(viewModel.getIsPublic(), errorCode == ErrorCode.success())
            }
        })

        // watch edit text
        nameInput.addTextChangedListener(this)

        // support keyboard
        activity!!.let {
            // Must be assigned before onVisibleStarted runs, which calls keyboardPatch.attach()
            // without a check.
            keyboardPatch = SoftInputAdjuster(it, view)
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Shows how many of 40 characters the title has left: typing a 12-character name shows "28".
     * Nothing clamps it, so 45 characters show "-5". Only nameInput has this watcher, so the
     * description never changes the label.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        s?.let {
            countLabel.text = (40 - it.length).toString()
        }
    }

    //访问相册获取图片
    private fun showCoverImage(imagePath: String) {
        // Previews a locally picked image by file URI. A path with no file behind it gives the
        // "not exists" toast, and any exception while building the URI gives the image error toast
        // instead.
        try {
            val imageFile = File(imagePath)
            if (imageFile.exists()) {
                ivPlaylistCover.setImageURI(Uri.fromFile(imageFile))
            } else {
                ToastUtil.showMessageRes(R.string.warning_image_not_exits)
            }
        } catch (e: Exception) {
            ToastUtil.showMessageRes(R.string.warning_image_error)
        }
    }

    /**
     * The clicked view is matched against the three stored view references; any other view falls
     * through with no action.
     */
    override fun onClick(v: View?) {
        when (v) {
            closeButton -> {
                activity?.onBackPressed()
            }

            saveButton -> {
                // The title is trimmed before both checks, so "  abc  " counts as 3 characters and
                // is rejected by the 5-character minimum, while "abcde" passes.
                val name = nameInput.text.toString().trim()
                if (name.isEmpty()) {
                    ToastUtil.showMessageRes(R.string.playlist_error_playlist_is_empty)
                    return
                }

                if (name.length < 5) {
                    ToastUtil.showMessageRes(R.string.playlist_error_title_atleast_5)
                    return
                }

                val intro = introInput.text.toString().trim()
                val isPublic = !cbPrivate.isChecked

                // The result of the save arrives later through the saveError observer, not as a
                // return value.
                viewModel.savePlaylist(name, intro, isPublic)
            }

            // Uses REQUEST_CODE_SELECT so onActivityResult can tell the picker's result apart from
            // others.
            coverImage -> startActivityForResult(Intent(context, ImageGridActivity::class.java), REQUEST_CODE_SELECT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code is not checked; only the presence of the "extra_result_items" list in
        // data decides whether a cover is taken.
        if (requestCode == REQUEST_CODE_SELECT) {
            // 添加图片返回
            data?.let {
                (it.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>?)?.let { images ->
                    images.get(0).path?.absolutePath.orEmpty().apply {
                        // Only the first picked image is used. Its absolute path is stored on the
                        // view model as pendingImageUrl and is also shown as the cover preview.
                        viewModel.pendingImageUrl = this
                        showCoverImage(this)
                    }
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Builds one EditPlaylistEvent from the enum names. Any non-success save is recorded as
     * server_exception, and the playlist id and track count are read from the view model at
     * logging time.
     */
    private fun logEditResult(public: Boolean, isSuccess: Boolean) {
        val playlistType = if (public) {
            PlaylistTypeEnum.public_.name
        } else {
            PlaylistTypeEnum.private_.name
        }
        val httpRequestResultEnum = if (isSuccess) {
            HttpRequestResultEnum.success.name
        } else {
            HttpRequestResultEnum.server_exception.name
        }
        val playlistId = viewModel.playlistId
        val trackCount = viewModel.getTrackCount()

        getEventLog().logEvent(EditPlaylistEvent.create(playlistId, playlistType, httpRequestResultEnum, trackCount))
    }

    // -----------------------------------------------------------------------------------------
    //                            ImagePicker
    // -----------------------------------------------------------------------------------------

    private fun setupImagePicker() {
        c.a().apply {
            c(false)
            b(true)
            d(true)
            a(1)
            a(CropImageView.Style.RECTANGLE)
            a(false)

            d(800)
            e(800)
            b(600)
            c(600)
        }
    }

    // -----------------------------------------------------------------------------------------
    //                                  Show Keyboard
    // -----------------------------------------------------------------------------------------

    override fun onVisibleStarted(time: Long) {
        // Whichever input already has focus keeps it; otherwise the description gets focus. The
        // 300 ms post lets the page finish becoming visible before focusing and calling
        // toggleKeyboard.
        super.onVisibleStarted(time)
        // 延迟后聚焦当前的输入框
        val editText = if (nameInput.hasFocus()) nameInput else introInput
        nameInput.postDelayed({
            editText.requestFocus()
            toggleKeyboard(editText, false)
        }, 300)

        // 监听软键盘事件
        keyboardPatch.attach()
    }

    /**
     * Pairs with the attach in onVisibleStarted, so keyboard listening stops whenever the fragment
     * stops.
     */
    override fun onStop() {
        super.onStop()

        // 不再监听软键盘事件
        keyboardPatch.detach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // -----------------------------------------------------------------------------------------
    //                                      ErrorObserver
    // -----------------------------------------------------------------------------------------

    private object EditPlaylistErrorObserver : Observer<ErrorCode?> {
        /**
         * A stateless singleton shared by every instance: success codes are ignored and any other
         * code shows its message.
         */
        override fun onChanged(errorCode: ErrorCode?) {
            errorCode?.let {
                if (it != ErrorCode.success()) {
                    ToastUtil.showMessage(it.message)
                }
            }
        }
    }

    companion object {
        /**
         * Any request code other than this is passed on to the superclass.
         */
        private const val REQUEST_CODE_SELECT = 10001
    }
}
