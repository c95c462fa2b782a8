// Stand-in for the service's HTTPS API server, used by the start command and the tests.
// It serves the calls of the app's ApiService on loopback with a self-signed "localhost"
// certificate; answers are JSON {"ret":1|0,"msg":...,"data":...} like the app's BaseResp.
//
// Demo user (see ApiStubData): e-mail demo@example.com, password demo-pass-123,
// phone 15550000001. SMS codes are not sent: each new code is printed to stdout.
package apistub

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer

class ApiStubServer {
    private class Session(val email: String, val expiresAt: Long)

    private val loopback = InetAddress.getLoopbackAddress()
    private val certificate = HeldCertificate.Builder()
        .commonName("localhost")
        .addSubjectAlternativeName("localhost")
        .addSubjectAlternativeName(loopback.hostAddress)
        .duration(7, TimeUnit.DAYS)
        .build()
    private val gson = GsonBuilder().serializeNulls().create()
    private val random = SecureRandom()
    private val server = MockWebServer()
    private val users = ApiStubData.users()
    private val sessions = ConcurrentHashMap<String, Session>()
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val resources = ConcurrentHashMap(ApiStubData.resources())
    private var openSocket: ServerSocket? = null
    private var closedPort = 0
    private var port = 0

    /** How long a new or refreshed token stays live. */
    @Volatile var tokenLifetimeMillis: Long = TimeUnit.HOURS.toMillis(1)

    /** /api/tg_group_link answers {"link": ...} when true, a plain JSON string when false. */
    @Volatile var tgLinkAsObject: Boolean = true

    /** The Telegram group link to hand out; null means a page of this server. */
    @Volatile var tgGroupLink: String? = null

    /** Print one line per request to stdout. */
    @Volatile var logRequests: Boolean = false

    val hostAndPort: String get() = "localhost:$port"
    val baseUrl: String get() = "https://$hostAndPort"

    /** Starts on loopback, on [port] or a free one when 0, and returns the port. */
    @Synchronized
    fun start(port: Int = 0): Int {
        check(this.port == 0) { "already started" }
        openSocket = ServerSocket(0, 50, loopback).also { socket ->
            Thread({ while (!socket.isClosed) runCatching { socket.accept().close() } }, "apistub-node")
                .apply { isDaemon = true }.start()
        }
        closedPort = ServerSocket(0, 1, loopback).use { it.localPort }
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
        server.start(loopback, port)
        this.port = server.port
        return this.port
    }

    @Synchronized
    fun shutdown() {
        runCatching { openSocket?.close() }
        server.shutdown()
    }

    /** The last SMS code made for [mobile] and not yet used, if any. */
    fun lastSmsCode(mobile: String): String? = smsCodes[mobile]

    /** Replaces (or adds) the downloadable resource [id]; its Etag follows the new content. */
    fun setResource(id: String, bytes: ByteArray) {
        resources[id] = bytes.copyOf()
    }

