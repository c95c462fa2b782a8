/*
 * Tests app startup: seeding of the bundled files, and how SplashActivity routes, sets up hosts
 * and language, and asks for notification permission. launch builds a new splash each time, and
 * routeOf reads the class it started next, which is LoginActivity without a token and MainActivity
 * with one. Stored keys such as hosts, language, permissions_denied_status and access_token set
 * each case up. MainApplication.skipSplash is a static flag shared across launches, so the tests
 * reset it where the order matters.
 */
package com.solradex.android.launch

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.view.View
import com.pt.android.proxy.sync.R
import com.solradex.android.MainActivity
import com.solradex.android.MainApplication
import com.solradex.android.TestApi
import com.solradex.android.bean.Token
import com.solradex.android.nextStarted
import com.solradex.android.ui.login.LoginActivity
import com.solradex.android.ui.splash.SplashActivity
import com.solradex.android.util.MMKvUtil
import com.solradex.android.waitUntil
import java.io.File
import java.net.InetAddress
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val kv get() = MMKvUtil.kv

    @Before
    fun setUp() {
        TestApi.freshStore()
        // Granted by default, so most launches route straight away without a permission prompt;
        // one test denies it itself.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
    }

    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun routeOf(activity: Activity) = nextStarted(activity).component?.className

    @Test
    fun firstLaunchSeedsConfigAndGeoFilesOnlyWhenMissing() {
        val assets = listOf("ASN.mmdb", "geoip.metadb", "geosite.dat")
        val files = (assets + "config.yaml").map { File(app.filesDir, it) }
        // The three geo files must match the bundled assets byte for byte; the config only has to
        // be non-empty.
        assets.forEachIndexed { i, name -> assertArrayEquals(app.assets.open(name).readBytes(), files[i].readBytes()) }
        val seeded = files.map { it.readBytes() }
        assertTrue(seeded.last().isNotEmpty())
        files.forEach { it.writeText("kept") }
        // onCreate runs again over files that already exist and must leave every "kept" text in
        // place.
        app.onCreate()
        files.forEach { assertEquals("kept", it.readText()) }
        files.forEach { it.delete() }
        // After deletion, a further onCreate writes back exactly the bytes seeded the first time.
        app.onCreate()
        files.forEachIndexed { i, f -> assertArrayEquals(seeded[i], f.readBytes()) }
    }

    @Test
    fun splashAppliesLanguageSavesHostsAndRoutesByToken() {
        // hosts is a comma-separated list; the second entry here cannot be resolved.
        kv.encode("hosts", "${TestApi.server.hostAndPort},unused.invalid")
        kv.encode("language", 3)
        val first = launch()
        assertEquals("登入", first.getString(R.string.login))
        assertEquals(LoginActivity::class.java.name, routeOf(first))
        val loopback = TestApi.server.hostAndPort.replace("localhost", InetAddress.getLoopbackAddress().hostAddress)
        // After the splash, hosts holds the reachable entry plus a copy with localhost replaced by
        // the loopback IP, and the unresolvable entry is gone.
        assertEquals("${TestApi.server.hostAndPort},$loopback", kv.decodeString("hosts"))
        assertTrue(first.isFinishing)

        TestApi.signIn()
        assertEquals(MainActivity::class.java.name, routeOf(launch()))

        kv.remove("access_token")
        // With skipSplash set, the splash opens MainActivity even though no token is stored, and
        // create alone is enough for that.
        MainApplication.skipSplash = true
        val skipped = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        assertEquals(MainActivity::class.java.name, shadowOf(skipped).nextStartedActivity.component?.className)
        assertTrue(skipped.isFinishing)
    }

    @Test
    fun notificationPermissionIsAskedOnceAndRoutingGoesOn() {
        // With the permission denied, the splash requests it and waits for the result before
        // routing.
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS)
        val perms = arrayOf(POST_NOTIFICATIONS)
        val denied = launch()
        assertArrayEquals(perms, shadowOf(denied).lastRequestedPermission.requestedPermissions)
        assertEquals(ACTION_REQUEST_PERMISSIONS, shadowOf(denied).nextStartedActivity.action)
        denied.onRequestPermissionsResult(0, perms, intArrayOf(PERMISSION_DENIED))
        assertEquals(LoginActivity::class.java.name, routeOf(denied))
        // A denial is stored, and the next launch below still routes to login.
        assertTrue(kv.decodeBool("permissions_denied_status"))

        assertEquals(LoginActivity::class.java.name, routeOf(launch()))

        kv.remove("permissions_denied_status")
        val granted = launch()
        assertEquals(ACTION_REQUEST_PERMISSIONS, shadowOf(granted).nextStartedActivity.action)
        granted.onRequestPermissionsResult(0, perms, intArrayOf(PERMISSION_GRANTED))
        assertEquals(LoginActivity::class.java.name, routeOf(granted))
        // A grant does not store the denied flag.
        assertFalse(kv.containsKey("permissions_denied_status"))
    }

    /**
     * Builds MainActivity from the intent the splash started, so the splash's token-based routing
     * runs first.
     */
    private fun openMain() = Robolectric.buildActivity(MainActivity::class.java, nextStarted(launch())).setup().get()

    @Test
    fun expiredTokenIsRefreshedOnceAndAnUnknownOneEndsInLogin() {
        TestApi.signInExpired()
        val main = openMain()
        main.findViewById<View>(R.id.navigation_mine)!!.performClick()
        // Opening the mine tab loads user_info, which requires the expired token to be refreshed.
        waitUntil { kv.containsKey("user_info") }
        assertFalse(main.isFinishing)

        kv.encode("access_token", Token("never-issued", "Bearer", 3600))
        ShadowToast.reset()
        // Main set skipSplash; without it the splash routes by the stored token, starting Main once.
        MainApplication.skipSplash = false
        val expired = openMain()
        expired.findViewById<View>(R.id.navigation_mine)!!.performClick()
        assertEquals(LoginActivity::class.java.name, routeOf(expired))
        assertEquals(app.getString(R.string.login_expired), ShadowToast.getTextOfLatestToast())
        // The failed refresh clears both the token and the cached user.
        assertFalse(kv.containsKey("access_token") || kv.containsKey("user_info"))
    }
}
