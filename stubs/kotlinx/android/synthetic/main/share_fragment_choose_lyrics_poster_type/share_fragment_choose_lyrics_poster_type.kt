// Stand-in for the removed kotlin-android-extensions plugin: what
// `import kotlinx.android.synthetic.main.share_fragment_choose_lyrics_poster_type.*` used to provide.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.share_fragment_choose_lyrics_poster_type

import android.support.v4.app.Fragment
import android.widget.TextView
import com.aldenor.android.bach.R

val Fragment.tvTitle: TextView get() = view!!.findViewById(R.id.tvTitle)
