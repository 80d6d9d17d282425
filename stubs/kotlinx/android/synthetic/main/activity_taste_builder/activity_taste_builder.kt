// Stand-in for the removed kotlin-android-extensions plugin: what
// `import kotlinx.android.synthetic.main.activity_taste_builder.*` used to provide in an Activity.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.activity_taste_builder

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.aldenor.android.bach.R

val Activity.mRecyclerView: RecyclerView get() = findViewById(R.id.mRecyclerView)
val Activity.btnNetworkRefresh: View get() = findViewById(R.id.btnNetworkRefresh)
val Activity.mDoneTv: TextView get() = findViewById(R.id.mDoneTv)
val Activity.mNetworkErrorContainer: View get() = findViewById(R.id.mNetworkErrorContainer)
