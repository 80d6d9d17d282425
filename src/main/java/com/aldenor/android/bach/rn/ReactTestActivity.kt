/*
 * Extends the SDK's test React activity and keeps it registered on the event bus from onCreate to
 * onDestroy. While registered, a page's onJsFinish bridge call finishes the activity. A jumpPages
 * call opens its link through an ACTION_VIEW intent in the default and browsable categories, the
 * same way the two fragments do.
 */
package com.aldenor.android.bach.rn

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.bytedance.react.activity.TestReactActivity
import com.ss.android.messagebus.Subscriber

class ReactTestActivity : TestReactActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    @Subscriber
    private fun onJsFinish(e: JsFinishEvent) {
        finish()
    }

    @Subscriber
    private fun openPages(event: DeepLinkEvent2) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(event.deepLinkUrl)
        startActivity(intent)
    }
}
