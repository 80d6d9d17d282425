/*
 * Collects user feedback and hands it to FeedbackPresenter: a type from a single-choice group,
 * content text with a limit of 500 given to NameInputView, contact text and photos picked from an
 * image grid. createPresenter also builds the photo adapter and the loading dialog, so it must run
 * before initView attaches the adapter or showLoading is called. Picked photos come back in
 * onActivityResult under request code 105 and fill a horizontal list, whose delete and tap
 * callbacks edit or preview that list. The presenter reports back through showLoading and
 * onSubmitFinished, and a successful submit closes the screen.
 */
package com.aldenor.android.bach.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.utils.SoftInputAdjuster
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.bach.setting.adapter.PhotoAdapter
import com.aldenor.android.bach.user.widget.NameInputView
import com.aldenor.android.common.arch.MvpPresenter
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ui.ImagePreviewActivity
import kotlinx.android.synthetic.main.fragment_feedback.*
import java.io.File

class FeedbackFragment : BaseFragment<FeedbackPresenter>(PageRegistry.feedbackPage), PhotoAdapter.OnPhotoActionListener, FeedbackView {

    private lateinit var photoAdapter: PhotoAdapter
    private lateinit var radiosView: SingleChoiceGroup
    private lateinit var contentInput: NameInputView
    private lateinit var contactInput: EditText
    private lateinit var submitButton: View
    private lateinit var keyboardPatch: SoftInputAdjuster
    private lateinit var loadingDialog: LoadingDialog

    override fun getLayoutId(): Int {
        return R.layout.fragment_feedback
    }

    override fun createPresenter(context: Context): FeedbackPresenter {
        return createFeedbackPresenter(context)
    }

    /**
     * These lateinit fields are assigned here rather than in initView because the presenter
     * factory runs first and later methods use them unconditionally.
     */
    protected fun createFeedbackPresenter(context: Context): FeedbackPresenter {
        photoAdapter = PhotoAdapter(context, this)
        loadingDialog = LoadingDialog(context!!)
        return FeedbackPresenter(context!!, this)
    }

    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        contentView.findViewById<View>(R.id.ivPicture).setOnClickListener({ v ->
            val intent = Intent(context, ImageGridActivity::class.java)
            // Request code 105 must match the check in onActivityResult.
            startActivityForResult(intent, 105)
        })
        radiosView = SingleChoiceGroup(contentView.findViewById(R.id.chooseView))
        val photosView = contentView.findViewById<RecyclerView>(R.id.photosView)
        photosView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        photosView.setAdapter(photoAdapter)

        val contentText = contentView.findViewById<EditText>(R.id.etContent)
        val leftCountText = contentView.findViewById<TextView>(R.id.leftCount)
        contentInput = NameInputView(contentText, leftCountText, 500)

        contactInput = contentView.findViewById(R.id.etContact)

        submitButton = contentView.findViewById(R.id.tvSubmit)
        submitButton.setOnClickListener { v -> submit() }

        bindFocusListener(contentText)
        // The content field gets focus from a Runnable handed to postRunnable rather than from a
        // direct call here.
        postRunnable(FocusEditTextRunnable(contentText))

        val rootView = view
        // keyboardPatch is assigned only when the root view exists. onVisibleStarted attaches it
        // and onStop detaches it.
        if (rootView != null) {
            keyboardPatch = SoftInputAdjuster(
                    activity!!,
                    rootView,
                    viewBottomDivider)
        }
    }

    override fun onVisibleStarted(containerId: Long) {
        super.onVisibleStarted(containerId)
        keyboardPatch.attach()
    }

    override fun onStop() {
        super.onStop()
        keyboardPatch.detach()
    }

    /**
     * The checks run in order: type, then content, and the first failure shows its toast and
     * returns before the presenter is called. For example, with no type and empty content only
     * alert_feedback_type appears. The contact is never checked, so an empty string is passed on.
     */
    private fun submit() {
        val type = radiosView.getSelectedTag()
        if (type.isEmpty()) {
            ToastUtil.showMessageRes(R.string.alert_feedback_type)
            return
        }

        val images = ArrayList<File>()
        photoAdapter.photos.forEach {
            images.add(it.path)
        }

        val content = contentInput.getText()
        if (content.isEmpty()) {
            ToastUtil.showMessageRes(R.string.alert_feedback_content)
            return
        }

        val contact = contactInput.text.toString()
        presenter.submitFeedback(type, content, contact, images)
    }

    override fun initViews() {

        // Configure the shared image picker before photos are chosen
        val imagePicker = ImagePicker.getInstance()
        imagePicker.c(false)
        imagePicker.a(3)
        imagePicker.a(true)
    }

    override fun showLoading() {
        loadingDialog.show()
    }

    /**
     * The dialog is dismissed on both outcomes; only success leaves the screen.
     */
    override fun onSubmitFinished(success: Boolean) {
        loadingDialog.dismiss()
        if (success) {
            activity?.onBackPressed()
        }
    }

    override fun onDeleteClick(position: Int) {
        // position must be a valid index into the adapter's list. The list is edited in place and
        // then set again so the adapter takes the change.
        val images = photoAdapter.photos
        images.removeAt(position)
        photoAdapter.setPhotos(images)
    }

    override fun onPhotoClick(position: Int) {
        val images = photoAdapter.photos
        // The preview screen reads these extras by key: a flag, the current photo list and the
        // tapped index.
        val intent = Intent(context, ImagePreviewActivity::class.java)
        intent.putExtra("extra_from_items", true)
        intent.putExtra("extra_image_items", images)
        intent.putExtra("selected_image_position", position)
        startActivity(intent)
    }

    override fun onPostViewCreated(contentView: View) {
        ivBack.setOnClickListener { activity?.onBackPressed() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not checked. Any non-null result for 105 replaces the whole photo list
        // rather than adding to it, and a null result leaves the list unchanged.
        if (requestCode == 105) {
            if (data != null) {
                val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                photoAdapter.setPhotos(images)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the EditText so the focus request can run when the Runnable is posted.
     */
    private class FocusEditTextRunnable(val text: EditText) : Runnable {
        override fun run() {
            text.requestFocus()
        }
    }
}
