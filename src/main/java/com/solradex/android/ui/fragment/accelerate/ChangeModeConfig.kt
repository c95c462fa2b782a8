/*
 * Rewrites the stored proxy config for the chosen mode, then applies the mode to the UI on the
 * main dispatcher. Both known modes strip external-controller and rules, and drop proxies when no
 * node_id is stored. Both then replace proxy-groups with one select group; they differ in group
 * name, mode value and whether rules are refilled. Any other mode name leaves the file alone but
 * still reaches applyModeChange.
 */
package com.solradex.android.ui.fragment.accelerate

import android.util.Base64
import androidx.viewbinding.ViewBindings
import com.google.gson.Gson
import com.solradex.android.MainApplication
import com.solradex.android.util.MMKvUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.yaml.snakeyaml.Yaml

suspend fun AccelerateFragment.changeModeConfig(
    resId: Int,
    modeTypeName: String
    ) {
    if (modeTypeName == "global_mode") {
        val readConfig = ViewBindings.readConfig()
        readConfig?.remove("external-controller")
        if (MMKvUtil.kv.decodeString("node_id", null) ==
            null) {
            readConfig?.remove("proxies")
        }
        readConfig?.remove("rules")
        val jsonPayload =
            "{\"name\":\"GLOBAL\",\"type\":\"select\",\"proxies\":" +
                    "[\"default\"]}"
        // Gson turns the JSON into a map whose proxies entry is a list, so it dumps as a YAML
        // sequence alongside the other keys.
        val proxyGroup: HashMap<*, *> = Gson().fromJson(jsonPayload,
            HashMap::class.java)
        readConfig?.remove("proxy-groups")
        // Wrapped in an array so proxy-groups holds a one-element sequence.
        readConfig?.set("proxy-groups", arrayOf(proxyGroup))
        readConfig?.set("mode", "global")
        val yaml = Yaml()
        if (readConfig != null) ViewBindings.getConfigFile().writeBytes(yaml.dump(readConfig).toByteArray())
    } else if (modeTypeName == "intelligent_mode") {
        val readConfig = ViewBindings.readConfig()
        if (readConfig != null) {
            readConfig.remove("external-controller")
            if (MMKvUtil.kv.decodeString("node_id", null) ==
                null) {
                readConfig.remove("proxies")
            }
            if (readConfig.containsKey("rules")) {
                readConfig.remove("rules")
            }
            val defaultSmartConfig =
                MainApplication.appContext.assets.open("DefaultSmart").use { it.readBytes() }

            // A stored smart_config_data string is used when present. Otherwise the DefaultSmart
            // asset, Base64-decoded as UTF-8, is used. The asset is read and decoded on every call
            // because it is passed as the default argument.
            val smartConfig =
                MMKvUtil.kv.decodeString("smart_config_data",
                    String(Base64.decode(defaultSmartConfig, Base64.NO_WRAP), Charsets.UTF_8))

            val smartYaml =
                Yaml().loadAs(smartConfig, HashMap::class.java)
            // Only the rules key of the smart config is copied; its other keys are ignored.
            readConfig["rules"] = smartYaml["rules"]

            val jsonPayload =
                "{\"name\":\"SMART\",\"type\":\"select\",\"proxies\":" +
                        "[\"default\"]}"
            val proxyGroup: HashMap<*, *> = Gson().fromJson(jsonPayload,
                HashMap::class.java)
            readConfig.remove("proxy-groups")
            readConfig["proxy-groups"] = arrayOf(proxyGroup)
            readConfig["mode"] = "rule"
        }
        // When the config cannot be read, the file is left as it is.
        val yaml = Yaml()
        if (readConfig != null) ViewBindings.getConfigFile().writeBytes(yaml.dump(readConfig).toByteArray())
    }
    // The file work above runs on the caller's dispatcher; applyModeChange touches views, so it is
    // switched to Main.
    withContext(Dispatchers.Main) {
        applyModeChange(resId, modeTypeName)
    }
}
