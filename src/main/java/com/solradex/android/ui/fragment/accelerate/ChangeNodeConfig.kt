/*
 * Rewrites the proxy entry of the stored YAML config when the user picks another node, then
 * publishes that node's id and name to the view model. The config map comes from
 * ViewBindings.readConfig. The Node becomes a map keyed by hyphenated YAML names, and that map
 * replaces the "proxies" entry as a one-element array. SnakeYAML then dumps the config and the
 * text is written back to ViewBindings.getConfigFile. Only vmess, vless and trojan produce fields,
 * and the view-model updates happen after the write, on the main dispatcher.
 */
package com.solradex.android.ui.fragment.accelerate

import androidx.viewbinding.ViewBindings
import com.solradex.android.bean.Node
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.yaml.snakeyaml.Yaml

/**
 * 切换节点时：保存Node节点的配置信息到配置文件
 */
suspend fun AccelerateFragment.changeNodeConfig(node: Node) {
    // config may be null. Every later write to it uses a safe call, and a missing config leaves
    // the file as it is.
    val config = ViewBindings.readConfig()
    // A node type outside the branches below leaves this map empty, which later drops the proxies
    // entry without adding a new one.
    val nodeMap = HashMap<String, Any?>()
    when (node.type) {
        "vmess", "vless" -> {
            // The proxy is always named default whatever node.name holds; the node's own name only
            // reaches the view model at the end.
            nodeMap["name"] = "default"
            nodeMap["type"] = node.type
            nodeMap["server"] = node.server
            nodeMap["port"] = node.port
            nodeMap["uuid"] = node.uuid
            nodeMap["cipher"] = node.cipher
            nodeMap["network"] = node.network
            nodeMap["tls"] = node.tls
            // Optional strings are written only when non-null and non-empty, so an empty
            // servername leaves the key out instead of writing an empty value.
            if (!node.servername.isNullOrEmpty()) {
                nodeMap["servername"] = node.servername
            }
            // udp, flow-show, alterId and skip-cert-verify are written unconditionally, so a null
            // property is still stored under its key.
            nodeMap["udp"] = node.udp
            if (!node.clientFingerprint.isNullOrEmpty()) {
                nodeMap["client-fingerprint"] = node.clientFingerprint
            }
            if (!node.fingerprint.isNullOrEmpty()) {
                nodeMap["fingerprint"] = node.fingerprint
            }

            if (!node.alpn.isNullOrEmpty()) {
                nodeMap["alpn"] = node.alpn

            }
            if (!node.flow.isNullOrEmpty()) {
                nodeMap["flow"] = node.flow
            }
            nodeMap["flow-show"] = node.flowShow
            nodeMap["alterId"] = node.alterId
            nodeMap["skip-cert-verify"] = node.skipCertVerify
            // Both reality keys are written whenever the options object exists, even if their
            // values are null.
            val realityOpts = node.realityOpts
            if(realityOpts != null){
                val realityOptMap = HashMap<String,Any?>()
                realityOptMap["public-key"] = realityOpts.publicKey
                realityOptMap["short-id"] = realityOpts.shortId
                nodeMap["reality-opts"] = realityOptMap
            }


            // Each transport block becomes a nested map only when the node carries that object; an
            // object whose fields are all empty still yields an empty nested map under its key.
            val wsOpts = node.wsOpts
            if (wsOpts != null) {
                val wsOptMap = HashMap<String, Any?>()
                if (!wsOpts.path.isNullOrEmpty()) {
                    wsOptMap["path"] = wsOpts.path
                }
                if (!wsOpts.earlyDataHeaderName.isNullOrEmpty()) {
                    wsOptMap["early-data-header-name"] = wsOpts.earlyDataHeaderName
                }
                if(!wsOpts.maxEarlyData.isNullOrEmpty()) {
                    wsOptMap["max-early-data"] = wsOpts.maxEarlyData
                }

                if (!wsOpts.headers.isNullOrEmpty()) {
                    wsOptMap["headers"] = wsOpts.headers
                }
                nodeMap["ws-opts"] = wsOptMap
            }
            val httpOpts = node.httpOpts
            if (httpOpts != null) {
                val httpOptMap = HashMap<String, Any?>()
                // method is the one http option written without an emptiness check.
                httpOptMap["method"] = httpOpts.method
                if (!httpOpts.path.isNullOrEmpty()) {
                    httpOptMap["path"] = httpOpts.path
                }
                if(!httpOpts.headers.isNullOrEmpty()){
                    httpOptMap["headers"] = httpOpts.headers
                }
                nodeMap["http-opts"] = httpOptMap
            }

            val h2Opts = node.h2Opts
            if (h2Opts != null) {
                val h2OptMap = HashMap<String, Any?>()
                if (!h2Opts.path.isNullOrEmpty()) {
                    h2OptMap["path"] = h2Opts.path
                }
                if (!h2Opts.host.isNullOrEmpty()) {
                    h2OptMap["host"] = h2Opts.host
                }
                nodeMap["h2-opts"] = h2OptMap
            }

            val grpcOpts = node.grpcOpts
            if (grpcOpts != null) {
                val grpcOptMap = HashMap<String, Any?>()
                // The service name is written even when null, so a present grpcOpts always
                // produces a grpc-opts map with one key.
                grpcOptMap["grpc-service-name"] = grpcOpts.grpcServiceName
                nodeMap["grpc-opts"] = grpcOptMap
            }
        }
        "trojan" -> {
            // Trojan uses password instead of uuid and sni instead of servername, and writes no
            // cipher, tls, alterId, http-opts or h2-opts.
            nodeMap["name"] = "default"
            nodeMap["type"] = node.type
            nodeMap["server"] = node.server
            nodeMap["port"] = node.port
            nodeMap["password"] = node.password
            nodeMap["udp"] = node.udp
            nodeMap["network"] = node.network

            if (!node.sni.isNullOrEmpty()) {
                nodeMap["sni"] = node.sni
            }
            if (!node.alpn.isNullOrEmpty()) {
                nodeMap["alpn"] = node.alpn
            }

            if (!node.clientFingerprint.isNullOrEmpty()) {
                nodeMap["client-fingerprint"] = node.clientFingerprint
            }
            if (!node.fingerprint.isNullOrEmpty()) {
                nodeMap["fingerprint"] = node.fingerprint
            }
            if (!node.flow.isNullOrEmpty()) {
                nodeMap["flow"] = node.flow
            }
            nodeMap["flow-show"] = node.flowShow
            nodeMap["skip-cert-verify"] = node.skipCertVerify
            val realityOpts = node.realityOpts
            if(realityOpts != null){
                val realityOptMap = HashMap<String,Any?>()
                realityOptMap["public-key"] = realityOpts.publicKey
                realityOptMap["short-id"] = realityOpts.shortId
                nodeMap["reality-opts"] = realityOptMap
            }

            val wsOpts = node.wsOpts
            if (wsOpts != null) {
                val wsOptMap = HashMap<String, Any?>()
                if (!wsOpts.path.isNullOrEmpty()) {
                    wsOptMap["path"] = wsOpts.path
                }
                if (!wsOpts.earlyDataHeaderName.isNullOrEmpty()) {
                    wsOptMap["early-data-header-name"] = wsOpts.earlyDataHeaderName
                }
                if(!wsOpts.maxEarlyData.isNullOrEmpty()) {
                    wsOptMap["max-early-data"] = wsOpts.maxEarlyData
                }

                if (!wsOpts.headers.isNullOrEmpty()) {
                    wsOptMap["headers"] = wsOpts.headers
                }
                nodeMap["ws-opts"] = wsOptMap
            }

            val grpcOpts = node.grpcOpts
            if (grpcOpts != null) {
                val grpcOptMap = HashMap<String, Any?>()
                grpcOptMap["grpc-service-name"] = grpcOpts.grpcServiceName
                nodeMap["grpc-opts"] = grpcOptMap
            }
        }
    }

    // 读取到当前config配置文件，更改节点信息，然后重新生成yaml文件
    config?.remove("proxies")
    // Example: a trojan node gives proxies = [ {name: default, type: trojan, ...} ], while an
    // unsupported type leaves the config with no proxies key at all.
    if (nodeMap.isNotEmpty()) {
        config?.put("proxies", arrayOf(nodeMap))
    }
    val yaml = Yaml()
    val text = yaml.dump(config)
    // The dump runs even with a null config, but its text is only written to disk when a config
    // was read.
    if (config != null) ViewBindings.getConfigFile().writeBytes(text.toByteArray())


    // The switch to the main dispatcher comes after the file write, so observers of lineNodeID and
    // nodeName react only once the new config is on disk.
    withContext(Dispatchers.Main) {
        accelerateViewModel.lineNodeID.postValue(node.id)
        accelerateViewModel.nodeName.postValue(node.name)
    }
}
