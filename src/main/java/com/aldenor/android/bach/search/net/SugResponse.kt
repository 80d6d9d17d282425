/*
 * Response of the suggestion call, holding a list of SugInfo entries, empty by default.
 */
package com.aldenor.android.bach.search.net

import com.aldenor.android.bach.common.info.SugInfo
import com.aldenor.android.common.net.BaseResponse

open class SugResponse: BaseResponse() {
    var sugs: ArrayList<SugInfo> = ArrayList()
}
