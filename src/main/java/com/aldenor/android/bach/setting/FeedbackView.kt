/*
 * Lets the feedback presenter show progress and report whether submitting succeeded.
 */
package com.aldenor.android.bach.setting

interface FeedbackView {
    fun showLoading()
    fun onSubmitFinished(result: Boolean)
}
