// Stand-in for the service's API server (used by the start command and the tests): the small demo
// data it serves. One user, three loopback nodes and four downloadable resources.
package apistub

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.TimeUnit

/** A signed-up user; [classExpireAt] is when the paid class ends (epoch millis). */
data class DemoUser(
    val email: String,
    val password: String,
    val mobile: String,
    val userName: String,
    val level: String,
    val money: String,
    val subCode: String,
    val unusedTraffic: String,
    val classExpireAt: Long,
)

object ApiStubData {
    const val DEMO_EMAIL = "demo@example.com"
    const val DEMO_PASSWORD = "demo-pass-123"
    const val DEMO_MOBILE = "15550000001"
    private val EXPIRE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())

    fun users(now: Long = System.currentTimeMillis()) = listOf(
        DemoUser(
            email = DEMO_EMAIL, password = DEMO_PASSWORD, mobile = DEMO_MOBILE,
            userName = "demo", level = "1", money = "12.50", subCode = "demo-sub-0001",
            unusedTraffic = "50.00GB", classExpireAt = now + TimeUnit.DAYS.toMillis(30),
        )
    )

    /** The fields of UserInfo, under its JSON names, all as strings. */
    fun userJson(u: DemoUser, homeUrl: String, now: Long = System.currentTimeMillis()): Map<String, String> {
        val daysLeft = ((u.classExpireAt - now).coerceAtLeast(0) + TimeUnit.DAYS.toMillis(1) - 1) /
            TimeUnit.DAYS.toMillis(1)
        return linkedMapOf(
            "user_name" to u.userName, "header" to "", "email" to u.email, "class" to u.level,
            "money" to u.money, "UniversalSub" to u.subCode, "unused_traffic" to u.unusedTraffic,
            "class_expire_days" to daysLeft.toString(),
            "class_expire" to EXPIRE_FORMAT.format(Instant.ofEpochMilli(u.classExpireAt)),
            "home_url" to homeUrl,
        )
    }

    /** Three nodes on [host]: vmess and trojan on the open [openPort], vless on the closed [closedPort]. */
    fun nodes(host: String, openPort: Int, closedPort: Int): List<Map<String, Any?>> = listOf(
        node("1", "Demo VMess (reachable)", "vmess", host, openPort, "ws", tls = true,
            "uuid" to uuid("vmess"), "alterId" to 0, "cipher" to "auto", "servername" to "localhost",
            "ws-opts" to mapOf("path" to "/ws", "max-early-data" to "", "early-data-header-name" to "",
                "headers" to mapOf("Host" to "localhost"))),
        node("2", "Demo Trojan (reachable)", "trojan", host, openPort, "tcp", tls = true,
            "password" to "demo-trojan-pass", "sni" to "localhost", "alpn" to listOf("h2", "http/1.1")),
        node("3", "Demo VLESS (closed port)", "vless", host, closedPort, "tcp", tls = false,
            "uuid" to uuid("vless"), "flow" to "", "servername" to "localhost",
            "reality-opts" to mapOf("public-key" to "demo-public-key", "short-id" to "0123abcd")),
    )

    private fun uuid(seed: String) = UUID.nameUUIDFromBytes("apistub-$seed".toByteArray()).toString()

    // Every key of Node.kt is present, so Gson never leaves a non-null field of the app's Node null.
    private fun node(
        id: String, name: String, type: String, host: String, port: Int, network: String, tls: Boolean,
        vararg extra: Pair<String, Any?>,
    ): Map<String, Any?> = linkedMapOf<String, Any?>(
        "id" to id, "name" to name, "type" to type, "server" to host, "port" to port,
        "uuid" to "", "password" to "", "alterId" to 0, "alpn" to emptyList<String>(), "cipher" to "",
        "udp" to true, "tls" to tls, "client-fingerprint" to "", "fingerprint" to "", "flow" to "",
        "flow-show" to false, "skip-cert-verify" to tls, "servername" to "", "network" to network,
        "sni" to "", "reality-opts" to null, "ws-opts" to null, "h2-opts" to null, "http-opts" to null,
        "grpc-opts" to null,
    ).apply { putAll(extra) }

    /** Downloadable files by id; the geo databases are tiny placeholders, SMART is real YAML. */
    fun resources(): Map<String, ByteArray> = mapOf(
        "ASN" to "apistub placeholder: GeoLite2-ASN.mmdb\n".toByteArray(),
        "Country" to "apistub placeholder: Country.mmdb\n".toByteArray(),
        "Geosite" to "apistub placeholder: geosite.dat\n".toByteArray(),
        "SMART" to ("rules:\n" +
            "  - DOMAIN-SUFFIX,example.com,SMART\n" +
            "  - DOMAIN-KEYWORD,example,SMART\n" +
            "  - MATCH,DIRECT\n").toByteArray(),
    )
}
