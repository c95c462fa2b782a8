/*
 * Holds a user's account details parsed by Gson, where @SerializedName maps JSON keys such as
 * "class" and "UniversalSub" onto Kotlin properties. It also implements Parcelable so it can
 * travel between Android components. writeToParcel writes the ten strings in constructor order and
 * createFromParcel reads them back positionally, so both lists must change together.
 */
package com.solradex.android.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserInfo(
    @SerializedName("user_name")
    var userName: String,
    var header: String,
    var email: String,
    @SerializedName("class")
    var level: String,
    var money: String,
    @SerializedName("UniversalSub")
    var subCode: String,
    @SerializedName("unused_traffic")
    var unusedTraffic: String,
    @SerializedName("class_expire_days")
    var classExpireDays: String,
    @SerializedName("class_expire")
    var classExpire: String,
    @SerializedName("home_url")
    var homeUrl: String,
) : Parcelable {
    /**
     * Writes fields in declaration order, which createFromParcel depends on to restore each value
     * into the right slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(userName)
        writeString(header)
        writeString(email)
        writeString(level)
        writeString(money)
        writeString(subCode)
        writeString(unusedTraffic)
        writeString(classExpireDays)
        writeString(classExpire)
        writeString(homeUrl)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<UserInfo> {
        /**
         * Reads the values back in write order; each !! throws if a slot holds null.
         */
        override fun createFromParcel(parcel: Parcel) = parcel.run {
            UserInfo(
                readString()!!,
                readString()!!,
                readString()!!,
                readString()!!,
                readString()!!,
                readString()!!,
                readString()!!,
                readString()!!,
                readString()!!,
                homeUrl = readString()!!,
            )
        }

        /**
         * Returns an array of the requested size with every element null, as Parcelable.Creator
         * requires.
         */
        override fun newArray(size: Int) = arrayOfNulls<UserInfo>(size)
    }
}
