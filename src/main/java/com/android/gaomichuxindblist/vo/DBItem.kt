/*
 * An immutable record of one list entry, made Parcelable. writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.android.gaomichuxindblist.vo

import android.os.Parcel
import android.os.Parcelable

data class DBItem(
    val create_time: Int,
    val id: Int,
    val img: String,
    val list_order: Int,
    val title: String,
    val type_id: Int,
    val url: String
): Parcelable {
    /**
     * Reads must match the write order in writeToParcel exactly. The !! throws if a null string
     * was written.
     */
    constructor(source: Parcel) : this(
        create_time = source.readInt(),
        id = source.readInt(),
        img = source.readString()!!,
        list_order = source.readInt(),
        title = source.readString()!!,
        type_id = source.readInt(),
        url = source.readString()!!
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(create_time)
            writeInt(id)
            writeString(img)
            writeInt(list_order)
            writeString(title)
            writeInt(type_id)
            writeString(url)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DBItem> = object : Parcelable.Creator<DBItem> {
            override fun createFromParcel(source: Parcel): DBItem = DBItem(source)
            override fun newArray(size: Int): Array<DBItem?> = arrayOfNulls(size)
        }
    }
}
