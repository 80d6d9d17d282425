/*
 * Shows the change-version screen by inflating fragment_change_version; it holds no state or
 * logic, and its onCreate override only calls the base implementation.
 */
package com.aldenor.android.bach.debug.function

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aldenor.android.bach.R

class ChangeVersionFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_version, container, false)
    }
}
