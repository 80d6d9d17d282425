package com.aldenor.android.bach.debug

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View

class DebugActivity : android.support.v7.app.b() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.function_activity)
        val toolbar: View = findViewById(R.id.toolbar)
        // Direct cast: the layout must hold a Toolbar under R.id.toolbar, or this throws
        // ClassCastException.
        a(toolbar as Toolbar)
        b()?.a("Debug")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home goes back, but super is still called and its result returned, so this handler does
        // not report the item as consumed.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
