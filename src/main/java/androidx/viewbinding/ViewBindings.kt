package androidx.viewbinding

import com.solradex.android.MainApplication
import java.io.File
import org.yaml.snakeyaml.Yaml

/**
 * The app's file helpers for the proxy config and the geo data files in filesDir.
 */
object ViewBindings {
    fun getConfigFile(): File = File(MainApplication.appContext.filesDir, "config.yaml")

    fun getGeoIpMMDBFile(): File = File(MainApplication.appContext.filesDir, "geoip.metadb")

    fun getGeoAsnMMDBFile(): File = File(MainApplication.appContext.filesDir, "ASN.mmdb")

    /**
     * The config file as a mutable map; null when the file is missing, unreadable or not a map.
     */
    fun readConfig(): MutableMap<String, Any?>? {
        val file = getConfigFile()
        if (!file.exists()) return null
        return try {
            @Suppress("UNCHECKED_CAST")
            Yaml().load<Any?>(file.readText()) as? MutableMap<String, Any?>
        } catch (e: Exception) {
            null
        }
    }
}
