package com.aldenor.android.bach

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.support.design.widget.BottomNavigationView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.soloader.SoLoader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import server.BackendServer
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/**
 * The start (README, "The start"): runs the app as Android does, under Robolectric. The backend
 * stand-in starts and the app's base-host setting is put on the device; then the Application and
 * the launcher activity that the manifest names start, and each activity that the app starts in
 * turn, through the splash to the main screen, whose tabs are then tapped one by one and left by
 * back. Each screen shown goes to target/run/ as a PNG and its texts are printed. The host's part
 * is only what Android and the user do: start the asked-for activities, let the splash's video
 * surface come up and time pass, allow the storage permission, tap, press back.
 *
 * Not part of the normal test run: mvn -B -ntp test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
// The Application that the manifest names (robolectric.properties gives the other tests a plain one).
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = com.aldenor.android.bach.app.BachApplication::class)
class StartRunner {
    private val runDir = File(System.getProperty("run.dir", "target/run")).apply { mkdirs() }
    private var shots = 0

    @Test
    fun start() {
        val server = BackendServer.start(0)
        try {
            seedBaseHost(server.baseUrl())
            prepareHost()
            val app = RuntimeEnvironment.getApplication()
            println("Application: " + app.javaClass.name + ", backend " + server.baseUrl())
            // the device is on Wi-Fi (Robolectric's default network is mobile data)
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
            shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            val shown = ArrayList<Activity>()
            while (intent != null) {
                shown.add(launch(app, intent))
                intent = shadowOf(app).nextStartedActivity
            }
            // A dialog shown over the main screen (the update offer) is left by its negative button.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(android.R.id.button2)?.let {
                it.performClick()
                settle()
            }
            val main = shown.lastOrNull { it.window.decorView.findAll(BottomNavigationView::class.java).isNotEmpty() } ?: return
            main.window.decorView.findAll(BottomNavigationView::class.java).firstOrNull()?.let { bar ->
                for (i in 0 until bar.menu.size()) {
                    val item = bar.menu.getItem(i)
                    bar.selectedItemId = item.itemId
                    settle()
                    show(main, "tab " + item.title)
                }
                main.onBackPressed()
                settle()
                show(main, "back")
            }
        } finally {
            server.stop()
        }
    }

    /** Android starts the activity; the splash's video surface comes up and time passes until it moves on. */
    private fun launch(app: Application, intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        settle()
        show(activity, type.simpleName)
        activity.window.decorView.findAll(TextureView::class.java).forEach { texture ->
            texture.surfaceTextureListener?.onSurfaceTextureAvailable(SurfaceTexture(0), texture.width, texture.height)
        }
        var waited = 0
        while (!activity.isFinishing && shadowOf(app).peekNextStartedActivity() == null && waited < 60) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            waited++
        }
        settle()
        return activity
    }

    /** Lets the app's background work (network answers) reach the main thread. */
    private fun settle() {
        repeat(20) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(25)
        }
        ShadowLooper.idleMainLooper()
    }

    private fun show(activity: Activity, name: String) {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val view = dialog?.window?.decorView ?: activity.window.decorView
        shots++
        val file = File(runDir, String.format("%02d-%s.png", shots, name.replace(Regex("[^A-Za-z0-9]+"), "_")))
        if (view.width > 0 && view.height > 0) {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val texts = view.findAll(TextView::class.java).filter { it.isShown && it.text.isNotBlank() }.map { it.text.toString() }
        println("[$name] ${file.name}: " + texts.joinToString(" | "))
    }

    private fun <T : View> View.findAll(type: Class<T>): List<T> {
        val found = ArrayList<T>()
        if (type.isInstance(this)) found.add(type.cast(this))
        if (this is ViewGroup) for (i in 0 until childCount) found.addAll(getChildAt(i).findAll(type))
        return found
    }

    companion object {
        /**
         * The host's part before the Application starts: Robolectric has no native libraries (the image
         * library's loader runs in its test mode), and it creates the services that the app binds.
         */
        fun prepareHost() {
            SoLoader.setInTestMode()
            System.setProperty("robolectric.bindRealServices", "true")
        }

        /** Android creates a service that the app binds: each service of the manifest answers with its binder. */
        fun provideBoundServices(app: Application) {
            val services = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services ?: return
            for (info in services) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(info.name) as Class<Service>
                val binder = Robolectric.buildService(type).create().get().onBind(Intent())
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, type), ComponentName(app, type), binder)
            }
        }

        /**
         * The base-host setting (what the debug host picker writes to the app's lava_app_config
         * preferences), put on the device before the app starts: the test must run with a lazily
         * created Application (@LazyApplication) so that this comes first.
         */
        fun seedBaseHost(baseUrl: String) {
            val dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.aldenor.android.bach-dataDir")
            val prefs = Files.createDirectories(dataDir.resolve("shared_prefs"))
            Files.write(prefs.resolve("lava_app_config.xml"),
                ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n" +
                    "    <string name=\"key_base_host\">$baseUrl</string>\n</map>\n").toByteArray())
        }
    }
}
