package com.solradex.android

import android.content.Intent
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import apistub.ApiStubServer
import com.pt.android.proxy.sync.R
import com.solradex.android.bean.Token
import com.solradex.android.bean.UserInfo
import com.solradex.android.constants.Intents
import com.solradex.android.ui.fragment.accelerate.AccelerateFragment
import com.solradex.android.ui.fragment.mine.MineFragment
import com.solradex.android.ui.login.LoginActivity
import com.solradex.android.util.MMKvUtil
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** MainActivity's tabs, and the Mine tab's account page. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val server get() = TestApi.server
    private lateinit var main: ActivityController<MainActivity>
    private val activity get() = main.get()
    private val cached = UserInfo("Old", "", "old@example.com", "1", "2", "", "3", "4", "5", "https://home.example/")

    @Before fun setUp() = TestApi.freshStore()

    @After fun tearDown() {
        server.tgLinkAsObject = true
        server.tgGroupLink = null
    }

    private fun navHost() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
    private fun current() = navHost().childFragmentManager.primaryNavigationFragment

    private fun openMine(): MineFragment {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        nav().selectedItemId = R.id.navigation_mine
        // No looper turn yet: what shows now comes from the store, not from the network.
        navHost().childFragmentManager.executePendingTransactions()
        return current() as MineFragment
    }

    private fun nav() = activity.findViewById<BottomNavigationView>(R.id.nav_view)!!
    private fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()
    private fun click(id: Int) = activity.findViewById<android.view.View>(id)!!.performClick()
    private fun nextView(): Intent = nextStarted(activity).also { assertEquals(Intent.ACTION_VIEW, it.action) }

    @Test
    fun tabsSwitchBackHidesAndTitlesFollowLanguage() {
        TestApi.signIn()
        // An unchosen language keeps following the system.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(0, MMKvUtil.kv.decodeInt("language"))
        MMKvUtil.kv.encode("language", 1)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(current() is AccelerateFragment)
        val menu = nav().menu
        assertEquals("Accelerate", menu.findItem(R.id.navigation_accelerate).title)
        assertEquals("Me", menu.findItem(R.id.navigation_mine).title)
        MMKvUtil.kv.encode("language", 3)
        main.pause().resume()
        assertEquals("加速", menu.findItem(R.id.navigation_accelerate).title)
        assertEquals("我的", menu.findItem(R.id.navigation_mine).title)
        nav().selectedItemId = R.id.navigation_mine
        shadowOf(activity.mainLooper).idle()
        assertTrue(current() is MineFragment)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun mineShowsCachedUserThenRefreshesAndLogsOut() {
        TestApi.signIn()
        MMKvUtil.kv.encode("user_info", cached)
        openMine()
        val account = activity.getString(R.string.account_name)
        assertEquals(account + "old@example.com", text(R.id.user_id))
        assertEquals(activity.getString(R.string.version_name) + "1.0.0", text(R.id.iv_version))
        waitUntil { text(R.id.user_id) == account + ApiStubServer.DEMO_EMAIL }
        assertEquals(ApiStubServer.DEMO_EMAIL, MMKvUtil.kv.decodeParcelable("user_info", UserInfo::class.java)?.email)

        click(R.id.login_out)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<android.view.View>(R.id.btn_cancel)!!.performClick()
        assertFalse(dialog.isShowing)
        click(R.id.login_out)
        MainApplication.skipSplash = true
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.confirm)!!.performClick()
        val sent = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals(Intents.ACTION_PROXY_STOP_CHANGED, sent.action)
        assertEquals(activity.packageName, sent.`package`)
        assertFalse(MMKvUtil.kv.containsKey("access_token"))
        assertFalse(MainApplication.skipSplash)
        assertEquals(LoginActivity::class.java.name, nextStarted(activity).component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutTokenOnlyPrefixesAndLinkError() {
        openMine()
        assertEquals(activity.getString(R.string.account_name), text(R.id.user_id))
        assertEquals(activity.getString(R.string.nick_name), text(R.id.nick_name))
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.get_tg_group_link_error) }
    }

    @Test
    fun officialWebsiteAndContactUsOpenTheirLinks() {
        TestApi.signIn()
        server.tgLinkAsObject = false
        server.tgGroupLink = "https://t.example/plain"
        openMine()
        waitUntil { MMKvUtil.kv.containsKey("user_info") }
        click(R.id.company_official)
        assertEquals(server.baseUrl + "/home", nextView().dataString)
        click(R.id.contact_us)
        assertEquals("https://t.example/plain", nextView().dataString)

        server.tgLinkAsObject = true
        server.tgGroupLink = "https://t.example/object"
        openMine()
        click(R.id.contact_us)
        assertEquals("https://t.example/object", nextView().dataString)
    }

    @Test
    fun blankLinkGivesErrorAndRefusedRefreshOpensLogin() {
        TestApi.signIn()
        server.tgGroupLink = ""
        openMine()
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.get_tg_group_link_error) }
        waitUntil { MMKvUtil.kv.containsKey("user_info") }
        // A blank link is asked for again, not opened; a user without a home URL opens nothing.
        ShadowToast.reset()
        click(R.id.contact_us)
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.get_tg_group_link_error) }
        MMKvUtil.kv.encode("user_info", Gson().fromJson("{\"email\":\"a@example.com\"}", UserInfo::class.java))
        click(R.id.company_official)
        assertNull(shadowOf(activity).nextStartedActivity)
        // The user page is loaded; a later link fetch meets a token the server no longer knows.
        MMKvUtil.kv.encode("access_token", Token("unknown", "Bearer", 60))
        main.pause().stop().start().resume()
        assertEquals(LoginActivity::class.java.name, nextStarted(activity).component?.className)
        assertFalse(MMKvUtil.kv.containsKey("access_token"))
    }
}
