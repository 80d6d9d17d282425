/*
 * Shows a one-off dialog inside its own activity, so that code without an activity can raise
 * alerts. AlertDialogBuilder packs title, text, flags and button label/action pairs into a Bundle.
 * It also registers any listeners in the companion's SparseArrays under a fresh call id and
 * returns an Intent. onCreate reads that Bundle back and builds the dialog. Button clicks first
 * reach the registered listener, then open the button's action as a URL or as an APK download.
 * Cancel or dismissal finishes the activity, and onDestroy drops the listeners stored under its
 * call id.
 */
package com.aldenor.android.bach.app

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.widget.AlertDialog2
import com.bytedance.common.utility.f
import java.util.concurrent.atomic.AtomicInteger

class AlertActivity : android.support.v7.app.AppCompatActivity(), DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    /**
     * Key into clickListeners and cancelListeners, read from the "call_id" extra; the builder
     * increments its counter before use, so the first id it hands out is 1.
     */
    private var callId = 0
    /**
     * Each action is the URL taken from the second element of that button's string array; it stays
     * null when the button was not configured.
     */
    private var positiveAction: String? = null
    private var negativeAction: String? = null
    private var neutralAction: String? = null
    private var cancelable = true
    /**
     * Together with cancelable, decides whether a button click dismisses the dialog; a
     * non-cancelable dialog stays open after clicks even with autoClose set.
     */
    private var autoClose = true
    /**
     * Kept so an APK download started from a button can use the dialog title as its description.
     */
    private var title: String = ""

    private val clickListener = object : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            // The registered listener runs before any URL is opened; nothing is called when the
            // builder had no click listener for this id.
            clickListeners.get(callId)?.onClick(di, i)
            when(i) {
                DialogInterface.BUTTON_POSITIVE -> {
                    if (!TextUtils.isEmpty(positiveAction)) {
                        openUrl(positiveAction!!)
                    }
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    if (!TextUtils.isEmpty(negativeAction)) {
                        openUrl(negativeAction!!)
                    }
                }
                DialogInterface.BUTTON_NEUTRAL -> {
                    if (!TextUtils.isEmpty(neutralAction)) {
                        openUrl(neutralAction!!)
                    }
                }
            }
            // Dismissing triggers onDismiss, which finishes the activity; with either flag false,
            // the dialog and the activity stay up after the click.
            if (autoClose && cancelable) {
                di.dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_alert)
        val bundle = intent.getBundleExtra("message_info")

        // Without the bundle there is nothing to show, so the activity closes at once.
        if (bundle == null) {
            finish()
        } else {
            callId = bundle.getInt("call_id")
            AlertDialog2(this).apply {
                // Title and text are required: a missing one throws here through !!. The title is
                // also kept for downloadApk.
                setTitle(bundle.getString("title")!!.also { title = it })
                autoClose = bundle.getBoolean("autoClose", true)
                setMessage(bundle.getString("text")!!)
                setCancelable(bundle.getBoolean("cancelable", true).also { cancelable = it })
                // Defaults to the cancelable value, so a non-cancelable dialog also ignores
                // outside touches unless the caller set this flag.
                setCanceledOnTouchOutside(bundle.getBoolean("canceledOnTouchOutside", cancelable))
                // Each array is [label, action], as written by the builder's set...Button methods.
                bundle.getStringArray("positive")?.let {
                    setPositiveButton(it[0], clickListener)
                    positiveAction = it[1]
                }
                bundle.getStringArray("negative")?.let {
                    setNegativeButton(it[0], clickListener)
                    negativeAction = it[1]
                }
                bundle.getStringArray("neutral")?.let {
                    setNeutralButton(it[0], clickListener)
                    neutralAction = it[1]
                }
                // Both cancel and dismiss route back to this activity, and each of them finishes
                // it.
                setOnCancelListener(this@AlertActivity as DialogInterface.OnCancelListener)
                setOnDismissListener(this@AlertActivity as DialogInterface.OnDismissListener)
            }.show()
        }
    }

    private fun openUrl(url: String) {
        try {
            val uri = Uri.parse(url)
            if (uri.path!!.endsWith(".apk")) {
                val filePaths = uri.path!!.split("/")
                if (filePaths.isNotEmpty()) {
                    downloadApk(uri, title, filePaths[filePaths.size - 1])
                }
            } else {
                startActivity(Intent(Intent.ACTION_VIEW).apply { data = uri })
            }
        } catch (e: Exception) {
            f.c("AlertActivity", "action parse error", e)
        }
    }

    override fun onBackPressed() {
        // The back key does nothing while the dialog is non-cancelable.
        if (cancelable) {
            super.onBackPressed()
        }
    }

    @SuppressLint("NewApi")
    private fun downloadApk(url: Uri, title: String, filePath: String) {
        // The file goes to the public Downloads directory under filePath, with a notification that
        // stays after completion. The APK MIME type lets the installer open it.
        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(url)
        request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, filePath)
        request.setDescription(title)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setMimeType("application/vnd.android.package-archive")
        request.allowScanningByMediaScanner()
        request.setVisibleInDownloadsUi(true)

        val downloadId = downloadManager.enqueue(request)
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)

        // The receiver is registered on the application context because this activity may finish
        // right after the click; it stays registered until the broadcast for this downloadId
        // arrives.
        applicationContext.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                // Completion broadcasts for other downloads are ignored; -1 is only the fallback
                // when the extra is absent.
                if (downloadId == id) {
                    context.applicationContext.unregisterReceiver(this)
                    val install = Intent(Intent.ACTION_VIEW)
                    install.setDataAndType(downloadManager.getUriForDownloadedFile(downloadId), "application/vnd.android.package-archive")
                    // NEW_TASK is required because the installer is started from the application
                    // context rather than from an activity.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.applicationContext.startActivity(install)
                }
            }
        }, filter)
    }

    override fun onCancel(dialog: DialogInterface?) {
        // Only cancel reaches the registered cancel listener; plain dismissal just finishes.
        cancelListeners.get(callId)?.onCancel(dialog)
        finish()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the entries here means a call id's listeners live no longer than the activity
        // that showed them.
        clickListeners.remove(callId)
        cancelListeners.remove(callId)
    }

    /**
     * Collects dialog settings into a Bundle because the Intent can carry only parcelable data;
     * each setter returns the builder for chaining.
     */
    class AlertDialogBuilder {
        private val args = Bundle()
        private var clickListener: DialogInterface.OnClickListener? = null
        private var cancelListener: DialogInterface.OnCancelListener? = null

         fun setCancelable(cancelable: Boolean) : AlertDialogBuilder = also {
            args.putBoolean("cancelable", cancelable)
        }

         fun setAutoClose(autoClose: Boolean) : AlertDialogBuilder = also {
            args.putBoolean("autoClose", autoClose)
        }

         fun setTitle(title: String) : AlertDialogBuilder = also {
            args.putString("title", title)
        }

         fun setMessage(text: String) : AlertDialogBuilder = also {
            args.putString("text", text)
        }

         /**
          * label becomes index 0 and action index 1, the order onCreate reads them in; action is
          * the URL opened on click.
          */
         fun setPositiveButton(label: String, action: String) : AlertDialogBuilder = also {
            args.putStringArray("positive", arrayOf(label, action))
        }

         fun setNegativeButton(label: String, action: String) : AlertDialogBuilder = also {
            args.putStringArray("negative", arrayOf(label, action))
        }

         fun setNeutralButton(label: String, action: String) : AlertDialogBuilder = also {
            args.putStringArray("neutral", arrayOf(label, action))
        }

         fun setCanceledOnTouchOutside(cancel: Boolean) : AlertDialogBuilder = also {
            args.putBoolean("canceledOnTouchOutside", cancel)
        }

         fun setOnClickListener(listener: DialogInterface.OnClickListener) : AlertDialogBuilder = also {
            clickListener = listener
        }

         fun setOnCancelListener(listener: DialogInterface.OnCancelListener) : AlertDialogBuilder = also {
            cancelListener = listener
        }

        /**
         * Ids come from a shared AtomicInteger, so each build gets a new id (1, 2, 3 and so on),
         * even when called from several threads.
         */
        fun build(context: Context): Intent {
            // call id
            val callId = callIdCounter.incrementAndGet()
            args.putInt("call_id", callId)

            // save the listener
            clickListener?.let { clickListeners.put(callId, it) }
            cancelListener?.let { cancelListeners.put(callId, it) }

            // build the Intent
            return Intent(context, AlertActivity::class.java).apply {
                // NEW_TASK lets callers start the dialog from a non-activity context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("message_info", args)
            }
        }
    }

    companion object {
        // Listeners are kept here by call id, as they cannot be put into the Intent
        private val clickListeners = SparseArray<DialogInterface.OnClickListener>()
        private val cancelListeners = SparseArray<DialogInterface.OnCancelListener>()
        private val callIdCounter = AtomicInteger()
    }
}
