/*
 * Describes a team member that can be passed inside an Android Parcel. writeToParcel writes the
 * twelve fields in declaration order, and the private constructor reads them back in that same
 * order, so the two lists must always change together. The CREATOR companion is what the platform
 * calls to rebuild instances and arrays from a Parcel.
 */
package com.torvibex.tahirpurhelpline.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class TeamMember(
        var docId: String? = null,
        var name: String? = null,
        var email: String? = null,
        var password: String? = null,
        var category: String? = null,
        var level: String? = null,
        var points: String? = null,
        var isAdmin: Boolean = false,
        var profilePic: String? = null,
        var completedTasks: String? = "0",
        var balance: String? = "0",
        var createdAt: Date = Date(),
): Parcelable{
    /**
     * The reads must mirror the write sequence exactly; a nonzero Int becomes isAdmin = true.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readSerializable() as Date
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(docId)
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(password)
        parcel.writeString(category)
        parcel.writeString(level)
        parcel.writeString(points)
        // isAdmin is stored as 1 or 0, which the constructor turns back into a Boolean.
        parcel.writeInt(if (isAdmin) 1 else 0)
        parcel.writeString(profilePic)
        parcel.writeString(completedTasks)
        parcel.writeString(balance)
        // createdAt travels through Java serialization and is read back with readSerializable.
        parcel.writeSerializable(createdAt)
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no special content flags are reported.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TeamMember> {
        override fun createFromParcel(parcel: Parcel): TeamMember {
            return TeamMember(parcel)
        }

        override fun newArray(size: Int): Array<TeamMember?> {
            return arrayOfNulls(size)
        }
    }
}
