/*
 * Marker interface with no members, used as the view type bound.
 */
package com.aldenor.android.common.arch

interface MvpView
