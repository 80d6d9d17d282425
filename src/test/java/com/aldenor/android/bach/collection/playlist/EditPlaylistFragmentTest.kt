/*
 * Checks the edit-playlist page end to end on playlist 4004. It hosts the edit fragment in a bare
 * AppCompat activity and first tries a blank name. It then passes a picked cover to
 * onActivityResult and saves new field values. Finally it polls the backend until the title,
 * description, privacy and cover match the edit. Every backend check goes through a fresh
 * repository fetch, so assertions see what the server stored. The toast helper drains the main
 * looper first, so a toast posted by a click exists when it is read.
 */
package com.aldenor.android.bach.collection.playlist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.repository.PlaylistRepository
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.arch.ValueResource
import com.lzy.imagepicker.bean.ImageItem
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Editing playlist 4004 as its owner 5001. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.aldenor.android.bach.collection"])
class EditPlaylistFragmentTest {
    @Before
    fun setUp() {
        TestBackend.startApp()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    private fun fetch(id: String): PlaylistEntity {
        var loaded: PlaylistEntity? = null
        // The entity arrives wrapped in a ValueResource passed to onError; its data is kept, and
        // null data keeps waitFor polling.
        PlaylistRepository().fetchPlaylistDetail(id, "0", true).addObserver(object : OrderedErrorHandler<ValueResource<PlaylistEntity?>>() {
            override fun onError(baseError: ValueResource<PlaylistEntity?>?, errorCode: ErrorCode) {
                loaded = baseError?.data
            }
        })
        waitFor("playlist $id") { loaded != null }
        return loaded!!
    }

    private fun toast(): String {
        idle()
        // Throws if no toast has been shown, because the latest toast is dereferenced without a
        // null check.
        return ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvToastContent).text.toString()
    }

    @Test
    fun nameIntroductionPrivacyAndCoverAreSavedAndAnEmptyNameIsRefused() {
        val before = fetch("4004")
        val coverBefore = before.urlCover.uri
        // The AppCompat theme is set before setup, so the activity and the fragment's AppCompat
        // widgets can be created.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.Theme_AppCompat) }.setup()
        val fragment = EditPlaylistFragment().apply { arguments = Bundle().apply { putString("playlistId", "4004") } }
        // commitNow attaches the fragment synchronously, and the idle call then runs posted work,
        // so fragment.view is ready.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        val view = fragment.view!!
        val name = view.findViewById<EditText>(R.id.etName)
        assertEquals(before.title, name.text.toString())

        // A name of spaces only counts as empty: the click shows the error toast instead of
        // saving.
        name.setText("   ")
        view.findViewById<TextView>(R.id.tvDone).performClick()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.playlist_error_playlist_is_empty), toast())

        // a cover from the picker
        val picked = File.createTempFile("cover", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The picker's result goes straight to the fragment, with the temp file wrapped in an
        // ImageItem list under extra_result_items.
        fragment.onActivityResult(10001, Activity.RESULT_OK,
            Intent().putExtra("extra_result_items", arrayListOf(ImageItem(picked))))

        name.setText("Sunday slow songs")
        view.findViewById<EditText>(R.id.etIntro).setText("Records for a long breakfast")
        view.findViewById<CheckBox>(R.id.cbPrivate).isChecked = true
        view.findViewById<TextView>(R.id.tvDone).performClick()
        // Saving is asynchronous, so the title is polled first; description and privacy are then
        // read from one fresh fetch.
        waitFor("saved") { fetch("4004").title == "Sunday slow songs" }
        val saved = fetch("4004")
        assertEquals("Records for a long breakfast", saved.description)
        assertFalse(saved.isPublic)
        // The cover may arrive later than the text fields, so it is polled on its own until the
        // stored uri differs from the one before.
        waitFor("cover") { fetch("4004").urlCover.uri != coverBefore }
        // Downloads the new cover and compares it with the three bytes written earlier, so the
        // upload must store the file byte for byte.
        assertArrayEquals(picked.readBytes(), java.net.URL(fetch("4004").urlCover.getImgUrl()).readBytes())
        // shown afterwards
        assertEquals("Sunday slow songs", name.text.toString())
        assertTrue(view.findViewById<CheckBox>(R.id.cbPrivate).isChecked)
    }
}
