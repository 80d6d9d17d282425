/*
 * A debug screen for editing the host that event logs are sent to, and for starting a log
 * verification flow. onViewCreated fills the input from DebugSettings.appServerHost and sends both
 * buttons to onClick, which tells them apart by comparing the view with each stored button. Saving
 * writes a non-empty entry back to DebugSettings, points EventsSender at it and turns sending on.
 * Verifying hands the current user to VerifyManager.
 */
package com.aldenor.android.bach.debug.function

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.aldenor.android.bach.R
import com.aldenor.android.bach.debug.DebugSettings
import com.ss.android.common.util.EventsSender
import com.ss.android.module.verify_applog.VerifyManager

class LogViewFragment : Fragment(), android.view.View.OnClickListener {
    /**
     * These are bound in onViewCreated, so reading them before that throws the lateinit exception.
     */
    private lateinit var logViewInput: EditText
    private lateinit var saveButton: Button
    private lateinit var verifyButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_log_view, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logViewInput = view.findViewById<EditText>(R.id.etLogView)
        val logIp = DebugSettings.appServerHost
        logViewInput.setText(logIp)
        verifyButton = view.findViewById<Button>(R.id.btnDataLogVerify)
        saveButton = view.findViewById<Button>(R.id.bnSaveIp)
        saveButton.setOnClickListener(this)
        verifyButton.setOnClickListener(this)
    }

    /**
     * Only the two buttons registered in onViewCreated call this, and any other view matches
     * neither branch.
     */
    override fun onClick(v: View?) {
        v?.let {
            if (v == saveButton) {
                val input = logViewInput.text
                // Empty input does nothing, so the stored host and sender state stay as they were,
                // while text made only of spaces is saved unchanged.
                if (!input.isNullOrEmpty()) {
                    DebugSettings.appServerHost = input.toString()
                    EventsSender.inst().setHost(input.toString())
                    // Sending is switched on by every successful save, even if it had been off
                    // before.
                    EventsSender.inst().setSenderEnable(true)
                    Toast.makeText(context, "IP SAVED", Toast.LENGTH_SHORT).show()
                }
            } else if (v == verifyButton) {
                // The verify flow is skipped while the fragment has no activity, since every
                // VerifyManager call here takes it.
                activity?.let {
                    VerifyManager.configure("YOUR_APP_ID", "", true)
                    // A null user becomes the empty string, which is then saved, passed to the
                    // dialog and shown in the toast.
                    val currentUser = VerifyManager.getUser(it) ?: ""
                    VerifyManager.saveUser(it, currentUser)
                    VerifyManager.showDialog(it, currentUser)
                    Toast.makeText(context, "DataLog verify已启动，用户名 $currentUser", Toast.LENGTH_LONG).show()

                }
            }
        }
    }
}
