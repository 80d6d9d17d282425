/*
 * Sends the app's launch request and turns the LaunchResponse into AppConfig settings. Both entry
 * points enqueue the same appApi.launch() call. requestLaunch only derives an unread flag.
 * tryToLaunchImmersion applies user, A/B and app settings through LaunchResponseCallback, and when
 * FIRST_LAUNCH_IMMERSION is unset or true it also fetches feed tracks into PlayingQueueCache.
 * Results are shared only through the AppConfig.instance and PlayingQueueCache singletons.
 */
package com.aldenor.android.bach.app

import android.text.TextUtils
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.app.config.PlayerType
import com.aldenor.android.bach.app.net.AppApi
import com.aldenor.android.bach.app.net.LaunchResponse
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.datalog.datalogevents.LaunchDetailEvent
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.common.repository.FeedRepository
import com.aldenor.android.bach.common.utils.StorageUtil
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.arch.Request
import com.aldenor.android.common.net.ResultCallback
import com.bytedance.common.utility.f
import org.json.JSONObject

object AppLauncher : CommonDataManager() {
    private const val logTag = "AppLauncher"

    private val appApi = RetrofitFactory.createService(AppApi::class.java)

    class LaunchCallback : ResultCallback<LaunchResponse> {
        override fun onFailure(id: RequestToken, error: ErrorCode) {
        }

        override fun onSuccess(id: RequestToken, data: LaunchResponse) {
            super.onSuccess(id, data)
            // Any positive unread count sets the flag: msg_unread = 3 gives true, and 0 gives
            // false.
            AppConfig.instance.cachedFlagOne = data.user_profile.msg_unread > 0
        }
    }

    /**
     * Called from SplashPresenter.onCreate; none of the A/B or user settings change on this path.
     */
    fun requestLaunch() {
        val request = appApi.launch()
        enqueue(request, LaunchCallback())
    }

    fun handleSearchAbTest(obj: JSONObject) {

    }

    /**
     * On failure no server values are read: the player falls back to Immersion and the dark theme
     * is switched on.
     */
    class LaunchResponseCallback : ResultCallback<LaunchResponse> {
        override fun onFailure(id: RequestToken, error: ErrorCode) {
            AppConfig.instance.setPlayerType(PlayerType.Immersion.ordinal)
            AppConfig.instance.setDarkTheme(true)
        }

