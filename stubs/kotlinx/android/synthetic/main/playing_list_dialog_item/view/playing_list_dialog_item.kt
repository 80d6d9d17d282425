// Stand-in for the removed kotlin-android-extensions plugin: what
// `import kotlinx.android.synthetic.main.playing_list_dialog_item.view.*` used to provide.
@file:Suppress("unused", "ObjectPropertyName")

package kotlinx.android.synthetic.main.playing_list_dialog_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R

val View.tvPos: TextView get() = findViewById(R.id.tvPos)
val View.tvTrackName: TextView get() = findViewById(R.id.tvTrackName)
val View.vLine: View get() = findViewById(R.id.vLine)
val View.ivRemove: ImageView get() = findViewById(R.id.ivRemove)
