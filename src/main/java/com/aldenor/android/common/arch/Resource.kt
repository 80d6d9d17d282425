/*
 * Holds an optional data value with an errorCode that starts as success and a logId, all publicly
 * settable, and is open for subclasses.
 */
package com.aldenor.android.common.arch

import android.util.SparseArray
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken

open class Resource<Result>(var data: Result? = null) {
    enum class Stage {
        Init,
        Done,
        Progress
    }

    var errorCode: ErrorCode = ErrorCode.success()
    private var stage: Stage = Stage.Init
    var logId: String = ""
    private val observers = SparseArray<OrderedErrorHandler<Result>>()
    private var idGenerator: RequestToken = RequestToken.FACTORY.create()
}
