/*
 * Makes the scrolling subtitle visible. If the activity's layout lacks that view, the call fails
 * with a null pointer exception.
 */
package com.lorvirio.lorvirio.ui

import android.view.View
import android.widget.TextView

import com.lorvirio.lorvirio.R

class ShowSubtitleRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.findViewById<TextView>(R.id.scrollingSubtitleTextView).setVisibility(View.VISIBLE)
    }
}
