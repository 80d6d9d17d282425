/*
 * Uncollect-albums reply; deletedAlbums is a Long list, empty until filled.
 */
package com.aldenor.android.bach.collection.album.net

import com.aldenor.android.common.net.BaseResponse

class UnCollectAlbumsResponse: BaseResponse()  {

    var deletedAlbums = arrayListOf<Long>()

}
