/*
 * Hosts the lyrics sharing flow: it supplies the layout and, on first creation, puts
 * ChooseLyricsPosterTypeFragment into the page container.
 */
package com.aldenor.android.bach.share.lyrics

import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.share.fragment.ChooseLyricsPosterTypeFragment
import com.aldenor.android.common.arch.BaseActivity2

class LyricsShareActivity : BaseActivity2(PageRegistry.lyricsSharePage) {
    override fun getLayoutId(): Int {
        return R.layout.activity_lyrics_share
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment it already had, so adding
        // another one here would stack a duplicate.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().also { fragmentTransaction ->
            fragmentTransaction.add(R.id.pageContainer, ChooseLyricsPosterTypeFragment())
            fragmentTransaction.commit()
        }
    }
}
