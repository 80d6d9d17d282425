/*
 * Carries user data and an error code returned from a third-party login; userId and errorCode both
 * start at -1.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

class ThirdPartyLoginAuthData : BaseInfo {
    /**
     * userId, name, gender and birthday are vals, so Kotlin code can't reassign them after
     * construction.
     */
    val userId: Long = -1
    /** app name **/
    val name: String = ""
    /** user gender **/
    val gender: Int = 1
    /** user birthday **/
    val birthday: String = ""
    /** description **/
    var description: String = ""
    /** error code **/
    var errorCode: Int = -1

    override fun getInfoId(): String {
        return super.getInfoId()
    }

    override fun toString(): String {
        return "ThirdPartyLoginAuthData(userId=$userId, appName='$name', gender=$gender, birthday='$birthday', description='$description', error=$errorCode)"
    }
}
