// Stand-in for the removed kotlin-android-extensions plugin: what
// `import kotlinx.android.synthetic.main.fragment_track_comment.*` used to provide.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.fragment_track_comment

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.common.image.AsyncImageView

/**
 * Every read runs findViewById again and view!! throws when the fragment has no view; the plugin
 * caches views and returns null instead.
 */
val Fragment.trackCommentRoot: View get() = view!!.findViewById(R.id.trackCommentRoot)
val Fragment.rlTitle: View get() = view!!.findViewById(R.id.rlTitle)
val Fragment.commentRoof: View get() = view!!.findViewById(R.id.commentRoof)
val Fragment.rlTrackInfo: View get() = view!!.findViewById(R.id.rlTrackInfo)
val Fragment.commentContent: RecyclerView get() = view!!.findViewById(R.id.commentContent)
val Fragment.clEdit: View get() = view!!.findViewById(R.id.clEdit)
val Fragment.tvComment: TextView get() = view!!.findViewById(R.id.tvComment)
val Fragment.ivClose: View get() = view!!.findViewById(R.id.ivClose)
val Fragment.ivBack: View get() = view!!.findViewById(R.id.ivBack)
val Fragment.tvCommentCount: TextView get() = view!!.findViewById(R.id.tvCommentCount)
val Fragment.ivCover: AsyncImageView get() = view!!.findViewById(R.id.ivCover)
val Fragment.tvTrackName: TextView get() = view!!.findViewById(R.id.tvTrackName)
val Fragment.tvArtist: TextView get() = view!!.findViewById(R.id.tvArtist)
val Fragment.ivGuss: AsyncImageView get() = view!!.findViewById(R.id.ivGuss)
val Fragment.tvCreateTime: TextView get() = view!!.findViewById(R.id.tvCreateTime)
