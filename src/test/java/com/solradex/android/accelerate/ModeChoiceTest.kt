package com.solradex.android.accelerate

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.pt.android.proxy.sync.R
import com.solradex.android.TestApi
import com.solradex.android.bean.ConnectState
import com.solradex.android.constants.Intents
import com.solradex.android.ui.fragment.accelerate.AccelerateFragment
import com.solradex.android.util.MMKvUtil
import com.solradex.android.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.yaml.snakeyaml.Yaml

@RunWith(RobolectricTestRunner::class)
class ModeChoiceTest {
    private val kv get() = MMKvUtil.kv
    /**
     * The expected proxy-groups: one select group named after the mode, whose only member is the
     * proxy named default.
     */
    private val group = { name: String -> listOf(mapOf("name" to name, "type" to "select", "proxies" to listOf("default"))) }

    @Before
    fun setUp() {
        TestApi.freshStore()
        TestApi.signIn()
        // No sync runs, so the stored smart config stays as the test puts it.
        resourcesFresh()
    }

    private fun config() = Yaml().load<Map<String, Any?>>(ViewBindings.getConfigFile().readText())

    /** Opens the mode sheet and picks [choice] once the check marks match [current]. */
    private fun AccelerateFragment.choose(current: String, choice: Int, mode: String) {
        click(R.id.node_mode)
        val sheet = bottomSheetDialog!!
        // The sheet shows through the looper, so its check marks are read only after it appears.
        waitUntil { sheet.isShowing }
        // The check mark of the current mode is visible and the other one is hidden.
        assertEquals(listOf(current == "intelligent_mode", current == "global_mode"),
            listOf(R.id.ivintelligent, R.id.ivGlobal).map { sheet.findViewById<View>(it)!!.visibility == View.VISIBLE })
        sheet.findViewById<View>(choice)!!.performClick()
        // mode_type is written asynchronously. Once it is written, the sheet must already be
        // closed.
        waitUntil { kv.decodeString("mode_type") == mode }
        assertFalse(sheet.isShowing)
    }

    private fun AccelerateFragment.label() = requireView().findViewById<TextView>(R.id.node_mode)!!.text.toString()

    @Test
    fun modeSheetRewritesConfigForIntelligentAndGlobal() {
        // Stored smart rules, which intelligent mode copies into the config unchanged.
        kv.encode("smart_config_data", "rules:\n- DOMAIN-SUFFIX,example.com,SMART\n- MATCH,DIRECT\n")
        val fragment = openAccelerate()
        // A fresh store starts in global mode, so the sheet first marks global.
        fragment.choose("global_mode", R.id.intelligent_mode_bg, "intelligent_mode")
        val smart = config()
        assertEquals(listOf("DOMAIN-SUFFIX,example.com,SMART", "MATCH,DIRECT"), smart["rules"])
        assertEquals(group("SMART"), smart["proxy-groups"])
        assertEquals("rule", smart["mode"])
        assertEquals(fragment.getString(R.string.intelligent_mode), fragment.label())

        fragment.choose("intelligent_mode", R.id.global_bg, "global_mode")
        val global = config()
        // Global mode drops the rules key entirely. It does not leave an empty list.
        assertFalse(global.containsKey("rules"))
        assertEquals(group("GLOBAL"), global["proxy-groups"])
        assertEquals("global", global["mode"])
        assertEquals(fragment.getString(R.string.global_schema), fragment.label())
    }

    @Test
    fun intelligentWithoutStoredRulesUsesDefaultAndRunningVpnReloads() {
        val fragment = openAccelerate()
        // Marks the VPN as connected, so a mode change must also broadcast a config reload.
        fragment.accelerateViewModel.connectState.value = ConnectState.Connected
        fragment.choose("global_mode", R.id.intelligent_mode_bg, "intelligent_mode")
        // No smart_config_data is stored, yet the rules are not empty, so a default set is used.
        assertTrue((config()["rules"] as List<*>).isNotEmpty())
        assertTrue(Intents.ACTION_PROXY_CONFIG_CHANGED in broadcasts())

        fragment.click(R.id.node_mode)
        // The sheet is already open here, and changing modeType must update its marks.
        fragment.accelerateViewModel.modeType.set(StringBuilder("global").append("_mode").toString())
        // A single looper pass delivers the change.
        waitUntil { true }
        assertEquals(View.VISIBLE, fragment.bottomSheetDialog!!.findViewById<View>(R.id.ivGlobal)!!.visibility)
    }
}
