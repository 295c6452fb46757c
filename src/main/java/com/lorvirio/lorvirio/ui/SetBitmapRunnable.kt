/*
 * Wraps the setting of a bitmap on an ImageView in a Runnable, so it can be posted to the thread
 * that owns the view.
 */
package com.lorvirio.lorvirio.ui

import android.graphics.Bitmap
import android.widget.ImageView

class SetBitmapRunnable(
    private val imageView: ImageView,
    private val bitmap: Bitmap
) : Runnable {
    override fun run() {
            imageView.setImageBitmap(bitmap)
        }
    }
