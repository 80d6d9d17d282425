/*
 * Response of the hot-search call: a list whose entries each hold just one keyword string.
 */
package com.aldenor.android.bach.search.net

import com.aldenor.android.common.BaseInfo
import com.aldenor.android.common.net.BaseResponse

open class SearchHotResponse: BaseResponse() {
    var hotSearches : ArrayList<HotSearch> = ArrayList()

    class HotSearch: BaseInfo {
        var keyword = ""
    }
}
