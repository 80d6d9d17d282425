// Stand-in for the removed kotlin-android-extensions plugin: what
// `import kotlinx.android.synthetic.main.activity_edit_playlist.*` used to provide.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.activity_edit_playlist

import android.support.v4.app.Fragment
import android.widget.CheckBox
import com.aldenor.android.bach.R
import com.aldenor.android.common.image.AsyncImageView

val Fragment.ivPlaylistCover: AsyncImageView get() = view!!.findViewById(R.id.ivPlaylistCover)
val Fragment.cbPrivate: CheckBox get() = view!!.findViewById(R.id.cbPrivate)
