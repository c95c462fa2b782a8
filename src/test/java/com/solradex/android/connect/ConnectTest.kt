/*
 * Tests the connect button on the main screen and the screen's connection status and timer. setUp
 * signs in, stores node 1 as the chosen node, builds MainActivity and writes a config file with
 * one vmess proxy. The first test goes through the VPN consent result, starts TunService by hand
 * with the intent the app sent, and reads the running core's mode and proxy server. The other
 * tests either set the view model's connectState directly or remove stored keys, then read the
 * button label and timer texts.
 */
package com.solradex.android.connect

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.pt.android.proxy.sync.R
import com.solradex.android.MainActivity
import com.solradex.android.TestApi
import com.solradex.android.bean.ConnectState
import com.solradex.android.service.TunService
import com.solradex.android.ui.fragment.accelerate.AccelerateFragment
import com.solradex.android.ui.login.LoginActivity
import com.solradex.android.util.MMKvUtil
import com.solradex.android.waitUntil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import proxycore.ProxyCore

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    private lateinit var activity: MainActivity
    private lateinit var fragment: AccelerateFragment

    @Before
    fun setUp() {
        TestApi.freshStore()
        TestApi.signIn()
        // Without node_id and node_name, a tap on the start button stops at the choose-a-route
        // toast (see connectNeedsASignInAndANode).
        MMKvUtil.kv.encode("node_id", "1")
        MMKvUtil.kv.encode("node_name", "Node 1")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
            .childFragmentManager.fragments.first() as AccelerateFragment
        // Written after the activity is set up, so this file is the config the service hands to
        // the core. Its mode, rule, and server, localhost, are the values checked once connected.
        ViewBindings.getConfigFile().writeText("mode: rule\nproxies:\n  - {name: default, type: vmess, server: localhost, port: 1}\n")
    }

    private fun text(id: Int) = activity.requireViewById<TextView>(id).text.toString()

    @Test
    fun connectRunsTheTunnelAndTappingAgainStopsIt() {
        activity.requireViewById<View>(R.id.ic_btn_start).performClick()
        // The first tap asks for VPN consent through an activity result; TunService only starts
        // after RESULT_OK is delivered.
        val consent = shadowOf(activity).nextStartedActivityForResult
        assertNotNull(consent)
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(TunService::class.java.name, started.component?.className)
        // Robolectric does not run services on its own, so the test builds TunService from the
        // intent the app started and delivers one start command.
        val service = Robolectric.buildService(TunService::class.java, started).create().startCommand(0, 1)
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        assertEquals("rule", ProxyCore.running?.mode)
        assertEquals("localhost", ProxyCore.running?.proxy?.get("server"))
        assertTrue(MMKvUtil.kv.decodeBool("vpn_service_status"))
        waitUntil { text(R.id.text_start_hit) == activity.getString(R.string.connecting) }

        // A mode change while connecting makes the core reload the rewritten config.
        fragment.changeMode(R.string.global_schema, "global_mode")
        waitUntil { ProxyCore.running?.mode == "global" }

        activity.requireViewById<View>(R.id.ic_btn_start).performClick()
        // The second tap makes the service stop itself; destroy then runs the teardown that clears
        // the core and the stored status.
        waitUntil { shadowOf(service.get()).isStoppedBySelf }
        service.destroy()
        assertFalse(MMKvUtil.kv.decodeBool("vpn_service_status"))
        assertEquals(null, ProxyCore.running)
        assertEquals(activity.getString(R.string.not_connected), text(R.id.text_start_hit))
        assertEquals("00:00:00", text(R.id.text_link_time))
    }

    @Test
    fun connectStatesSetTheButtonAndTheTimer() {
        val state = fragment.accelerateViewModel.connectState
        state.value = ConnectState.Connected
        // After two seconds of looper time, the timer shows between 1 and 59 seconds, which the
        // regex accepts, e.g. "00:00:02".
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(activity.getString(R.string.success_connected), text(R.id.text_start_hit))
        assertTrue(text(R.id.text_link_time).matches(Regex("00:00:0[1-9]|00:00:[1-5][0-9]")))

        state.value = ConnectState.Failed
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.connect_failed), text(R.id.text_start_hit))
        assertEquals("00:00:00", text(R.id.text_link_time))
        // The timer stays at zero after Failed, so the stopped counter cannot tick again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("00:00:00", text(R.id.text_link_time))
    }

    @Test
    fun connectNeedsASignInAndANode() {
        // Signed in but with no node chosen: a tap shows the route toast and requests no VPN
        // consent.
        MMKvUtil.kv.remove("node_id")
        activity.requireViewById<View>(R.id.ic_btn_start).performClick()
        assertEquals(activity.getString(R.string.hit_selected_route), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)

        // Now node_id and the token are both missing, and login opens, so the sign-in check comes
        // before the node check.
        MMKvUtil.kv.remove("access_token")
        activity.requireViewById<View>(R.id.ic_btn_start).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // The please-login toast appears only once the main looper runs.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.please_login_to_connect), ShadowToast.getTextOfLatestToast())
    }
}
