/*
 * Bottom-anchored dialog that lists quality options for one or more tracks and broadcasts the
 * chosen quality. Callers build it with create(), may call setImmersive, then call showWithTracks,
 * which builds the adapter over the shared tracks list, refills that list and shows the dialog.
 * onCreateView then inflates either the immersive or the regular layouts and attaches the header
 * and the adapter. On a row click it maps the row to a quality, posts a QualityEvent on the event
 * bus and dismisses.
 */
package com.aldenor.android.bach.device.widget

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.event.QualityEvent
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.device.quality.TrackQualityAdapter
import com.bytedance.common.utility.f

class TrackQualityPicker : DialogFragment() {
  val logTag = "TrackQualityPicker"

  /**
   * Refilled in place by updateTracks rather than replaced, because this same list object is what
   * the adapter is constructed with.
   */
  private val tracks: ArrayList<Track> = ArrayList()
  private var adapter: TrackQualityAdapter? = null
  /**
   * Read when the adapter is first built and on every view creation, so setImmersive must come
   * before the first showWithTracks to affect the adapter.
   */
  private var immersive = false

  companion object {
    fun create(): TrackQualityPicker {
      return TrackQualityPicker()
    }
  }

  fun setImmersive(immersive: Boolean) {
    this.immersive = immersive
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialogStyle)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    val window = dialog.window
    window!!.decorView.setPadding(0, 0, 0, 0)
    val lp = window.attributes
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
    lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
    window.attributes = lp

    return dialog
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    val headLayoutId = if (immersive) R.layout.header_immersion_choose_music_quality else R.layout.header_choose_music_quality
    val dialogLayoutId = if (immersive) R.layout.dialog_immersion_choose_track_quality else R.layout.dialog_choose_track_quality
    val dialogView = View.inflate(context, dialogLayoutId, null)
    val headerView = View.inflate(context, headLayoutId, null)
    val songName = headerView.findViewById<TextView>(R.id.tvSongName)
    // The song name is set only in immersive mode with exactly one track; otherwise the header
    // keeps its layout text.
    if (immersive && !tracks.isNullOrEmpty() && tracks.size == 1) {
      songName?.text = tracks[0].getName()
    }
    dialogView.findViewById<ListView>(R.id.lvChooseQuality).addHeaderView(headerView)
    dialogView.findViewById<ListView>(R.id.lvChooseQuality).adapter = adapter
    dialogView.findViewById<ListView>(R.id.lvChooseQuality).onItemClickListener = object : AdapterView.OnItemClickListener {
      override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
      ) {
        val lvChooseQuality = this@TrackQualityPicker.view!!.findViewById<ListView>(R.id.lvChooseQuality)

        // ListView positions count the header. With one header, position 1 gives index 0
        // (highest), 2 gives higher, and 3 or more give medium; a header click gives a negative
        // index and is ignored.
        val index = position - lvChooseQuality.headerViewsCount
        if (index >= 0) {
          f.c(logTag, "track quality selected:" + index)

          val selectedQuality = when (index) {
            0 -> QUALITY.highest
            1 -> QUALITY.higher
            else -> QUALITY.medium
          }

          val qualityItem = adapter?.getQualityItem(index)
          // The dialog stays open only when the adapter reports an item of size 0; a missing
          // adapter or item still posts and dismisses.
          if (qualityItem == null || 0L != qualityItem.size) {
            EventBusHelper.post(QualityEvent(selectedQuality))
            dismissAllowingStateLoss()
          }

        }
      }
    }
    dialogView.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        dismissAllowingStateLoss()
      }
    })
    return dialogView
  }

  private fun updateTracks(trackList: List<Track>) {
    tracks.clear()
    tracks.addAll(trackList)
    adapter?.updateSizes()
  }

  /**
   * Order matters: the adapter must exist before updateTracks so that updateSizes runs on it, and
   * before onCreateView attaches it to the list.
   */
  fun showWithTracks(tracks: List<Track>, fragmentManager: FragmentManager) {
    if (adapter == null) {
      adapter = TrackQualityAdapter(this.tracks, immersive)
    }
    updateTracks(tracks)

    // Showing is skipped once state is saved, since committing the show then would throw; the
    // track list is still updated.
    if (!fragmentManager.isStateSaved) {
      show(fragmentManager, logTag)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
