// Stand-in for the removed kotlin-android-extensions plugin: what
// `import kotlinx.android.synthetic.main.fragment_feed_recommended.*` used to provide in a Fragment.
@file:Suppress("unused", "ObjectPropertyName")

package kotlinx.android.synthetic.main.fragment_feed_recommended

import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.common.image.AsyncImageView

/**
 * Each read repeats findViewById and view!! throws with no view; the plugin caches views and gives
 * null then.
 */
val Fragment.appbar: AppBarLayout get() = view!!.findViewById(R.id.appbar)
val Fragment.ivBack: ImageView get() = view!!.findViewById(R.id.ivBack)
val Fragment.btnPlayAll: TextView get() = view!!.findViewById(R.id.btnPlayAll)
val Fragment.feedChannelFloatingPlayAll: TextView get() = view!!.findViewById(R.id.feedChannelFloatingPlayAll)
val Fragment.ivCover: AsyncImageView get() = view!!.findViewById(R.id.ivCover)
val Fragment.channelName: TextView get() = view!!.findViewById(R.id.channelName)
val Fragment.tvTitle: TextView get() = view!!.findViewById(R.id.tvTitle)
val Fragment.channelTitleBar: View get() = view!!.findViewById(R.id.channelTitleBar)
