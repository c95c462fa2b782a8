/*
 * Holds one proxy node's connection settings as a mutable record that Gson fills by reflection,
 * with hyphenated JSON keys mapped to Kotlin fields through SerializedName.
 */
package com.solradex.android.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from renaming or removing these fields, which Gson matches by name;
 * the nested option objects are nullable, and delay defaults to zero when built in Kotlin.
 */
@Keep
data class Node(
    var id: String,
    var name: String,
    var type: String,
    var server: String,
    var port: Int,
    var uuid: String,
    var password: String,
    @SerializedName("alterId") var alterId: Int,
    var alpn: ArrayList<String>,
    var cipher: String,
    var udp: Boolean,
    var tls: Boolean,
    @SerializedName("client-fingerprint") var clientFingerprint: String,
    var fingerprint: String,
    var flow: String,
    @SerializedName("flow-show") var flowShow: Boolean,
    @SerializedName("skip-cert-verify") var skipCertVerify: Boolean,
    var servername: String,
    var network: String,
    var sni: String,
    @SerializedName("reality-opts") var realityOpts: RealityOpts?,
    @SerializedName("ws-opts") var wsOpts: WsOptions?,
    @SerializedName("h2-opts") var h2Opts: H2Options?,
    @SerializedName("http-opts") var httpOpts: HttpOptions?,
    @SerializedName("grpc-opts") var grpcOpts: GrpcOptions?,
    var delay: Long = 0L
)
