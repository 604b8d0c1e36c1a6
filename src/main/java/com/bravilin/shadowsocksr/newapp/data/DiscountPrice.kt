/*
 * Holds a single discount string and lets it be passed in Intents or Bundles through Parcelable.
 * It writes and reads exactly that one string, in the same order.
 */
package com.bravilin.shadowsocksr.newapp.data

import android.os.Parcel
import android.os.Parcelable

data class DiscountPrice(
    val discount: String,
):Parcelable{
    override fun describeContents(): Int {

        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.discount)
    }

    companion object CREATOR : Parcelable.Creator<DiscountPrice> {
        override fun createFromParcel(source: Parcel): DiscountPrice {
            // The !! holds for parcels produced by writeToParcel, because discount is a non-null
            // String.
            return DiscountPrice(source.readString()!!)
        }

        override fun newArray(size: Int): Array<DiscountPrice?> {
            return  arrayOfNulls(size)
        }
    }
}
