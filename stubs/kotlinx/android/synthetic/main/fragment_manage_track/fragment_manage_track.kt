// Stand-in for the removed kotlin-android-extensions plugin: what
// `import kotlinx.android.synthetic.main.fragment_manage_track.*` provided (the views the code reads).
@file:Suppress("unused")

package kotlinx.android.synthetic.main.fragment_manage_track

import android.support.v4.app.Fragment
import android.widget.CheckBox
import com.aldenor.android.bach.R

val Fragment.ivSelectAll: CheckBox get() = view!!.findViewById(R.id.ivSelectAll)
