/*
 * dp2px converts dp to whole pixels with the system display metrics. getAttrColor reads a colour
 * attribute from a context's theme.
 */
package com.lorvirio.lorvirio.ktx

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

fun dp2px(dp: Int): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics
    ).toInt()
}

@ColorInt
fun getAttrColor(context: Context, @AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    context.theme.resolveAttribute(attr, typedValue, true)
    // resolveRefs is true, so a reference is followed to its value. An unresolved attribute leaves
    // data at its default of 0.
    return typedValue.data
}
