/*
 * Holds a gRPC service name, which Gson maps from the hyphenated JSON key.
 */
package com.solradex.android.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GrpcOptions(
    @SerializedName("grpc-service-name") var grpcServiceName: String)
