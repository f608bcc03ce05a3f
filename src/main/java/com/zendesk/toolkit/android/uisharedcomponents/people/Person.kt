/*
 * Holds one contact with a name, email, avatar URL and a mutable selection flag, and turns it into
 * and back from a Parcel so it can be passed between Android components.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people

import android.os.Parcel
import android.os.Parcelable

internal data class Person(
    val name: String,
    val email: String,
    val urlAvatar: String = "",
    var isSelected: Boolean
) : Parcelable {
    /**
     * Reads the fields in the same order that writeToParcel writes them. A null string becomes
     * empty, and any nonzero byte counts as selected.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(urlAvatar)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Person?> {
        override fun createFromParcel(parcel: Parcel): Person {
            return Person(parcel)
        }

        override fun newArray(size: Int): Array<Person?> {
            return arrayOfNulls(size)
        }
    }
}
