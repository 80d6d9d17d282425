/*
 * Shares content by building ACTION_SEND intents, wrapping them in a system chooser and starting
 * that chooser for a result from the stored Activity or Fragment. Text and links travel as
 * plain-text extras, while image and video files become stream URIs. The completion or cancel
 * outcome comes back when the host forwards onActivityResult, matched by a fixed request code.
 * Subclasses change the reported platform by overriding getPlatform.
 */
package com.aldenor.android.bach.common.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.share.content.FileContent
import com.aldenor.android.bach.common.share.content.ImageContent
import com.aldenor.android.bach.common.share.content.LinkContent
import com.aldenor.android.bach.common.share.content.TextContent
import com.aldenor.android.common.AppUtil
import java.io.File

/**
 * 通过Intent进行Share的基类，子类一般只需指定平台，少数情况要重写content的分享方法
 */
open class IntentShareHandler : ShareHandler2 {

    private val chooserTitle: String
    /**
     * Either an Activity or a Fragment; launchChooser starts activities from whichever was stored.
     */
    private val target: Any

    constructor(activity: Activity) : super() {
        this.target = activity
        chooserTitle = AppUtil.getString(R.string.send_to) ?: ""
    }

    constructor(fragment: Fragment) : super() {
        this.target = fragment
        chooserTitle = AppUtil.getString(R.string.send_to) ?: ""
    }

    /**
     * Uses REQUEST_CODE so onActivityResult can recognise the reply; a target of any other type
     * starts nothing.
     */
    private fun launchChooser(intent: Intent) {
        when (target) {
            is Fragment -> target.startActivityForResult(intent, REQUEST_CODE)
            is Activity -> target.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun share(text: TextContent) {
        Intent().also { intent ->
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, text.text)
            intent.type = "text/plain"
            val shareIntent = Intent.createChooser(intent, chooserTitle)
            launchChooser(shareIntent)
        }
    }

    /**
     * The URI is sent as its string in EXTRA_TEXT, and the optional text becomes EXTRA_SUBJECT.
     */
    override fun share(link: LinkContent) {
        Intent().also { intent ->
            intent.action = Intent.ACTION_SEND
            link.text?.let {
                intent.putExtra(Intent.EXTRA_SUBJECT, it)
            }
            intent.putExtra(Intent.EXTRA_TEXT, link.uri.toString())
            intent.type = "text/plain"
            val shareIntent = Intent.createChooser(intent, chooserTitle)
            launchChooser(shareIntent)
        }
    }

    /**
     * Bitmaps in ImageContent are never sent; only files are.
     */
    override fun share(photo: ImageContent) {
        val share = Intent()
        val files = photo.files ?: emptyList()
        // Only files go out through an intent; content with none (bitmaps only) is reported as failed.
        if (files.isEmpty()) {
            callback?.onShareError(getPlatform(), IllegalArgumentException("no image file to share"))
            return
        }
        photo.desc?.let { share.putExtra(Intent.EXTRA_SUBJECT, it) }
        if (files.size > 1) {
            share.action = Intent.ACTION_SEND_MULTIPLE
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val list = ArrayList<Uri>().also { list ->
                for (file in files) list.add(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(AppUtil.context, "com.aldenor.android.bach.fileprovider", file)
                    } else {
                        Uri.fromFile(file)
                    }
                )
            }
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list)
            share.type = "image/*"
        } else {
            share.action = Intent.ACTION_SEND
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            share.putExtra(Intent.EXTRA_STREAM,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(AppUtil.context, "com.aldenor.android.bach.fileprovider", files[0]);
                } else {
                    Uri.fromFile(files[0]);
                }
            )
            share.type = "image/jpeg"
        }

        val shareIntent = Intent.createChooser(share, chooserTitle)
        launchChooser(shareIntent)

    }

    /**
     * The same version switch as for images picks a content URI or a file URI; the chooser title
     * here comes from share_to, not chooserTitle.
     */
    override fun share(video: FileContent) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(AppUtil.context, "com.aldenor.android.bach.fileprovider", video.file);
            } else {
                Uri.fromFile(video.file)
            }
        )
        intent.type = "video/*"
        val shareIntent = Intent.createChooser(intent, AppUtil.context.getString(R.string.share_to))
        launchChooser(shareIntent)
    }

    /**
     * Result codes other than RESULT_OK and RESULT_CANCELED, or replies to other request codes,
     * produce no callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> callback?.onShareComplete(getPlatform())
                Activity.RESULT_CANCELED -> callback?.onShareCancel(getPlatform())
            }
        }
    }

    /**
     * Defaults to WhatsApp; subclasses return their own platform, which every callback in this
     * class reports.
     */
    open fun getPlatform(): Platform {
        return Platform.WhatsApp
    }

    companion object {
        private const val REQUEST_CODE = 10001
    }
}
