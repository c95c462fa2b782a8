/*
 * Holds an access token read from snake_case JSON keys; Parcelize generates the Parcelable code so
 * instances can travel in a Bundle.
 */
package com.solradex.android.bean

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class Token(
    @SerializedName("access_token") var accessToken: String,
    @SerializedName("token_type") var tokenType: String,
    @SerializedName("expires_in") var expiresIn: Long
) : Parcelable
