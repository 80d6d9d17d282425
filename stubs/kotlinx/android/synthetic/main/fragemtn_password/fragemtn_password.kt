// Stand-in for the removed kotlin-android-extensions plugin: what
// `import kotlinx.android.synthetic.main.fragemtn_password.*` used to provide in a fragment.
@file:Suppress("unused", "ObjectPropertyName")

package kotlinx.android.synthetic.main.fragemtn_password

import android.support.v4.app.Fragment
import android.widget.EditText
import android.widget.TextView
import com.aldenor.android.bach.R

/**
 * Uncached, and view!! throws without a view, where the plugin caches and gives null.
 */
val Fragment.etInputVerificationCode: EditText get() = view!!.findViewById(R.id.etInputVerificationCode)
val Fragment.etSetNewPassword: EditText get() = view!!.findViewById(R.id.etSetNewPassword)
val Fragment.tvCountDown: TextView get() = view!!.findViewById(R.id.tvCountDown)
val Fragment.tvSetPasswordTitle: TextView get() = view!!.findViewById(R.id.tvSetPasswordTitle)
val Fragment.tvEnterVerificationCodeHint: TextView get() = view!!.findViewById(R.id.tvEnterVerificationCodeHint)
