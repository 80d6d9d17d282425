package com.aldenor.android.bach.share

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.common.share.ShareManager
import com.aldenor.android.bach.share.fragment.LyricsCardFragment
import com.aldenor.android.bach.share.fragment.LyricsCardViewModel
import com.aldenor.android.common.AppUtil
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import android.arch.lifecycle.ViewModelProviders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * The lyrics card as the player opens it: lines picked (one to four), a background by tag from the
 * backend or from the gallery, zoom, the mask, saved as a PNG, and the saved card shared.
 */
@RunWith(RobolectricTestRunner::class)
class LyricsCardFragmentTest {
    /**
     * There are five lines, so one more than the limit of four can be picked.
     */
    private val lyrics = arrayListOf("first line", "second line", "third line", "fourth line", "fifth line")
    private lateinit var activity: FragmentActivity
    private lateinit var page: LyricsCardFragment

    @Before
    fun setUp() {
        TestBackend.startApp(5001)
        // The permission is granted up front because saving writes to the public Pictures folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        page = LyricsCardFragment().apply {
            arguments = Bundle().apply {
                putString("track_id", "1001"); putString("track_name", "Song"); putString("EXTRA_ARTIST", "Singer")
                // selected_index 1 makes second line the card's starting text.
                putStringArrayList("lyrics", lyrics); putInt("selected_index", 1); putString("position", "playing")
            }
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    }

    private fun view(id: Int) = page.view!!.findViewById<android.view.View>(id)
    private fun text() = (view(R.id.tvLyricsContent) as TextView).text.toString()
    /**
     * The list is measured and laid out at 1000x3000 px so holders get bound; without that,
     * findViewHolderForAdapterPosition returns null and !! throws.
     */
    private fun row(i: Int): android.view.View {
        val list = view(R.id.rvLyrics) as RecyclerView
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun makeSaveAndShareACard() {
        // ViewModelProviders.of(page) scopes to this fragment, so this is the same model instance
        // the fragment uses.
        val model = ViewModelProviders.of(page).get(LyricsCardViewModel::class.java)
        assertEquals("second line", text())
        // backgrounds by tag from the backend; the first tag's default pick becomes the background
        TestBackend.waitFor("poster tags") { (view(R.id.tlBackgrounds) as TabLayout).tabCount == 3 }
        assertEquals("Sky", (view(R.id.tlBackgrounds) as TabLayout).getTabAt(0)!!.text)
        TestBackend.waitFor("default background") { model.targetImageUrl.value != null }

        row(3).performClick(); row(0).performClick(); row(4).performClick()
        assertEquals("first line\nsecond line\nfourth line\nfifth line", text())
        row(2).performClick() // a fifth line is refused
        // Four lines were already picked, so row 2 is refused and the count stays 4.
        assertEquals(4, model.lyricsNum.value)
        row(0).performClick()
        assertEquals("second line\nfourth line\nfifth line", text())
        // the lines sit where the layout places them on the card
        assertEquals(listOf(AppUtil.dpToPx(20f), AppUtil.dpToPx(120f)), view(R.id.tvLyricsContent).let { listOf(it.left, it.top) })

        (view(R.id.sBChangBgAlpha) as android.widget.SeekBar).progress = 80
        // Progress 80 on the seek bar becomes an alpha of 0.8 on the mask.
        assertEquals(0.8f, view(R.id.mask).alpha)

        // a picture from the gallery replaces the tag's background
        page.onLocalImageChoose()
        // onLocalImageChoose starts the gallery picker for a result, captured here from the shadow
        // activity.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ImageGridActivity::class.java.name, picker.intent.component!!.className)
        val picked = File(activity.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1)) }
        // -1 is Activity.RESULT_OK; the shadow routes the result back to the fragment with the
        // chosen item.
        shadowOf(activity).receiveResult(picker.intent, -1,
                Intent().putExtra("extra_result_items", arrayListOf(ImageItem(picked))))
        assertEquals("file://" + picked.path, model.targetImageUrl.value)

        view(R.id.tvSave).performClick()
        // The share row is polled for because it appears only after the save has finished.
        TestBackend.waitFor("the saved card") { page.view!!.findViewById<android.view.View>(R.id.llShareToWhatsapp) != null }
        // single() requires exactly one file in Pictures/Bach and throws otherwise.
        val png = File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "Bach").listFiles()!!.single()
        assertEquals(0x89.toByte(), png.readBytes()[0]) // PNG signature

        // on a device the public Pictures folder lies in external storage, which the FileProvider's external-path names
        ShadowEnvironment.setExternalStorageDirectory(png.parentFile.parentFile.parentFile.toPath())
        view(R.id.llShareToWhatsapp).performClick()
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/jpeg", send.type)
        // The image is shared through a content URI under the fileprovider authority, not as a
        // file path.
        assertTrue(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://com.aldenor.android.bach.fileprovider/"))
    }
}
