/*
 * Downloads the current feed video, shows a small progress dialog driven by media status events,
 * stamps a watermark onto the finished file, registers the result in the device MediaStore and can
 * then share it through ShareManager to Platform.Instagramp. The caller sets the item with
 * setVideoItem and then calls startDownload or onShareClicked. Progress from MediaManager arrives
 * through handleDownloadStatusChanged on the UI thread. When a finished status arrives, the finish
 * animation runs while prepareVideo and processVideo write a watermarked copy over the downloaded
 * file before the MediaStore insert. The pendingShare flag carries a share request across the
 * download, and release must be called to unregister the event bus subscription made at
 * construction.
 */
package com.aldenor.android.bach.vibefeed

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.datalog.datalogevents.download.DownloadEvent
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.db.OwnerVibe
import com.aldenor.android.bach.common.event.MediaErrorEvent
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.share.Platform
import com.aldenor.android.bach.common.share.ShareManager
import com.aldenor.android.bach.common.share.content.FileContent
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.videoeditor.filter.WatermarkFilter
import com.aldenor.android.bach.videoeditor.gpufilter.helper.MagicFilterType
import com.aldenor.android.bach.videoeditor.surface.VideoWatermarkProcessor
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.router.GroupType
import com.bytedance.common.utility.f
import com.ss.android.messagebus.Subscriber
import com.ss.android.messagebus.ThreadMode

import java.io.File
import java.io.IOException

class VibeVideoDownloader(private val activity: Activity, private val shareManager: ShareManager, private val presenter: VibeFeedPresenter, private val eventLogger: DataLogger) {

