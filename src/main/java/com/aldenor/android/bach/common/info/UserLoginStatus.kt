/*
 * Login status record of a name, a description and a Long user id that defaults to -1.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

public class UserLoginStatus : BaseInfo {
    var name: String = ""
    var description: String = ""
    var userId: Long = -1

    override fun getInfoId(): String = super.getInfoId()

    override fun toString(): String {
        // Labels the name field as appName in the output.
        return "UserLoginStatus(appName='$name', description='$description', userId=$userId)"
    }
}
