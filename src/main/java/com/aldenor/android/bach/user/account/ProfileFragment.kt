/*
 * Lets the user edit their nickname and portrait, while ProfileViewModel holds the state and runs
 * the updates. onCreate first initialises the view model with the account id, then wires its
 * LiveData to the views and the loading dialog. initView finds those views and hooks up the
 * buttons. A picked image comes back through onActivityResult to updateAvatar, and a successful
 * nickname save closes the page.
 */
package com.aldenor.android.bach.user.account

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.bach.user.account.listener.BaseListener
import com.aldenor.android.bach.user.widget.NameInputView
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.MvpPresenter
import com.aldenor.android.common.image.AsyncImageView
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.lzy.imagepicker.c

open class ProfileFragment : BaseFragment<FacebookLoginPresenter>(PageRegistry.profilePage), BaseListener {
    override fun createPresenter(context: Context): FacebookLoginPresenter {
        return buildPresenter(context)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_profile
    }

    private lateinit var viewModel: ProfileViewModel

    private lateinit var nameInput: NameInputView
    private lateinit var portrait: AsyncImageView
    private lateinit var progressDialog: LoadingDialog

    protected fun buildPresenter(context: Context): FacebookLoginPresenter {
        return FacebookLoginPresenter(context, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        // initUser has to run before the observers below, because reading viewModel.user before it
        // is set throws.
        viewModel.initUser(AccountManager.getUserId(), getEventLog())

        viewModel.errorEvent.observe(this, ErrorObserver)

        // These callbacks use the lateinit views and dialog. LiveData only delivers while the
        // fragment is at least started, so those must be assigned by then. Null counts as not
        // loading, and the isShowing check stops a repeated true from calling show again.
        viewModel.loadingState.observe(this, Observer<Boolean> { it ->
            val isShowing = it ?: false
            if (isShowing) {
                if (!progressDialog.isShowing) {
                    progressDialog.show()
                }
            } else {
                progressDialog.dismiss()
            }
        })

        viewModel.nickname.observe(this, Observer<String> { it ->
            if (it != null) {
                nameInput.setText(it)
            }
        })

        // This fires again whenever the view model reassigns user to itself after changing
        // avatarUrl or nickname in place.
        viewModel.user.observe(this, Observer<User> { it ->
            if (it != null) {
                portrait.setUrl(
                    it.avatarUrl.getImgUrl()
                )
            }
        })

        // Only success is handled here: toast, dismiss the dialog and leave the page. Any other
        // code leaves the page open, and this observer shows nothing for it.
        viewModel.updateResult.observe(this, Observer<ErrorCode> { it ->
            if (it != null && it == ErrorCode.success()) {
                ToastUtil.showMessageRes(R.string.alert_update_success)
                progressDialog.dismiss()
                activity?.onBackPressed()
            }
        })
    }

    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        val nameEdit = contentView.findViewById<EditText>(R.id.nameEdit)
        val leftCount = contentView.findViewById<TextView>(R.id.leftCount)
        portrait = contentView.findViewById(R.id.portraitImage)
        nameInput = NameInputView(nameEdit, leftCount, 40)
        progressDialog = LoadingDialog(context!!)
        configImagePicker()

        // ImageGridActivity returns its selection to onActivityResult under this same request
        // code.
        portrait.setOnClickListener {
            val intent = Intent(context, ImageGridActivity::class.java)
            // 105 is the request code for the image picker result
            startActivityForResult(intent, 105)
        }
        val ivBack = contentView.findViewById<View>(R.id.ivBack)
        ivBack.setOnClickListener {
            toggleKeyboard(nameEdit, true)
            activity?.onBackPressed()
        }

        val saveButton = contentView.findViewById<View>(R.id.saveButton)
        saveButton.setOnClickListener {
            // TextUtils.isEmpty only catches null and an empty string, so a name made of spaces is
            // still sent to updateNickname.
            if (TextUtils.isEmpty(nameInput.name)) {
                ToastUtil.showMessageRes(R.string.alert_nickname_empty)
            } else {
                viewModel.updateNickname(nameInput.name)
            }
        }
    }

    /**
     * Runs on every initView call, so the same fixed option values are set before the portrait can
     * be tapped.
     */
    fun configImagePicker() {
        val imagePicker = c.a()
        imagePicker.c(true)
        imagePicker.b(true)
        imagePicker.d(true)
        imagePicker.a(1)
        imagePicker.a(CropImageView.Style.RECTANGLE)
        imagePicker.a(false)
        imagePicker.d(600)
        imagePicker.e(600)
        imagePicker.b(600)
        imagePicker.c(600)
    }

    /**
     * Any other request code goes to the superclass. For 105, a result with null data or without
     * the "extra_result_items" extra is dropped. Otherwise only the first picked item's path is
     * uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 105) {
            if (data != null) {
                val images = data.getSerializableExtra("extra_result_items")
                if (images != null) {
                    val imageList = images as ArrayList<ImageItem>
                    val portraitFile = imageList[0].path
                    viewModel.updateAvatar(portraitFile)
                }
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }
}
