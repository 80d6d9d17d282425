package com.aldenor.android.bach.common.repository

import io.reactivex.functions.Predicate

internal object AcceptAllFilter : Predicate<List<Long>?> {
    /**
     * Always true, so no value is dropped.
     */
    override fun test(t: List<Long>) = true
}
