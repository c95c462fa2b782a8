/*
 * Stand-in for the proxy core engine that the VPN service runs (the real one is a native engine
 * this machine lacks). It reads the YAML config the app writes (mode, the proxy "default"), keeps
 * the tunnel descriptor it was handed and reports what it would run; it routes nothing.
 */
package proxycore

import android.os.ParcelFileDescriptor
import android.util.Log
import java.io.File
import org.yaml.snakeyaml.Yaml

object ProxyCore {
    /** What the core runs: the config's mode and its "default" proxy, or null when stopped. */
    data class Running(val mode: String?, val proxy: Map<*, *>?, val tunFd: Int, val homeDir: File)

    @Volatile
    var running: Running? = null
        private set

    /** One line per start, reload and stop, newest last. */
    val reports: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun start(config: File, homeDir: File, tun: ParcelFileDescriptor) {
        running = read(config, tun.fd, homeDir)
        report("started", running!!)
    }

    fun reload(config: File) {
        val current = running ?: return
        running = read(config, current.tunFd, current.homeDir)
        report("reloaded", running!!)
    }

    fun reloadGeoData(homeDir: File) {
        val current = running ?: return
        val files = listOf("geoip.metadb", "ASN.mmdb", "geosite.dat").filter { File(homeDir, it).exists() }
        reports += "geo data reloaded: $files"
        Log.i("ProxyCore", reports.last())
        running = current.copy(homeDir = homeDir)
    }

    fun stop() {
        if (running == null) return
        running = null
        reports += "stopped"
        Log.i("ProxyCore", "stopped")
    }

    private fun read(config: File, tunFd: Int, homeDir: File): Running {
        val yaml = Yaml().load<Any?>(config.readText()) as? Map<*, *>
        val proxies = yaml?.get("proxies") as? List<*>
        val proxy = proxies?.firstOrNull { (it as? Map<*, *>)?.get("name") == "default" } as? Map<*, *>
        return Running(yaml?.get("mode") as? String, proxy, tunFd, homeDir)
    }

    private fun report(what: String, state: Running) {
        reports += "$what: mode=${state.mode} proxy=${state.proxy?.get("type")}://" +
            "${state.proxy?.get("server")}:${state.proxy?.get("port")} tun fd=${state.tunFd}"
        Log.i("ProxyCore", reports.last())
    }
}
