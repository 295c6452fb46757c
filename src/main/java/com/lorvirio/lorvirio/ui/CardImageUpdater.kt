/*
 * Runnable that shows a bitmap in a card view's header image, reading the view through a shared
 * reference.
 */
package com.lorvirio.lorvirio.ui

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

import com.lorvirio.lorvirio.R

import kotlin.jvm.internal.Ref

class CardImageUpdater(
    private val cardView: Ref.ObjectRef<View>,
    private val bitmap: Bitmap
) : Runnable {

    override fun run() {
        // Does nothing if the reference holds null when this runs.
        cardView.element?.let {
            val header = it.findViewById<ImageView>(R.id.header_image)
            header.setImageBitmap(bitmap)
        }
    }
}
