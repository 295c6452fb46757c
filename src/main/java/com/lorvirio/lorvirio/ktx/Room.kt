/*
 * Turns a Parcelable into raw parcel bytes and rebuilds a value from such bytes, recycling each
 * Parcel afterwards.
 */
package com.lorvirio.lorvirio.ktx

import android.os.Parcel
import android.os.Parcelable

fun Parcelable.marshall(): ByteArray {
    val parcel = Parcel.obtain()
    writeToParcel(parcel, 0)
    val bytes = parcel.marshall()
    parcel.recycle()
    return bytes
}

fun <T> ByteArray.unmarshall(creator: (Parcel) -> T): T {
    val parcel = Parcel.obtain()
    parcel.unmarshall(this, 0, size)
    // Rewinds so the creator reads from the start of the data.
    parcel.setDataPosition(0)
    val value = creator(parcel)
    parcel.recycle()
    return value
}