    /**
     * These three views are assigned only in showProgressDialog, so the status handler and the
     * finish animation rely on a dialog having been shown first.
     */
    private lateinit var progressBar: CircleProgressBar
    private lateinit var hintText: TextView
    private lateinit var finishIcon: ImageView
    private var progressDialog: Dialog? = null
    /**
     * Set by onShareClicked when the file is not yet on disk; read and cleared when the finish
     * animation ends.
     */
    private var pendingShare = false
    /**
     * Copied from the item's video info in prepareVideo; processVideo uses them to place the
     * watermark.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    private var videoItem: OwnerVibe? = null

    companion object {
        /**
         * Shared by every instance; it numbers the watermark output files 0.mp4, 1.mp4 and so on,
         * and release resets it to 0.
         */
        private var sSavedCount = 0
    }

    init {
        // Registration makes handleDownloadStatusChanged receive MediaErrorEvent; release undoes
        // it.
        EventBusHelper.register(this)
    }

    fun startDownload() {
        if (!AppUtil.isNetworkAvailable()) {
            ToastUtil.showMessageRes(R.string.no_network_line)
            return
        }
        val activityX = activity
        val itemX = videoItem
        // An existing file for this vid stops the request with a "downloaded" toast, so the same
        // video is not fetched twice.
        if (itemX != null) {
            val media = MediaManager.getMedia(itemX.videoInfo.vid, 2)
            val file = media.file
            if (file != null && file.exists()) {
                ToastUtil.showMessageRes(R.string.download_status_downloaded)
                return
            }
        }
        if (itemX != null) {
            // The event is logged before the download is requested, so it is recorded even when
            // downloadMedia returns false.
            val downloadEvent = DownloadEvent()
            downloadEvent.from_group_id = ""
            downloadEvent.from_group_type = ""
            downloadEvent.group_id = itemX.vibeId
            downloadEvent.position = "list"
            downloadEvent.request_id = presenter.buildLoadingDialog().getFeedTarget(itemX.vibeId)
            downloadEvent.group_type = GroupType.Vibe.label
            eventLogger.logEvent(downloadEvent)
            // The dialog is shown only when MediaManager accepts the request; otherwise a failure
            // toast appears and no dialog is created.
            var result = MediaManager.downloadMedia(activityX, itemX.vibeId, itemX.videoInfo.vid, 2, QUALITY.higher)
            if (result) {
                showProgressDialog()
            } else {
                ToastUtil.showMessageRes(R.string.common_dowload_apk_failed)
            }
        }
    }

    private fun showProgressDialog() {
        val view = LayoutInflater.from(activity).inflate(R.layout.dl_progress_view, null, false)
        progressBar = view.findViewById(R.id.cycleProgressBar) as CircleProgressBar
        hintText = view.findViewById(R.id.tvHint) as TextView
        finishIcon = view.findViewById(R.id.ivFinish) as ImageView
        progressDialog = MaterialDialog.Builder(activity).customView(view, false).build() as Dialog
        progressDialog?.setCancelable(false)
        progressDialog?.setCanceledOnTouchOutside(false)
        val lp = progressDialog?.window?.attributes
        // The size scales with screen density; at density 2 the dialog is 180 by 200 pixels.
        lp?.width = (AppUtil.getDensity() * 90).toInt()
        lp?.height = (AppUtil.getDensity() * 100).toInt()
        progressDialog?.window?.attributes = lp
        progressDialog?.show()
    }

    @Subscriber(mode = ThreadMode.UI)
    fun handleDownloadStatusChanged(event: MediaErrorEvent) {
        var media = event.media
        // Events for other videos are ignored, because any download in the app posts to the same
        // bus.
        if (videoItem == null || videoItem!!.videoInfo.vid != media.vid) {
            return
        }
        val percent = media.downloadProgress
        // Negative progress values are skipped, so the bar keeps its last value.
        if (percent >= 0) {
            progressBar.setProgress(percent)
        }
        // Status 3 runs the finish animation and the watermark step, status 4 runs error handling,
        // and any other status only updates the bar.
        when (media.fileStatus) {
            3 -> {
                showFinishAnimation()
                prepareVideo()
            }
            4 -> {
                handleDownloadError(event.error)
            }
        }
    }

    private fun handleDownloadError(code: ErrorCode) {
        var promptRes = R.string.no_network_line
        // Only a permission-denied code gets its own message; every other error shows the
        // no-network text.
        if (code == ErrorCode.getPermissionDenied()) {
            promptRes = R.string.download_no_perms
        }
        ToastUtil.showMessageRes(promptRes)
        progressDialog?.dismiss()
    }

    private fun prepareVideo() {
        if (videoItem == null) return
        var videoStreamUrl = videoItem!!.videoInfo
        var videoMedia = MediaManager.getMedia(videoStreamUrl.vid, 2)
        // The status is read again from MediaManager, so watermarking runs only if the stored
        // media has status 3.
        if (videoMedia.fileStatus != 3) {
            return
        }
        videoWidth = videoStreamUrl.width
        videoHeight = videoStreamUrl.height
        val videoFile = videoMedia.file
        if (videoFile != null) {
            processVideo(videoFile)
        }
    }

    private fun processVideo(videoFile: File) {
        val mmr = MediaMetadataRetriever()
        // The duration string is in milliseconds, as MediaMetadataRetriever reports it, and is
        // parsed later in setRange.
        mmr.setDataSource(videoFile.absolutePath)
        val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        mmr.release()
        f.c("VideoDownloadHelper", "duration: $duration  ")
        val processor = VideoWatermarkProcessor()
        processor.setSourcePath(videoFile.absolutePath)
        processor.setTempPath(videoFile.absolutePath)
        processor.setFilter(MagicFilterType.NONE)
        // Output goes to the app's external download/vibe folder, named by the shared counter, for
        // example 2.mp4 after two earlier runs.
        val outPutPath = (AppUtil.context.getExternalFilesDir("download/vibe")).toString() + File.separator + sSavedCount + ".mp4"
        sSavedCount++
        processor.setOutputPath(outPutPath)
        val filter = WatermarkFilter(activity.resources)
        val waterMark = BitmapFactory.decodeResource(activity.resources, R.drawable.vibes_water_mark)
        filter.setWatermark(waterMark)
        val density = AppUtil.displayMetrics.density
        var top: Int = 0
        // For square videos the watermark sits 11 dp from the top, 33 pixels at density 3;
        // otherwise it sits one sixth of the height down, 320 for a 1920-pixel-high video.
        if (videoWidth == videoHeight) {
            top = (11 * density).toInt()
        } else {
            top = videoHeight / 6
        }
        // The left offset is 15 dp, 45 pixels at density 3, and the watermark is drawn at half its
        // bitmap width and height.
        filter.setPosition((density * 15).toInt(), top, waterMark.width / 2, waterMark.height / 2)
        processor.addEffect(filter)
        processor.setProcessListener(object : VideoWatermarkProcessor.ProcessListener {
            override fun onProgress(p0: Float) {
            }

            // On failure any partial output is removed, and the unwatermarked download is still
            // added to the MediaStore.
            override fun onError(p0: Int) {
                val fileError = File(outPutPath)
                if (fileError.exists()) {
                    fileError.delete()
                }
                // Register the original download without the watermark
                insertToMediaStore()
            }

            // The first argument is the target path and the second is the file to move, so the
            // watermarked output takes the place of the downloaded file.
            override fun onSuccess() {
                val sourceName = videoFile.absolutePath
                // Replace the downloaded file with the watermarked copy
                renameFile(sourceName, outPutPath)

            }
        })
        try {
            // The millisecond duration is multiplied by one million, so a 15000 ms clip passes
            // 15,000,000,000 as the end of the range.
            processor.setRange(0L, 0L, duration.toLong() * 1_000 * 1_000)
        } catch (e: IOException) {
            e.printStackTrace()
            // Register the original download without the watermark
            insertToMediaStore()
        }
    }

    /**
     * Moves the file at oldPath onto newPath and adds it to the MediaStore only if the move
     * succeeds; if the source is missing, nothing happens.
     */
    private fun renameFile(newPath: String, oldPath: String) {
        val result = File(oldPath)
        if (result.exists()) {
            val target = File(newPath)
            if (result.renameTo(target)) {
                insertToMediaStore()
                f.c("hzkd", "result success")
            } else {
                f.c("hzkd", "result failed")
                // After a failed move the watermarked output is deleted, so the original download
                // stays in place and is not added to the MediaStore.
                if (result.exists()) {
                    result.delete()
                }
            }
        }
    }

    private fun insertToMediaStore() {
        if (videoItem == null) return
        // The entry uses MediaManager's path for the vid, which after a successful rename holds
        // the watermarked copy.
        var videoMedia = MediaManager.getMedia(videoItem!!.videoInfo.vid, 2)
        if (videoMedia.fileStatus != 3) {
            return
        }
        var resolver = activity.contentResolver
        try {
            val values = ContentValues()
            values.put(MediaStore.Video.Media.TITLE, videoMedia.file?.name)
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            values.put(MediaStore.Video.Media.DATA, videoMedia.file?.absolutePath)
            // The duration comes from the item's video info, not from the file's metadata.
            values.put(MediaStore.Video.Media.DURATION, videoItem!!.videoInfo.duration)
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Exception) {
            f.e("MediaManager", "#insertToMediaStore@MediaManager")
        }
    }

    private fun showFinishAnimation() {
        finishIcon.setVisibility(View.VISIBLE)
        val scaleX = ObjectAnimator.ofFloat(finishIcon, "scaleX", 0.0f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(finishIcon, "scaleY", 0.0f, 1.0f)
        val animSet = AnimatorSet()
        animSet.playTogether(scaleX, scaleY)
        // The elastic interpolator makes the check icon overshoot and settle as it scales up from
        // zero over 1.2 seconds.
        animSet.interpolator = ElasticOutInterpolator()
        animSet.duration = 1200
        animSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            // The dialog closes only when the animation ends, and a pending share starts after
            // that, once the file has been written.
            override fun onAnimationEnd(p0: Animator?) {
                progressDialog?.dismiss()
                if (pendingShare) {
                    pendingShare = false
                    shareToInstagram()
                }
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }
        })
        animSet.start()
        // The hint text changes as soon as the animation starts, not when it ends.
        hintText.setText(R.string.vibes_saved)
    }

    fun onShareClicked() {
        if (videoItem == null) {
            return
        }
        val media = MediaManager.getMedia(videoItem!!.videoInfo.vid, 2)
        val file = media.file
        // With the file already on disk, sharing starts at once; otherwise the download starts and
        // the share waits for the finish animation.
        if (file != null && file.exists()) {
            shareToInstagram()
        } else {
            startDownload()
            pendingShare = true
        }
    }

    private fun shareToInstagram() {
        if (videoItem == null) {
            return
        }
        // A new callback bound to the current item is set before each share, so share results are
        // attributed to that item.
        shareManager.setCallback(VibeShareCallback(videoItem!!, presenter, eventLogger))
        val media = MediaManager.getMedia(videoItem!!.videoInfo.vid, 2)
        val file = media.file
        if (file != null) {
            val fc = FileContent(file)
            shareManager.share(fc, Platform.Instagramp)
        }
    }

    fun setVideoItem(videoItem: OwnerVibe?) {
        this.videoItem = videoItem
    }

    fun release() {
        EventBusHelper.unregister(this)
        pendingShare = false
        // Resetting the counter makes the next output file name start again at 0.mp4.
        sSavedCount = 0
    }

    fun cancelPendingShare() {
        pendingShare = false
    }
}
