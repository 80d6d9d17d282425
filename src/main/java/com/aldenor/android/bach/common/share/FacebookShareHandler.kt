/*
 * Sends text, links, photos and videos through the Facebook SDK share dialog, and maps the SDK's
 * success, cancel and error results onto the inherited listener as Platform.Facebook. Each share
 * call builds SDK content from the content object and opens a fresh dialog from the stored
 * Activity or Fragment. The dialog registers this handler on one shared CallbackManager. Results
 * only arrive if the host forwards its onActivityResult to this handler, which hands them to that
 * manager.
 */
package com.aldenor.android.bach.common.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.share.content.FileContent
import com.aldenor.android.bach.common.share.content.ImageContent
import com.aldenor.android.bach.common.share.content.LinkContent
import com.aldenor.android.bach.common.share.content.TextContent
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.common.AppUtil
import com.bytedance.common.utility.Logger
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog

/**
 * Acts as its own FacebookCallback, so every dialog it opens reports back through onSuccess,
 * onCancel and onError.
 */
class FacebookShareHandler : ShareHandler2, FacebookCallback<Sharer.Result> {

    /**
     * Shared by all dialogs this handler opens; it only learns results through onActivityResult
     * below.
     */
    private val callbackManager = CallbackManager.Factory.create()

    /**
     * Holds either an Activity or a Fragment, fixed by the constructor used; createShareDialog
     * branches on it.
     */
    private val host: Any
    private val label: String


    constructor(activity: Activity) : super() {
        this.host = activity
        label = AppUtil.applicationName
    }

    constructor(fragment: Fragment) : super() {
        this.host = fragment
        label = AppUtil.applicationName
    }

    override fun onSuccess(result: Sharer.Result) {
        onShareSuccess(result)
    }

    /**
     * Builds a new dialog on every share; the else branch is unreachable through the two
     * constructors, which only store an Activity or a Fragment.
     */
    private fun createShareDialog(): ShareDialog {
        return when (host) {
            is Activity -> ShareDialog(host)
            is Fragment -> ShareDialog(host)
            else -> throw IllegalStateException("Unsupport type")
        }
    }

    /**
     * Text goes out as the quote of link content with no URL; the hashtag is attached only when
     * present.
     */
    override fun share(text: TextContent) {
        val shareLink = ShareLinkContent.Builder().setQuote(text.text)
        text.hashtag?.let { shareLink.setShareHashtag(ShareHashtag.Builder().setHashtag(it).build()) }
        createShareDialog().also {
            it.registerCallback(callbackManager, this)
            it.show(shareLink.build())
        }
    }

    override fun share(link: LinkContent) {
        val shareLink = ShareLinkContent.Builder().setContentUrl(link.uri).setQuote(link.text)
        link.hashtag?.let { shareLink.setShareHashtag(ShareHashtag.Builder().setHashtag(it).build()) }
        createShareDialog().also {
            it.registerCallback(callbackManager, this)
            it.show(shareLink.build())
        }
    }

    /**
     * File images are added before bitmaps, so with two files and one bitmap the dialog gets three
     * photos in that order; null lists add nothing.
     */
    override fun share(photo: ImageContent) {
        val photoBuilder = SharePhotoContent.Builder()
        photo.files?.forEach {
            val photo = SharePhoto.Builder().setImageUrl(Uri.fromFile(it)).setUserGenerated(true).build()
            photoBuilder.addPhoto(photo)
        }
        photo.bitmaps?.forEach {
            val photo = SharePhoto.Builder().setBitmap(it).setUserGenerated(true).build()
            photoBuilder.addPhoto(photo)
        }
        photo.hashtag?.let { photoBuilder.setShareHashtag(ShareHashtag.Builder().setHashtag(it).build()) }
        // If the dialog cannot show photo content, only a toast appears and no listener method is
        // called.
        if(ShareDialog.canShow(SharePhotoContent::class.java)){
            createShareDialog().also {
                it.registerCallback(callbackManager, this)
                it.show(photoBuilder.build(), ShareDialog.Mode.AUTOMATIC)
            }
        } else {
            ToastUtil.showMessageRes(R.string.download_app_first)
        }
    }

    /**
     * The video and optional preview are passed as file URIs, and the title and description are
     * set as given.
     */
    override fun share(video: FileContent) {
        var videoBuilder = ShareVideoContent.Builder()
        var shareVideo = ShareVideo.Builder()
                .setLocalUrl(Uri.fromFile(video.file)).build()

        videoBuilder.setContentTitle(video.title)
        videoBuilder.setContentDescription(video.desc)
        video.preview?.let {
            videoBuilder.setPreviewPhoto(
                SharePhoto.Builder()
                    .setUserGenerated(true)
                    .setImageUrl(Uri.fromFile(it))
                    .build())
        }
        videoBuilder.setVideo(shareVideo)
        video.hashtag?.let { videoBuilder.setShareHashtag(ShareHashtag.Builder().setHashtag(it).build()) }
        // As with photos, an unavailable dialog gives a toast and no listener callback.
        if(ShareDialog.canShow(ShareVideoContent::class.java)){
            createShareDialog().also {
                it.registerCallback(callbackManager, this)
                it.show(videoBuilder.build(), ShareDialog.Mode.AUTOMATIC)
            }
        } else {
            ToastUtil.showMessageRes(R.string.download_app_first)
        }
    }

    /**
     * Must be called from the host's onActivityResult; otherwise none of the SDK result methods
     * run.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    fun onShareSuccess(result: Sharer.Result?) {
        callback?.onShareComplete(Platform.Facebook)
    }

    override fun onCancel() {
        callback?.onShareCancel(Platform.Facebook)
    }

    /**
     * Logs under the tag "Facebook" before passing the possibly null exception to the listener.
     */
    override fun onError(error: FacebookException?) {
        Logger.e("Facebook", error?.message, error)
        callback?.onShareError(Platform.Facebook, error)
    }
}
