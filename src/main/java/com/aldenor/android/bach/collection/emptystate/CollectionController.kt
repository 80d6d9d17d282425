/*
 * Switches an empty-state layout between integer-coded states, looking up the image, hint text and
 * retry button under root on every call. States 10 and 11 swap the image and text and hide or show
 * the retry button, while 12 and 13 only toggle the hint text; other values change nothing.
 */
package com.aldenor.android.bach.collection.emptystate

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R

class CollectionController(private val root:View, val listener: CollectionListener?) {

    companion object

    interface CollectionListener {
        fun onRetry()
    }

    fun setState(state: Int) {
        when(state) {
            // nothing collected
            10 -> {
                root.findViewById<TextView>(R.id.tvNoMusic)?.visibility = View.VISIBLE
                root.findViewById<ImageView>(R.id.ivNoMusic)
                        .setImageResource(R.drawable.collection_no_musci)
                root.findViewById<TextView>(R.id.tvNoMusic).setText(R.string.collection_no_musci)
                // INVISIBLE keeps the button's layout space, unlike GONE.
                root.findViewById<Button>(R.id.btnNetworkRefresh).visibility = View.INVISIBLE
            }

            // network error with retry button
            11 -> {
                root.findViewById<ImageView>(R.id.ivNoMusic)
                        .setImageResource(R.drawable.common_error_network)
                root.findViewById<TextView>(R.id.tvNoMusic)
                        .setText(R.string.common_network_error)
                // Hint text visibility is left as it was, so a prior state 12 keeps it hidden.
                root.findViewById<Button>(R.id.btnNetworkRefresh).visibility = View.VISIBLE
                // The click listener is set again on every call; with a null listener a tap does
                // nothing.
                root.findViewById<Button>(R.id.btnNetworkRefresh).setOnClickListener { listener?.onRetry() }
            }

            // hide the hint text
            12 -> {
                root.findViewById<TextView>(R.id.tvNoMusic)?.visibility = View.INVISIBLE
            }

            // show the hint text
            13 -> {
                root.findViewById<TextView>(R.id.tvNoMusic)?.visibility = View.VISIBLE
            }

            else -> {

            }
        }
    }
}
