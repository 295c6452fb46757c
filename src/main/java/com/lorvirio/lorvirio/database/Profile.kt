/*
 * A profile row: its database id, name, sort order and TypedProfile.
 */
package com.lorvirio.lorvirio.database

class Profile(
    var id: Long = 0L,
    var name: String = "",
    var userOrder: Long = 0L,
    var typed: TypedProfile = TypedProfile(),
)
