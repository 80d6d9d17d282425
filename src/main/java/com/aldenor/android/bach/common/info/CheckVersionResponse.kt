/*
 * Version-check reply holding a code, a message and a CheckVersionInfo payload, all non-null by
 * default.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.net.BaseResponse

public class CheckVersionResponse : BaseResponse() {
    public var code: Int = 0
    public var message: String = ""
    public var data: CheckVersionInfo = CheckVersionInfo()
}
