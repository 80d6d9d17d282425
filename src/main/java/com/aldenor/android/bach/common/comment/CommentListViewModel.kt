/*
 * Holds the comment screen's state: a LinkedList of CommentInfo entries, a CommentApi service
 * built by RetrofitFactory, a page size of "20" kept as a string, and a request token that starts
 * empty.
 */
package com.aldenor.android.bach.common.comment

import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.info.CommentInfo
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.common.RequestToken

import java.util.LinkedList

class CommentListViewModel : CommonDataManager() {

    private val pageSize = "20"
    private val commentApi = RetrofitFactory.createService(CommentApi::class.java)

    val comments = LinkedList<CommentInfo>()

    private var commentStore = RequestToken.FACTORY.empty

}
