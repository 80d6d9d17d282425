// Stand-in for the removed kotlin-android-extensions plugin: what
// `import kotlinx.android.synthetic.main.fragment_playlist_detail.*` used to provide.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.fragment_playlist_detail

import android.support.v4.app.Fragment
import android.widget.RelativeLayout
import com.aldenor.android.bach.R

val Fragment.rlReport: RelativeLayout get() = view!!.findViewById(R.id.rlReport)
