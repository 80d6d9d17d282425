/*
 * Hosts the debug screens in a navigation fragment, with a toolbar titled "Debug" whose home arrow
 * acts as back.
 */
package com.aldenor.android.bach.debug

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.aldenor.android.bach.R

class DebugActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.function_activity)
        // The layout's host gets the debug graph and handles back, as a default nav host does
        val host = supportFragmentManager.findFragmentById(R.id.function) as NavHostFragment
        host.setGraph(R.navigation.function)
        // commitNow applies the change at once, so the host is the primary fragment before
        // onCreate returns.
        supportFragmentManager.beginTransaction().setPrimaryNavigationFragment(host).commitNow()
        val toolbar: View = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar as Toolbar)
        supportActionBar?.setTitle("Debug")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow triggers back navigation, then the event still passes to super, whose
        // result is returned.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
