// Stand-in for the removed kotlin-android-extensions plugin: what
// `import kotlinx.android.synthetic.main.track_quality_select_item.view.*` used to provide.
@file:Suppress("unused", "ObjectPropertyName")

package kotlinx.android.synthetic.main.track_quality_select_item.view

import android.view.View
import android.widget.TextView
import com.aldenor.android.bach.R

val View.tvTrackQuality: TextView get() = findViewById(R.id.tvTrackQuality)
val View.tvBitRate: TextView get() = findViewById(R.id.tvBitRate)
val View.tvStorageConsume: TextView get() = findViewById(R.id.tvStorageConsume)
