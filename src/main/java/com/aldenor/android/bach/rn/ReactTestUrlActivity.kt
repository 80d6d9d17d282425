/*
 * A screen for entering a React Native bundle URL. The field starts with the stored debug URL or a
 * built-in default. Tapping the button saves the text, opens ReactTestActivity with it as the
 * "url" extra and closes this screen.
 */
package com.aldenor.android.bach.rn

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.config.AppConfig

class ReactTestUrlActivity : AppCompatActivity() {
    private lateinit var urlInput: EditText
    private lateinit var goButton: Button
    /**
     * Used only when the stored debug URL is null or empty.
     */
    private var defaultUrl = "http://10.94.137.219:8081/index.bundle?moduleName=TTChopin&platform=android"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reacttesturl)
        initViews()
    }

    private fun initViews() {
        urlInput = findViewById(R.id.etInputUrl)
        goButton = findViewById(R.id.btnGoToRNDebug)

        val debugUrl = AppConfig.instance.getRnDebugUrl()
        if (!debugUrl.isNullOrEmpty()) {
            urlInput.setText(debugUrl)
        } else {
            urlInput.setText(defaultUrl)
        }

        goButton.setOnClickListener {
            // Empty text shows a toast, and nothing is saved or opened.
            if(urlInput.text.isNullOrEmpty()){
                Toast.makeText(this@ReactTestUrlActivity, "url is empty", Toast.LENGTH_SHORT).show()
            }else{
                // Saved before launching, so the next visit starts with this value.
                AppConfig.instance.setRnDebugUrl(urlInput.text.toString())
                val intent = Intent(this@ReactTestUrlActivity, ReactTestActivity::class.java)
                intent.putExtra("url", urlInput.text.toString())
                startActivity(intent)
                // Finishing removes this screen from the back stack, so going back from the test
                // screen does not return here.
                finish()
            }
        }
    }
}