    /**
     * Makes this JVM trust the server: writes a PKCS12 trust store (the JVM's current trusted CAs
     * plus this certificate) to a temp file, points javax.net.ssl.trustStore at it (read by a
     * default OkHttpClient built afterwards) and installs a matching default SSLContext (used by
     * HttpsURLConnection). Returns the trust store file.
     */
    fun trustInThisJvm(): File {
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        trustManagerOf(null).acceptedIssuers.forEachIndexed { i, ca -> store.setCertificateEntry("ca-$i", ca) }
        store.setCertificateEntry("apistub-localhost-${System.identityHashCode(this)}", certificate.certificate)
        val file = File.createTempFile("apistub-truststore", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, TRUST_STORE_PASSWORD.toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManagerOf(store)), null) }
        SSLContext.setDefault(context)
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
        return file
    }

    private fun trustManagerOf(store: KeyStore?): X509TrustManager =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(store) }.trustManagers.filterIsInstance<X509TrustManager>().first()

    private fun handle(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: "/"
        val route = "${request.method} $path"
        val response = try {
            route(route, request)
        } catch (e: Exception) {
            json(reply(0, "bad request: ${e.message}")).setResponseCode(400)
        }
        if (logRequests) println("[apistub] $route -> ${response.status}")
        return response
    }

    private fun route(route: String, request: RecordedRequest): MockResponse {
        when (route) {
            "GET /", "GET /home", "GET /tg-group" -> return MockResponse()
                .setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!doctype html><html><body><h1>API stand-in</h1><p>$hostAndPort</p></body></html>")
            "POST /api/tokens" -> return signInByEmail(bodyOf(request))
            "POST /api/sendsmscode" -> return sendSmsCode(bodyOf(request))
            "POST /api/loginbysms" -> return signInBySms(bodyOf(request))
            "GET /api/refresh-token" -> return refreshToken(bearerOf(request))
            // The app loads the host list at launch, before anyone has signed in.
            "GET /api/hosts" -> return json(reply(1, "ok", listOf(hostAndPort, "${loopback.hostAddress}:$port")))
        }
        val session = bearerOf(request)?.let { sessions[it] }
        if (session == null || session.expiresAt <= System.currentTimeMillis()) return unauthorized()
        val user = users.first { it.email == session.email }
        return when {
            route == "GET /api/user" -> json(reply(1, "ok", ApiStubData.userJson(user, "$baseUrl/home")))
            route == "GET /api/android-nodes" ->
                json(reply(1, "ok", ApiStubData.nodes("localhost", openSocket!!.localPort, closedPort)))
            route == "GET /api/tg_group_link" -> {
                val link = tgGroupLink ?: "$baseUrl/tg-group"
                json(reply(1, "ok", if (tgLinkAsObject) mapOf("link" to link) else link))
            }
            route.startsWith("GET /api/resource/") -> resource(route.removePrefix("GET /api/resource/"))
            else -> json(reply(0, "not found")).setResponseCode(404)
        }
    }

    private fun signInByEmail(body: JsonObject): MockResponse {
        val user = users.firstOrNull { it.email.equals(body.text("email"), ignoreCase = true) }
            ?: return json(reply(0, "unknown user"))
        if (user.password != body.text("passwd")) return json(reply(0, "wrong password"))
        return json(reply(1, "signed in", issueToken(user)))
    }

    private fun sendSmsCode(body: JsonObject): MockResponse {
        val mobile = body.text("mobile")
        if (users.none { it.mobile == mobile }) return json(reply(0, "unknown phone number"))
        val code = "%06d".format(random.nextInt(1_000_000))
        smsCodes[mobile] = code
        println("[apistub] SMS to $mobile: your code is $code")
        return json(reply(1, "code sent"))
    }

    private fun signInBySms(body: JsonObject): MockResponse {
        val mobile = body.text("mobile")
        val code = body.text("code")
        // remove(key, value) only succeeds for the right code, and makes each code single-use.
        if (code.isEmpty() || !smsCodes.remove(mobile, code)) return json(reply(0, "wrong or expired code"))
        return json(reply(1, "signed in", issueToken(users.first { it.mobile == mobile })))
    }

    /** The same token string gets a new expiry, even if it had expired; unknown tokens get 401. */
    private fun refreshToken(token: String?): MockResponse {
        val old = token?.let { sessions[it] } ?: return unauthorized()
        sessions[token] = Session(old.email, System.currentTimeMillis() + tokenLifetimeMillis)
        return json(reply(1, "token refreshed", tokenJson(token)))
    }

    private fun resource(id: String): MockResponse {
        val bytes = resources[id] ?: return json(reply(0, "no resource $id")).setResponseCode(404)
        val type = if (id == "SMART") "text/yaml; charset=utf-8" else "application/octet-stream"
        return MockResponse().setHeader("Content-Type", type).setHeader("Etag", sha256Hex(bytes))
            .setBody(Buffer().write(bytes))
    }

    private fun issueToken(user: DemoUser): Map<String, Any> {
        val token = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        sessions[token] = Session(user.email, System.currentTimeMillis() + tokenLifetimeMillis)
        return tokenJson(token)
    }

    private fun tokenJson(token: String) = mapOf(
        "access_token" to token, "token_type" to "Bearer", "expires_in" to tokenLifetimeMillis / 1000,
    )

    private fun bearerOf(request: RecordedRequest): String? =
        request.getHeader("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
            ?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }

    private fun bodyOf(request: RecordedRequest): JsonObject =
        JsonParser.parseString(request.body.readUtf8().ifBlank { "{}" }).asJsonObject

    private fun JsonObject.text(key: String): String =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()

    private fun reply(ret: Int, msg: String, data: Any? = null) = mapOf("ret" to ret, "msg" to msg, "data" to data)

    private fun json(body: Any): MockResponse =
        MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private fun unauthorized() = json(reply(0, "unauthorized")).setResponseCode(401)

    private fun sha256Hex(bytes: ByteArray) =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    companion object {
        const val TRUST_STORE_PASSWORD = "apistub"
        const val DEMO_EMAIL = ApiStubData.DEMO_EMAIL
        const val DEMO_PASSWORD = ApiStubData.DEMO_PASSWORD
        const val DEMO_MOBILE = ApiStubData.DEMO_MOBILE
    }
}
