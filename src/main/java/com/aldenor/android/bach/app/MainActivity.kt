package com.aldenor.android.bach.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.NavHost
import androidx.navigation.Navigator
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.navigation.FragmentNavigator
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseActivity2
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.share.ShareManager
import com.aldenor.android.bach.common.upgrade.net.UpgradeChecker
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.tastebuilder.TasteBuilderActivity
import com.aldenor.android.common.router.Navigator2
import com.aldenor.android.common.router.SceneHost
import com.aldenor.android.common.router.SceneState

/**
 * The main screen: the tabs of res/navigation/main go through FragmentNavigator, each tab a
 * LavaHostFragment with its own graph. It shows the player bar, routes what a tab's own graph
 * cannot reach, and opens deep links.
 */
class MainActivity : BaseActivity2<MainActivityPresenter>(PageRegistry.mainPage), NavHost, Navigator2.GlobalRouter {

    override lateinit var navController: NavController
        private set
    private lateinit var fragmentNavigator: FragmentNavigator
    private lateinit var bottomBar: BottomNavigationView
    private lateinit var bottomPanel: View
    private lateinit var playerBar: View
    private lateinit var viewReadIcon: View

    /** Where the player bar begins: the player page shrinks down to it. */
    val bottomBarY: Float
        get() = bottomPanel.y

    private val closeAppReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun createPresenter(context: Context): MainActivityPresenter = MainActivityPresenter(this)

    override fun initViews() {
        bottomBar = findViewById(R.id.bottomBar)
        bottomPanel = findViewById(R.id.bottomPanel)
        playerBar = findViewById(R.id.playerBar)
        viewReadIcon = findViewById(R.id.ivViewRead)

        fragmentNavigator = FragmentNavigator(supportFragmentManager, R.id.container, R.id.secondaryContainer, sceneState)
        // Back and tab changes made by the navigator check their tab in the bottom bar.
        fragmentNavigator.addOnNavigatorNavigatedListener(object : Navigator.OnNavigatorNavigatedListener {
            override fun onNavigatorNavigated(navigator: Navigator<*>, destId: Int, backStackEffect: Int) {
                bottomBar.menu.findItem(destId)?.isChecked = true
            }
        })
        navController = NavController(this)
        navController.navigatorProvider.addNavigator(fragmentNavigator)
        navController.setGraph(R.navigation.main)

        bottomBar.setOnNavigationItemSelectedListener {
            navController.navigate(it.itemId)
            true
        }
        playerBar.setOnClickListener { navController.navigate(R.id.navigation_play) }
    }

    override fun initData() {
        Navigator2.register(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(closeAppReceiver, IntentFilter("action_close_app"))
        handleDeepLink(intent)
        UpgradeChecker.checkUpgrade()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleDeepLink(intent)
    }

    /** A link that the shown tab's pages know opens there; else the tab whose link it is. */
    private fun handleDeepLink(intent: Intent?) {
        val uri = intent?.data ?: return
        if (!fragmentNavigator.handleDeepLink(uri, sceneState)) {
            navController.handleDeepLink(intent)
        }
    }

    override fun route(host: SceneHost, id: Int, bundle: Bundle?, state: SceneState?) {
        if (navController.findDestination(id) != null) {
            navController.navigate(id, bundle)
        } else {
            fragmentNavigator.navigateInPrimary(id, bundle)
        }
    }

    /** Shares started on this activity (the vibe feed's) get their results through their ShareManager. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ShareManager.dispatchActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Back from the taste builder with the picked tracks queued (its tracks-ready flag): the player opens on them.
        if (TasteBuilderActivity.isFromTasteBuilder()) navController.navigate(R.id.navigation_play)
    }

    override fun onBackPressed() {
        if (!fragmentNavigator.handleBack()) {
            super.onBackPressed()
        }
    }

    fun updatePlayerBar(track: Track, state: PlayerController.PlaybackState) {
        playerBar.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvPlayerBarTitle).text = track.getName()
        findViewById<TextView>(R.id.tvPlayerBarState).setText(
            if (state == PlayerController.PlaybackState.PLAYBACK_STATE_PLAYING) R.string.main_player_playing else R.string.main_player_paused
        )
    }

    fun setBottomBarVisible(visible: Boolean) {
        bottomPanel.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setViewReadIconVisible(visible: Boolean) {
        viewReadIcon.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        Navigator2.unregister(this)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeAppReceiver)
        super.onDestroy()
    }
}
