package com.aldenor.android.common.arch

/**
 * The view type under the name some presenters use; it is MvpView.
 */
typealias BaseView = MvpView
