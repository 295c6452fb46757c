package com.lorvirio.lorvirio.database

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * How a profile is kept: a local config file, or a remote one with its update settings. It is
 * stored in the profile's row as a Parcel (ktx/Room.kt).
 */
class TypedProfile() : Parcelable {
    enum class Type {
        Local, Remote
    }

    var path = ""
    var type = Type.Local
    var remoteURL: String = ""
    var lastUpdated = Date(0)
    var autoUpdate: Boolean = false
    var autoUpdateInterval = 0

    /**
     * Fields are read in exactly the order writeToParcel writes them. Stored rows depend on this
     * order, so both must change together.
     */
    constructor(parcel: Parcel) : this() {
        path = parcel.readString() ?: ""
        // The type is stored by ordinal. Reordering Type changes what stored rows mean, and an
        // unknown ordinal throws.
        type = Type.values()[parcel.readInt()]
        remoteURL = parcel.readString() ?: ""
        // The time is kept as epoch milliseconds. The default Date(0) stands for never updated.
        lastUpdated = Date(parcel.readLong())
        autoUpdate = parcel.readInt() == 1
        autoUpdateInterval = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeInt(type.ordinal)
        parcel.writeString(remoteURL)
        parcel.writeLong(lastUpdated.time)
        parcel.writeInt(if (autoUpdate) 1 else 0)
        parcel.writeInt(autoUpdateInterval)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Parcelable looks up that field.
     */
    companion object CREATOR : Parcelable.Creator<TypedProfile> {
        override fun createFromParcel(parcel: Parcel): TypedProfile {
            return TypedProfile(parcel)
        }

        override fun newArray(size: Int): Array<TypedProfile?> {
            return arrayOfNulls(size)
        }
    }
}