        override fun onSuccess(id: RequestToken, data: LaunchResponse) {
            super.onSuccess(id, data)
            // Location names and ISO codes go into a LaunchDetailEvent, which is sent as JSON
            // under its own event name; country_iso is reused below as the IP region.
            val detailEvent = LaunchDetailEvent()
            detailEvent.country = data.user_profile.locality.region.name
            detailEvent.country_iso = data.user_profile.locality.region.iso_code
            detailEvent.subdivisions = data.user_profile.locality.province.name
            detailEvent.subdivisions_iso = data.user_profile.locality.province.iso_code
            detailEvent.city = data.user_profile.locality.city.name
            com.ss.android.common.b.a.a(detailEvent.event_name, detailEvent.toJsonObject())

            val tasteBoosted = data.user_profile.is_boosted
            // TextUtils.isEmpty covers null and "", so a missing value keeps the stored flag; any
            // text other than exactly "yes", such as "Yes", stores false.
            if (!TextUtils.isEmpty(tasteBoosted)) {
                AppConfig.instance.setTasteBuilderBoosted("yes" == tasteBoosted)
            }

            // Debuggable builds keep the IP region and permissions already held in AppConfig.
            if (!AppConfig.instance.isDebuggable()) {
                AppConfig.instance.setIpRegion(detailEvent.country_iso)
                AppConfig.instance.setAppPermissions(data.user_profile.permissions)
            }

            val popClosed = data.user_profile.setting_pop_comment == 2
            AppConfig.instance.setPopClosed(popClosed)

            // Any exception here, such as a JSONException from malformed parameters, skips the
            // remaining keys and only resets the player type; values written earlier, like the A/B
            // version, stay as set.
            try {
                val info = data.ab_profile
                AppConfig.instance.setAbVersion(info.version_name)
                f.c(logTag, info.parameters)
                // An empty string resets the three main switches to fixed defaults and leaves
                // every later key untouched.
                if (info.parameters == "") {
                    AppConfig.instance.setPlayerType(PlayerType.Immersion.ordinal)
                    AppConfig.instance.setDarkTheme(true)
                    AppConfig.instance.setChannelType(0)
                } else {
                    val parameters = JSONObject(info.parameters)

                    // Each key holds a nested object. optString returns it as JSON text, and a
                    // missing key gives "{}", so optInt falls back to its default. For example,
                    // {"player_type":{"value":1}} gives 1, and no player_type gives Immersion.
                    val playerTypeString = parameters.optString("player_type", "{}")
                    val playerType = JSONObject(playerTypeString).optInt("value", PlayerType.Immersion.ordinal)
                    AppConfig.instance.setPlayerType(playerType)

                    val themeString = parameters.optString("dark_type", "{}")
                    val theme = JSONObject(themeString).optInt("value", 1)
                    AppConfig.instance.setDarkTheme(theme == 1)

                    val channelString = parameters.optString("channel_enable", "{}")
                    val channelType = JSONObject(channelString).optInt("value", 0)
                    AppConfig.instance.setChannelType(channelType)

                    // Read after channel_enable so it can override it: any value above 0 forces
                    // type 1, so channel_enable 0 with channel_enable2 2 ends as 1.
                    val channel2FlagString = parameters.optString("channel_enable2", "{}")
                    val channelFlag2 = JSONObject(channel2FlagString).optInt("value", 0) > 0
                    if (channelFlag2) {
                        AppConfig.instance.setChannelType(1)
                    }

                    val relatedTrackString = parameters.optString("related_enable", "{}")
                    val relatedTrack = JSONObject(relatedTrackString)

                    val searchAbTestString = parameters.optString("search_ab_test", "{}")
                    val searchAbTest = JSONObject(searchAbTestString)
                    handleSearchAbTest(searchAbTest)

                    // Only an exact 1 turns a flag on; launch_immersion defaults to off, while
                    // navigate_discovery, download_permission and pop_open default to on.
                    val launchImmersionString = parameters.optString("launch_immersion", "{}")
                    val launchImmersion = JSONObject(launchImmersionString).optInt("value", 0)
                    AppConfig.instance.setLaunchImmersion(launchImmersion == 1)

                    val navigateDiscoveryString = parameters.optString("navigate_discovery", "{}")
                    val navigateDiscovery = JSONObject(navigateDiscoveryString).optInt("value", 1)
                    AppConfig.instance.setNavigateDiscovery(navigateDiscovery == 1)

                    // Unlike the other keys, an absent launch_taste_builder leaves the stored
                    // setting as it was instead of resetting it.
                    if (parameters.has("launch_taste_builder")) {
                        val launchTasteBuilderString = parameters.optString("launch_taste_builder", "{}")
                        val launchTasteBuilder = JSONObject(launchTasteBuilderString).optInt("value", 0)
                        AppConfig.instance.setLaunchTasteBuilder(launchTasteBuilder == 1)
                    }

                    val downloadPermissionString = parameters.optString("download_permission", "{}")
                    val downloadPermission = JSONObject(downloadPermissionString).optInt("value", 1)
                    AppConfig.instance.setDownloadPermission(downloadPermission == 1)

                    val popOpen = parameters.optString("pop_open", "{}")
                    val popOpenFlag = JSONObject(popOpen).optInt("value", 1)
                    AppConfig.instance.setPopOpen(popOpenFlag == 1)
                }
            } catch (e: Exception) {
                f.c("AppRepository", "ab test info parse error", e)
                AppConfig.instance.setPlayerType(PlayerType.Immersion.ordinal)
            }

            val appSetting = data.app_profile
            // The server value only applies while the user has not switched the video mode himself
            if (StorageUtil.getObject("USER_SWITCHED_VIDEO", Boolean::class.java) != true) {
                AppConfig.instance.setVideoSwitchOn(!appSetting.switch_off_immersive)
            }
            AppConfig.instance.cachedFlagTwo = appSetting.switch_off_notification
        }
    }
    private val repository = FeedRepository()

    /**
     * Stores the list delivered to onError as PlayingQueueCache.backupList (null if it is null or
     * not an ArrayList), then detaches from the request so it reacts only once.
     */
    class ImmersionTrackCallback constructor(val request: Request<List<Track>>) : OrderedErrorHandler<List<Track>>() {
        override fun onError(trackList: List<Track>?, message: ErrorCode) {
            PlayingQueueCache.backupList = trackList as? ArrayList<Track>
            f.c(logTag, "tryToLaunchImmersion TrackSet ${System.currentTimeMillis()}  trackList ${PlayingQueueCache.playingList}")
            request.removeObserver(this)
        }
    }

    /**
     * Nothing stored counts as a first launch, so the feed fetch runs on a fresh install; the
     * launch request is enqueued without waiting for it.
     */
    fun tryToLaunchImmersion() {
        val firstLaunchImmersion = StorageUtil.getObject("FIRST_LAUNCH_IMMERSION", Boolean::class.java) ?: true
        if (firstLaunchImmersion) {
            val trackRequest = repository.fetchFeedTracks(refresh = true, channelId = "")
            trackRequest.addObserver(ImmersionTrackCallback(trackRequest))
        }
        val request = appApi.launch()
        enqueue(request, LaunchResponseCallback())
    }
}
