package com.aldenor.android.bach.common.utils

/**
 * The page-scoped tasks: they are MainHandler's token-tagged posts, so cancelling a token drops
 * every task still queued under it.
 */
class TaskManager private constructor() {
    companion object {
        val instance = TaskManager()
    }

    fun cancelWithToken(token: Any) {
        MainHandler.cancelWithToken(token)
    }
}
