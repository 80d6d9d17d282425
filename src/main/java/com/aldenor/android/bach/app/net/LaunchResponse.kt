/*
 * Models the launch endpoint's result as mutable fields with defaults, grouped into nested classes
 * for the user profile, the A/B test details and the app switches. Every field starts with a
 * value, so an unfilled object holds empty strings, zero counts, false switches and empty locality
 * parts.
 */
package com.aldenor.android.bach.app.net

import com.aldenor.android.common.BaseInfo
import com.aldenor.android.common.net.ResponseStatus

class LaunchResponse : BaseInfo, ResponseStatus {
    var user_profile: Profile = Profile()
    var ab_profile: TestInfo = TestInfo()
    var app_profile: AppProfile = AppProfile()

    override fun isSuccess(): Boolean {
        return true
    }

    class Profile : BaseInfo {
        /**
         * Declared val, so Kotlin code can change this object's fields but cannot replace the
         * object.
         */
        val locality = Locality()
        var msg_unread: Int = 0
        val permissions = arrayListOf<String>()
        /**
         * Held as a string rather than a boolean; it is empty when not filled.
         */
        var is_boosted: String = ""
        /**
         * Defaults to 1, not 0.
         */
        var setting_pop_comment: Int = 1
    }

    class Locality : BaseInfo {
        var region: Region = Region()
        var province: Province = Province()
        var city: City = City()
    }

    class Region : BaseInfo {
        var name = ""
        var iso_code = ""
    }

    class Province : BaseInfo {
        var name = ""
        var iso_code = ""
    }

    class City : BaseInfo {
        var name = ""
    }

    class TestInfo : BaseInfo {
        var flight_name: String = ""
        var version_name: String = ""
        var parameters: String = ""
    }

    class AppProfile : BaseInfo {
        var switch_off_immersive = false
        var switch_off_notification = false
    }
}
