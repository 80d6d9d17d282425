// Stand-in for the removed kotlin-android-extensions plugin: what
// `import kotlinx.android.synthetic.main.playing_list_dialog.view.*` used to provide.
@file:Suppress("unused", "ObjectPropertyName")

package kotlinx.android.synthetic.main.playing_list_dialog.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.widget.OppositeImageView

/**
 * A view without this id makes these getters throw, whereas the plugin's platform-typed properties
 * gave null.
 */
val View.rvList: RecyclerView get() = findViewById(R.id.rvList)
val View.tvListLoop: TextView get() = findViewById(R.id.tvListLoop)
val View.ivLoopIcon: OppositeImageView get() = findViewById(R.id.ivLoopIcon)
val View.tvClose: TextView get() = findViewById(R.id.tvClose)
