// Stand-in for the removed kotlin-android-extensions plugin: what
// `import kotlinx.android.synthetic.main.fragment_mymusic_download.*` used to provide in a Fragment.
@file:Suppress("unused", "ObjectPropertyName")

package kotlinx.android.synthetic.main.fragment_mymusic_download

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import com.aldenor.android.bach.R

val Fragment.llMyMusicDownloadList: RecyclerView get() = view!!.findViewById(R.id.llMyMusicDownloadList)
val Fragment.llMyMusicDownloadNoItem: View get() = view!!.findViewById(R.id.llMyMusicDownloadNoItem)
val Fragment.rlMyMusicDownloadList: View get() = view!!.findViewById(R.id.rlMyMusicDownloadList)
