/*
 * Holds one task record made of optional text fields, a creation date and an optional paid flag,
 * and lets it be packed into an Android Parcel and rebuilt from one. writeToParcel writes every
 * field in constructor order, and Creator.createFromParcel reads them back positionally in that
 * same order. The CREATOR field is the entry point Android uses to rebuild a parcelled Tasks.
 */
package com.torvibex.beanibazarhelpline.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * Every parameter has a default, so Tasks() yields an empty record whose createdAt is the moment
 * of construction and whose paid is false.
 */
data class Tasks(
    var docId: String? = null,
    var projectName: String? = null,
    var taskName: String? = null,
    var description: String? = null,
    var taskType: String? = null,
    var taskCategory: String? = null,
    var basePrice: String? = null,
    var contractBudget: String? = null,
    var contractPoint: String? = null,
    var status: String? = null,
    var assignMemberId: String? = null,
    var assignMemberPic: String? = null,
    var assignLvl: String? = null,
    var baseBudget: String? = null,
    var basePoint: String? = null,
    var instruction: String? = null,
    var createdAt: Date = Date(),
    var paid: Boolean? = false,

    var article: String? = null,
    var words: String? = null,
    var pages: String? = null,
    var entries: String? = null,
    var qty: String? = null,

    ) : Parcelable {

    /**
     * The write order must match the constructor argument order used in Creator, so a new field
     * must be added at the same position on both sides.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(docId)
        parcel.writeString(projectName)
        parcel.writeString(taskName)
        parcel.writeString(description)
        parcel.writeString(taskType)
        parcel.writeString(taskCategory)
        parcel.writeString(basePrice)
        parcel.writeString(contractBudget)
        parcel.writeString(contractPoint)
        parcel.writeString(status)
        parcel.writeString(assignMemberId)
        parcel.writeString(assignMemberPic)
        parcel.writeString(assignLvl)
        parcel.writeString(baseBudget)
        parcel.writeString(basePoint)
        parcel.writeString(instruction)
        // Written as a Serializable, and Creator casts the result back to a non-null Date.
        parcel.writeSerializable(createdAt)
        // A presence flag precedes the value of the nullable Boolean
        if (paid != null) {
            // Worked values: paid = true writes 1 then 1, false writes 1 then 0, and null writes a
            // single 0.
            parcel.writeInt(1)
            parcel.writeInt(if (paid!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(article)
        parcel.writeString(words)
        parcel.writeString(pages)
        parcel.writeString(entries)
        parcel.writeString(qty)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The paid argument reads the presence int first and reads a second int only when it is
     * nonzero, mirroring the write side.
     */
    class Creator : Parcelable.Creator<Tasks> {
        override fun createFromParcel(parcel: Parcel): Tasks {
            return Tasks(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as Date,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<Tasks?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Tasks> = Creator()
    }
}
