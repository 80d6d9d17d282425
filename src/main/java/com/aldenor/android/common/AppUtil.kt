/*
 * Caches app and device facts for process-wide reads and wraps common Android queries. init must
 * run first. It stores the context weakly and fills the private fields that the read-only
 * properties return. Every other member reaches the system through the context getter, which
 * throws if init never ran or the context was collected. The network, storage, locale and
 * permission helpers query the system again on each call.
 */
package com.aldenor.android.common

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v4.content.PermissionChecker
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log
import com.bytedance.common.utility.f
import java.lang.ref.WeakReference
import java.util.Locale

object AppUtil {

    private var contextRef = WeakReference<Context?>(null)

    /**
     * Throws a NullPointerException when init has not run or the referenced context is gone.
     */
    val context: Context
        get() = contextRef.get()!!

    private var versionName = ""

    val appVersionName: String
        get() = versionName

    private var versionCode = 0

    val apkVersionCode: Int
        get() = versionCode

    private var packageName = ""

    val appPackageName: String
        get() = packageName

    val applicationName: String
        get() = context.applicationInfo.name ?: ""

    private var simCountryIso = ""

    val simCountryIso2: String
        get() = simCountryIso

    private var deviceInfo = ""

    val deviceInfos: String
        get() = deviceInfo

    /**
     * Filled from manifest meta-data by init. It stays 0 until then, or when the key is absent.
     */
    var updateVersionCode = 0
        private set

    /**
     * Keeps "unknown" until init, and also when the meta-data or the CHANNEL key is missing.
     */
    var channel = "unknown"
        private set

    private var packageInfo: PackageInfo? = null

    /**
     * Evaluated once on first access, so reading it before init throws through the context getter.
     */
    val displayMetrics: DisplayMetrics by lazy {
        context.resources.displayMetrics
    }

    /**
     * packageName is set before the lookups that use it. A NameNotFoundException from either
     * package lookup is not caught here, and any fields not yet reached keep their defaults.
     */
    fun init(context: Context) {
        this.contextRef = WeakReference(context)

        packageName = context.packageName
        packageInfo = context.packageManager.getPackageInfo(packageName, 0)
        packageInfo?.let {
            versionName = it.versionName
            versionCode = it.versionCode
        }
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        simCountryIso = telephonyManager.simCountryIso ?: "unknown"
        // A model M on release 9 by maker K gives "M . 9 . K".
        deviceInfo = "${Build.MODEL} . ${Build.VERSION.RELEASE} . ${Build.MANUFACTURER}"

        val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        applicationInfo?.let {
            val metaData = it.metaData
            updateVersionCode = metaData?.getInt("UPDATE_VERSION_CODE", 0) ?: 0
            channel = metaData?.getString("CHANNEL", "unknown") ?: "unknown"
        }
    }

    /**
     * Looks for the entry with this pid whose name equals the package name, which is the name of
     * the app's default process. It depends on init having set packageName. It returns false for a
     * null list or when nothing matches.
     */
    fun isMainProcess(): Boolean {
        val pid = android.os.Process.myPid()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = activityManager.runningAppProcesses ?: return false
        for (procInfo in runningAppProcesses) {
            f.b("AppUtil", "isMainProcess ${procInfo.processName}, $pid, $packageName")
            if (pid == procInfo.pid && procInfo.processName == packageName) {
                return true
            }
        }
        return false
    }

    fun isExternalStorageWritable(): Boolean {
        return try {
            val state = Environment.getExternalStorageState()
            Environment.MEDIA_MOUNTED == state
        } catch (t: Throwable) {
            f.c("AppUtil", "isExternalStorageWritable", t)
            false
        }
    }

    /**
     * Also accepts read-only media, so this can be true while isExternalStorageWritable is false.
     */
    fun isExternalStorageReadable(): Boolean {
        return try {
            val state = Environment.getExternalStorageState()
            (Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state)
        } catch (t: Throwable) {
            f.c("AppUtil", "isExternalStorageReadable", t)
            false
        }
    }

    /**
     * Returns (usable, total) bytes, or null when storage is unreadable or the size query throws.
     */
    fun getExternalStorageSpace(): Pair<Long, Long>? = if (isExternalStorageReadable()) {
        try {
            val sdcardDir = Environment.getExternalStorageDirectory()
            sdcardDir.usableSpace to sdcardDir.totalSpace
        } catch (t: Throwable) {
            null
        }
    } else {
        null
    }

    fun getDensity() = context.resources.displayMetrics.density

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3dp gives 4.5 +
     * 0.5 = 5 px.
     */
    fun dpToPx(dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * Uses the passed context, so it does not need init. On API 23+, apps targeting 23+ use
     * ContextCompat, and lower targets use PermissionChecker. Below API 23, or if the package
     * lookup fails, the final ContextCompat call decides.
     */
    fun checkPermission(context: Context, permission: String): Int {
        try {
            val pkgManager = context.packageManager
            val packageInfo = pkgManager.getPackageInfo(context.packageName, 0)
            val target = packageInfo.applicationInfo.targetSdkVersion
            if (Build.VERSION.SDK_INT >= 23) {
                if (target >= 23) {
                    Log.i("AppUtil", "targetSdkVersion >= Build.VERSION_CODES.M")
                    return ContextCompat.checkSelfPermission(context, permission)
                } else {
                    return PermissionChecker.checkSelfPermission(context, permission)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ContextCompat.checkSelfPermission(context, permission)
    }

    fun getString(resId: Int): String? {
        return context.getString(resId)
    }

    fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetInfo = connectivityManager.activeNetworkInfo
        return activeNetInfo != null && activeNetInfo.isAvailable
    }

    fun isMobileConnected(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetInfo = connectivityManager.activeNetworkInfo
        return activeNetInfo != null && activeNetInfo.type == ConnectivityManager.TYPE_MOBILE && activeNetInfo.isAvailable
    }

    /**
     * Unlike the other checks, this one ignores isAvailable, so any active non-mobile network
     * counts.
     */
    fun isNonMobileConnected(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetInfo = connectivityManager.activeNetworkInfo
        return activeNetInfo != null && activeNetInfo.type != ConnectivityManager.TYPE_MOBILE
    }

    /**
     * return ConnectivityManager.TYPE_*
     */
    fun getActiveNetworkType(): Int {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetInfo = connectivityManager.activeNetworkInfo
        // Returns -1 when there is no active network or it is unavailable.
        return if (activeNetInfo != null && activeNetInfo.isAvailable) activeNetInfo.type else -1
    }

    fun getLocale(): Locale {
        // From API 26, it takes the first entry of the locale list and falls back to the legacy
        // locale field when the list is empty.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.context.resources.configuration.run {
                if (locales.isEmpty) {
                    locale
                } else this.locales[0]
            }
        } else {
            this.context.resources.configuration.locale
        }
    }

    fun exitApp() {
        System.exit(0)
    }
}
