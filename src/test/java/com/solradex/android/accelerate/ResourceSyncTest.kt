/*
 * Tests the download of the four rule and geo resources that opening the accelerate screen
 * triggers. Each resource id maps to a store: SMART goes to the smart_config_data key, Country to
 * the GeoIP file, ASN to the ASN file, and Geosite to geosite.dat next to the config. serve
 * publishes new content for every id, assertSynced compares all four stores with it, and the
 * *_last_sync_time keys decide which ones the next opening fetches. assertBodiesClosed checks,
 * through the HTTP client's connection pool, that no download left a response body open.
 */
package com.solradex.android.accelerate

import androidx.viewbinding.ViewBindings
import com.solradex.android.TestApi
import com.solradex.android.bean.Token
import com.solradex.android.constants.Intents
import com.solradex.android.network.RetrofitFactory
import com.solradex.android.nextStarted
import com.solradex.android.ui.login.LoginActivity
import com.solradex.android.util.MMKvUtil
import com.solradex.android.waitUntil
import java.io.File
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class ResourceSyncTest {
    private val kv get() = MMKvUtil.kv
    /**
     * Lists the four sync-time keys in the same order as the resource ids used by serve.
     */
    private val times = listOf("smart_config", "geo_ip_mmdb", "geo_asn_mmdb", "geo_site").map { "${it}_last_sync_time" }
    private val geosite get() = File(ViewBindings.getConfigFile().parentFile, "geosite.dat")

    @Before
    fun setUp() = TestApi.freshStore()

    /** Serves new content under each resource id, tagged with [tag]; returns it by id. */
    private fun serve(tag: String) = listOf("SMART", "Country", "ASN", "Geosite")
        .associateWith { "rules:\n- MATCH,$it-$tag-${System.nanoTime()}\n" }
        .onEach { (id, text) -> TestApi.server.setResource(id, text.toByteArray()) }

    private fun assertSynced(r: Map<String, String>) {
        assertEquals(r["SMART"], kv.decodeString("smart_config_data"))
        assertEquals(r["Country"], ViewBindings.getGeoIpMMDBFile().readText())
        assertEquals(r["ASN"], ViewBindings.getGeoAsnMMDBFile().readText())
        assertEquals(r["Geosite"], geosite.readText())
    }

    /** Gives a wrong write time to land. */
    private fun settle() = Thread.sleep(500).also { waitUntil { true } }

    /** Each connection of the app's HTTP client is idle again: no download left its body open. */
    private fun assertBodiesClosed() {
        // retrofit is a private field of RetrofitFactory, so reflection is the only way to reach
        // the OkHttpClient behind it.
        val retrofit = RetrofitFactory::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
        val pool = ((retrofit.get(RetrofitFactory.instance) as Retrofit).callFactory() as OkHttpClient).connectionPool
        // When a body is left unclosed, its connection stays busy, and the idle count then falls
        // below the total.
        assertEquals(pool.connectionCount(), pool.idleConnectionCount())
    }

    @Test
    fun openingAccelerateSyncsResourcesOnceAndAgainWhenStale() {
        TestApi.signIn()
        val first = serve("1")
        openAccelerate()
        // The sync times alone are not enough: the test also waits for the ASN-changed broadcast
        // so that the written files are complete.
        waitUntil { times.all { kv.containsKey(it) } && Intents.ACTION_GEO_ASN_CHANGED in broadcasts() }
        assertSynced(first)
        assertTrue(Intents.ACTION_GEO_IP_CHANGED in broadcasts())
        assertBodiesClosed()

        // Server content changed: GeoIP is a day old, ASN has no sync time, the rest are fresh.
        val second = serve("2")
        // Sets the GeoIP sync 25 hours back, 25 × 3,600,000 ms; a missing key also counts as
        // stale. SMART and Geosite still hold fresh times.
        kv.encode("geo_ip_mmdb_last_sync_time", System.currentTimeMillis() - 25 * 3_600_000L)
        kv.remove("geo_asn_mmdb_last_sync_time")
        openAccelerate()
        waitUntil {
            ViewBindings.getGeoIpMMDBFile().readText() == second["Country"] &&
                ViewBindings.getGeoAsnMMDBFile().readText() == second["ASN"]
        }
        settle()
        // The fresh resources keep the content from the first round even though the server now
        // serves the second.
        assertEquals(first["SMART"], kv.decodeString("smart_config_data"))
        assertEquals(first["Geosite"], geosite.readText())

        // An unchanged Etag leaves the local file as it is.
        TestApi.server.setResource("Geosite", first["Geosite"]!!.toByteArray())
        geosite.writeText("local")
        kv.remove("geo_site_last_sync_time")
        kv.remove("smart_config_last_sync_time")
        openAccelerate()
        // The SMART update shows that this sync pass has run, because Geosite itself produces no
        // observable change to wait on.
        waitUntil { kv.decodeString("smart_config_data") == second["SMART"] }
        settle()
        assertEquals("local", geosite.readText())
        assertBodiesClosed()
    }

    @Test
    fun expiredTokenIsRefreshedAndRefusedRefreshOpensLogin() {
        // With an expired token, the sync must still store all four resources, which shows the
        // token was refreshed along the way.
        TestApi.signInExpired()
        val r = serve("401")
        openAccelerate()
        waitUntil { times.all { kv.containsKey(it) } }
        assertSynced(r)

        // Only the smart config is stale, so its observer alone meets the refused refresh.
        resourcesFresh()
        kv.remove("smart_config_last_sync_time")
        // The refresh for this token is refused, so the app must drop the token, open login and
        // finish the main activity.
        kv.encode("access_token", Token("unknown", "Bearer", 3600))
        val main = openAccelerate().requireActivity()
        assertEquals(LoginActivity::class.java.name, nextStarted(main).component?.className)
        assertFalse(kv.containsKey("access_token"))
        assertTrue(main.isFinishing)
    }
}
