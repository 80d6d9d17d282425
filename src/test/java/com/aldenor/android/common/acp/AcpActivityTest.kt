/*
 * Runs the permission flow from AcpManager.request through AcpActivity and records what the
 * PermissionCallback receives. request starts the activity; its intent is read from the shadow
 * application and the activity is then driven through setup. A permission already granted is
 * answered at once. A denied one goes through a system request and then an AlertDialog, whose
 * negative button reports the denied permissions. The activity finishes in both cases.
 */
package com.aldenor.android.common.acp

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.support.v7.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AcpActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test, so results starts empty every time.
     */
    private val results = mutableListOf<String>()
    /**
     * One permission, plus the message and button texts the denied dialog is built from.
     */
    private val options = AcpOptions.Builder()
        .setPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        .setDeniedMessage("needed")
        .setDeniedCloseBtnText("Close")
        .setDeniedSettingBtnText("Settings")
        .build()

    private fun startAcp(): AcpActivity {
        AcpManager.request(app, options, object : PermissionCallback {
            override fun onGranted() {
                results += "granted"
            }

            override fun onDenied(permissions: List<String>) {
                results += "denied:$permissions"
            }
        })
        // The activity that request started is taken from the shadow application's queue and run
        // through create, start and resume by setup.
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(AcpActivity::class.java, intent).setup().get()
    }

    @Test
    fun grantedPermissionAnswersAtOnceAndCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = startAcp()
        assertEquals(listOf("granted"), results)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusalIsAskedThenReportedFromTheDeniedDialog() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = startAcp()
        // With the permission denied, the activity asks the system for it, and Robolectric records
        // that request instead of showing a prompt.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())

        // The answer is fed back by hand with the same request code and permissions the activity
        // used, marking the one permission as denied.
        activity.onRequestPermissionsResult(
            asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The main looper is idled so anything the click posted runs before results is checked.
        shadowOf(Looper.getMainLooper()).idle()

        // The denied callback gets the permission list, printed here as one bracketed entry.
        assertEquals(listOf("denied:[${Manifest.permission.WRITE_EXTERNAL_STORAGE}]"), results)
        assertTrue(activity.isFinishing)
    }
}
