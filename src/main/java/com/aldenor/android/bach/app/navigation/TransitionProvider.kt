/*
 * Supplies the view-and-name pairs to share for a transition code.
 */
package com.aldenor.android.bach.app.navigation

import android.support.v4.util.Pair
import android.view.View

interface TransitionProvider{

    fun getSharedElements(transition: Int): Array<Pair<View, String>>?
}
