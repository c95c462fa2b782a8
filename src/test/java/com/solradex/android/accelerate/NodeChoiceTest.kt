/*
 * Tests the node picker opened from the accelerate screen's node name: delay measuring,
 * refreshing, choosing a node and the cache-or-fetch rules behind opening it. Each test opens the
 * picker through openNodes, which waits for a new LineSwitchDialog, and then drives that dialog's
 * rows and refresh button. A chosen node is checked in three places: the stored node_id and
 * node_name, the proxies list of the YAML config file, and the fragment's node name label. State
 * lives in MMKV and the config file, and setUp resets both before each test.
 */
package com.solradex.android.accelerate

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.pt.android.proxy.sync.R
import com.solradex.android.TestApi
import com.solradex.android.bean.Token
import com.solradex.android.nextStarted
import com.solradex.android.ui.fragment.accelerate.AccelerateFragment
import com.solradex.android.ui.fragment.accelerate.LineSwitchDialog
import com.solradex.android.ui.login.LoginActivity
import com.solradex.android.util.MMKvUtil
import com.solradex.android.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.yaml.snakeyaml.Yaml

@RunWith(RobolectricTestRunner::class)
class NodeChoiceTest {
    private val kv get() = MMKvUtil.kv

    @Before
    fun setUp() {
        TestApi.freshStore()
        // Called after freshStore, so every test starts from a newly reset store.
        resourcesFresh()
    }

    /**
     * Taps the node name and returns the next LineSwitchDialog, comparing by identity so that a
     * picker left over from an earlier tap is not taken for the new one.
     */
    private fun AccelerateFragment.openNodes(): LineSwitchDialog {
        val old = ShadowDialog.getLatestDialog()
        click(R.id.node_name)
        waitUntil { ShadowDialog.getLatestDialog().let { it !== old && it is LineSwitchDialog } }
        return ShadowDialog.getLatestDialog() as LineSwitchDialog
    }

    @Test
    fun nodeListMeasuresRefreshesAndWritesChosenNode() {
        TestApi.signIn()
        val fragment = openAccelerate()
        val dialog = fragment.openNodes()
        val rows = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        // The list only counts as measured once the delay job has completed and all three rows are
        // bound, because the delays are read from those rows.
        waitUntil { dialog.testDelayJob?.isCompleted == true && rows.childCount == 3 }
        assertTrue(dialog.nodes[0].delay >= 0)
        // A delay of -1 marks a node that did not answer, and its row shows the timeout text
        // instead of a number.
        assertEquals(-1L, dialog.nodes[2].delay)
        assertEquals(fragment.getString(R.string.timeout),
            rows.getChildAt(2).findViewById<TextView>(R.id.line_delay)!!.text.toString())

        // The list is copied first, so the refresh can be detected by the first element becoming a
        // different object rather than by a change in size, which stays at 3.
        val before = dialog.nodeAdapter.nodeList.toList()
        dialog.findViewById<View>(R.id.layoutRefreshNodes)!!.performClick()
        waitUntil { dialog.nodeAdapter.nodeList.size == 3 && dialog.nodeAdapter.nodeList[0] !== before[0] }
        // The refreshed nodes also reach the view model's nodesLive, so a later opening starts
        // from them.
        assertNotSame(before[0], fragment.accelerateViewModel.nodesLive.get()!![0])

        val trojan = dialog.nodeAdapter.nodeList[1]
        waitUntil { rows.childCount == 3 }
        rows.getChildAt(1).findViewById<View>(R.id.group_item_bg)!!.performClick()
        // Tapping a row does its work asynchronously, so the test waits for both stored keys to
        // match that node's id and name.
        waitUntil { kv.decodeString("node_id") == trojan.id && kv.decodeString("node_name") == trojan.name }
        @Suppress("UNCHECKED_CAST")
        val proxies = Yaml().load<Map<String, Any?>>(ViewBindings.getConfigFile().readText())["proxies"] as List<Map<String, Any?>>
        assertEquals(1, proxies.size)
        assertEquals(mapOf("name" to "default", "type" to "trojan", "server" to trojan.server, "port" to trojan.port,
            "password" to trojan.password), proxies[0].filterKeys { it in setOf("name", "type", "server", "port", "password") })
        assertEquals(trojan.name, fragment.requireView().findViewById<TextView>(R.id.node_name)!!.text.toString())
        // Choosing a node also closes the picker.
        assertFalse(dialog.isShowing)

        // A refresh that lands while the delays are measured; then the vless node's TLS options.
        // Cached nodes open at once, so the refresh lands before the first delay is shown.
        fragment.click(R.id.node_name)
        val again = ShadowDialog.getLatestDialog() as LineSwitchDialog
        val shown = again.nodes[0]
        again.findViewById<View>(R.id.layoutRefreshNodes)!!.performClick()
        // The pause lets the refresh start while the delays are still being measured.
        Thread.sleep(500)
        waitUntil { again.testDelayJob?.isCompleted == true && again.nodes[0] !== shown }
        // The delay job must finish normally, not be cancelled, even though the list was replaced
        // while it ran.
        assertFalse(again.testDelayJob!!.isCancelled)
        val list = again.findViewById<RecyclerView>(R.id.recyclerView)!!
        waitUntil { list.childCount == 3 }
        list.getChildAt(2).findViewById<View>(R.id.group_item_bg)!!.performClick()
        // The third row is the node with id "3"; its config entry must carry the servername and
        // the reality-opts block.
        waitUntil { kv.decodeString("node_id") == "3" }
        @Suppress("UNCHECKED_CAST")
        val vless = (Yaml().load<Map<String, Any?>>(ViewBindings.getConfigFile().readText())["proxies"] as List<Map<String, Any?>>)[0]
        assertEquals("localhost", vless["servername"])
        assertEquals(mapOf("public-key" to "demo-public-key", "short-id" to "0123abcd"), vless["reality-opts"])
    }

    @Test
    fun nodeNameUsesFreshCacheFetchesStaleAndNeedsLogin() {
        // With no token stored, tapping the node name opens LoginActivity and shows the
        // please-login toast.
        val main = openAccelerate()
        main.click(R.id.node_name)
        assertEquals(LoginActivity::class.java.name, nextStarted(main.requireActivity()).component?.className)
        assertEquals(main.getString(R.string.please_login_to_connect), ShadowToast.getTextOfLatestToast())

        TestApi.signIn()
        val fragment = openAccelerate()
        val cached = fragment.openNodes().nodes.take(1)
        // The one-node list is put into nodesLive, so if the picker shows exactly that list on
        // reopening, it was served from cache and not fetched.
        fragment.accelerateViewModel.nodesLive.set(cached)
        assertEquals(cached, fragment.openNodes().nodes)
        // Sets the last sync two hours back, 2 × 3,600,000 ms, which counts as stale, so the next
        // opening fetches all three nodes again.
        kv.encode("node_last_sync_time", System.currentTimeMillis() - 2 * 3_600_000L)
        assertEquals(3, fragment.openNodes().nodes.size)

        // A refused token refresh ends the session.
        kv.encode("node_last_sync_time", 0L)
        kv.encode("access_token", Token("unknown", "Bearer", 3600))
        fragment.click(R.id.node_name)
        assertEquals(LoginActivity::class.java.name, nextStarted(fragment.requireActivity()).component?.className)
        assertFalse(kv.containsKey("access_token"))
    }
}
