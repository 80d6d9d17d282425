/*
 * Runs permission checks for the options passed in the launching intent. It builds a
 * PermissionController on creation, then hands it each new intent, permission result and
 * SETTINGS_REQUEST_CODE result, so that it checks again or handles the result.
 */
package com.aldenor.android.common.acp

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager

class AcpActivity : AppCompatActivity() {

    private val tag = "AcpActivity"

    private lateinit var options: AcpOptions
    private var helper: PermissionController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The options must be read before the controller is built on the next line.
        options = intent.getParcelableExtra("options")
        helper = PermissionController(options, this, true)
        // FLAG_NOT_TOUCHABLE makes this window ignore touches, so they reach whatever lies beneath
        // it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        helper?.check()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // This reuses the options read at creation, so the new intent's extras are never read.
        helper?.check()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        helper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PermissionController.SETTINGS_REQUEST_CODE) {
            // back from the screen opened with request code 57: check again
            helper?.check()
        } else {
            // Results for other request codes get the default handling.
            super.onActivityResult(requestCode, resultCode, data)
        }

    }

    companion object {

    }
}
