// Stand-in for the removed kotlin-android-extensions plugin: what
// `import kotlinx.android.synthetic.main.fragment_feedback.*` used to provide in a Fragment.
@file:Suppress("unused", "ObjectPropertyName")

package kotlinx.android.synthetic.main.fragment_feedback

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import com.aldenor.android.bach.R

val Fragment.ivBack: ImageView get() = view!!.findViewById(R.id.ivBack)
val Fragment.viewBottomDivider: View get() = view!!.findViewById(R.id.viewBottomDivider)
