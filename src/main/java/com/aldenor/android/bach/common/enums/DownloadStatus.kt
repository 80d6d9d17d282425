/*
 * Download states as Int constants from 0 for not downloaded to 4 for failed, so they are stored
 * and compared as plain integers.
 */
package com.aldenor.android.bach.common.enums

import java.io.Serializable

class DownloadStatus : Serializable {

    companion object {
        //  未下载
        const val None = 0
        // 等待中
        const val PENDING = 1
        // 下载中
        const val DOWNLOADING = 2
        // 下载完成
        const val DOWNLOADED = 3
        // 下载失败
        const val FAILED = 4
    }
}
