/*
 * Prepares process-wide state when the app process starts and keeps the UI language applied.
 * attachBaseContext and onConfigurationChanged both reapply MultiLanguageUtil's configuration, so
 * the language survives startup and later system configuration changes. onCreate publishes this
 * instance to Global, initializes MMKV, and records the application context. It then seeds files
 * in filesDir: a default config file and three data files copied from the APK assets. Each seed
 * step runs only when its target file is missing, so files already on disk are never overwritten.
 */
package com.solradex.android

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.util.Base64
import androidx.viewbinding.ViewBindings
import com.tencent.mmkv.MMKV
import com.solradex.android.util.MultiLanguageUtil
import com.solradex.proxy.Global
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.cancel

class MainApplication : Application() {
    companion object {
        /**
         * Set in onCreate, so reading it before onCreate runs throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
        /**
         * Exposed as a plain static field for Java callers; nothing in this class reads or changes
         * it.
         */
        @JvmField
        var skipSplash = false
    }
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs right after the base context is attached, before onCreate, so the language
        // configuration is in place for the earliest resource lookups.
        MultiLanguageUtil.setConfiguration(applicationContext)
    }
    protected fun finalize() {
        // Uses the kotlinx.coroutines cancel extension on Global; this runs only if the runtime
        // ever finalizes the Application object.
        Global.cancel()
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A configuration change, such as a new system locale, can replace the active locale, so
        // the app's chosen configuration is applied again here.
        MultiLanguageUtil.setConfiguration(applicationContext)
    }

    override fun onCreate() {
        super.onCreate()
        // Published first so that later steps, and any code they reach through Global, can already
        // find the application instance.
        Global.application_ = this
        // MMKV must be initialized before any MMKV instance is opened anywhere in the process.
        MMKV.initialize(this)
        appContext = applicationContext
        // Makes sure the directory exists before the config and asset files below are written into
        // it.
        filesDir.mkdirs()
        val configFile = ViewBindings.getConfigFile()
        // The default is written only when the file is absent, so a config the user has changed or
        // replaced is kept across restarts.
        if (!configFile.exists()) {
            // The default config is embedded as a Base64 literal and written as the raw decoded
            // bytes; NO_WRAP matches the literal, which is a single line with no line breaks.
            configFile.writeBytes(
                Base64.decode(
                    """bWl4ZWQtcG9ydDogNzg5MAphbGxvdy1sYW46IGZhbHNlCm1vZGU6IGdsb2JhbApsb2ctbGV2ZWw6IHNpbGVudApzZWNyZXQ6ICcnCnByb3hpZXM6CiAgLQogICAgbmFtZTogJ2RlZmF1bHQnCiAgICB0eXBlOiB2bWVzcwogICAgc2VydmVyOiBpcAogICAgcG9ydDogNDQzCiAgICB1dWlkOiAyYzcyZWQ0MS05MzZiLWJhZjItMzIzYy1lZDg0NTg0ZGEzNTQKICAgIGFsdGVySWQ6IDAKICAgIGNpcGhlcjogYXV0bwogICAgdWRwOiB0cnVlCnByb3h5LWdyb3VwczoKICAtCiAgICBuYW1lOiBHTE9CQUwKICAgIHR5cGU6IHNlbGVjdAogICAgcHJveGllczoKICAgICAgLSAnZGVmYXVsdCcKcnVsZXM6CiAgLSBJUC1DSURSLDEuMC4wLjAvOCxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwyLjAuMC4wLzcsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsNC4wLjAuMC82LERJUkVDVCxuby1yZXNvbHZlCiAgLSBJUC1DSURSLDguMC4wLjAvNyxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxMS4wLjAuMC84LERJUkVDVCxuby1yZXNvbHZlCiAgLSBJUC1DSURSLDEyLjAuMC4wLzYsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMTYuMC4wLjAvNCxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwzMi4wLjAuMC8zLERJUkVDVCxuby1yZXNvbHZlCiAgLSBJUC1DSURSLDY0LjAuMC4wLzMsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsOTYuMC4wLjAvNCxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxMTIuMC4wLjAvNSxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxMjAuMC4wLjAvNixESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxMjQuMC4wLjAvNyxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxMjYuMC4wLjAvOCxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxMjguMC4wLjAvMyxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxNjAuMC4wLjAvNSxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxNjguMC4wLjAvOCxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxNjkuMC4wLjAvOSxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxNjkuMTI4LjAuMC8xMCxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxNjkuMTkyLjAuMC8xMSxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxNjkuMjI0LjAuMC8xMixESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxNjkuMjQwLjAuMC8xMyxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxNjkuMjQ4LjAuMC8xNCxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxNjkuMjUyLjAuMC8xNSxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxNjkuMjU1LjAuMC8xNixESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxNzAuMC4wLjAvNyxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxNzIuMC4wLjAvMTIsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMTcyLjMyLjAuMC8xMSxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwxNzIuNjQuMC4wLzEwLERJUkVDVCxuby1yZXNvbHZlCiAgLSBJUC1DSURSLDE3Mi4xMjguMC4wLzksRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMTczLjAuMC4wLzgsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMTc0LjAuMC4wLzcsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMTc2LjAuMC4wLzQsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMTkyLjAuMC4wLzksRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMTkyLjEyOC4wLjAvMTEsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMTkyLjE2MC4wLjAvMTMsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMTkyLjE2OS4wLjAvMTYsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMTkyLjE3MC4wLjAvMTUsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMTkyLjE3Mi4wLjAvMTQsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMTkyLjE3Ni4wLjAvMTIsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMTkyLjE5Mi4wLjAvMTAsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMTkzLjAuMC4wLzgsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMTk0LjAuMC4wLzcsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMTk2LjAuMC4wLzYsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjAwLjAuMC4wLzUsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjA4LjAuMC4wLzQsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjQwLjAuMC4wLzUsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjQ4LjAuMC4wLzYsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjUyLjAuMC4wLzcsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjU0LjAuMC4wLzgsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjU1LjAuMC4wLzksRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjU1LjEyOC4wLjAvMTAsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjU1LjE5Mi4wLjAvMTEsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjU1LjIyNC4wLjAvMTIsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjU1LjI0MC4wLjAvMTMsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjU1LjI0OC4wLjAvMTQsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjU1LjI1Mi4wLjAvMTUsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjU1LjI1NC4wLjAvMTYsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjU1LjI1NS4wLjAvMTcsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjU1LjI1NS4xMjguMC8xOCxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwyNTUuMjU1LjE5Mi4wLzE5LERJUkVDVCxuby1yZXNvbHZlCiAgLSBJUC1DSURSLDI1NS4yNTUuMjI0LjAvMjAsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjU1LjI1NS4yNDAuMC8yMSxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwyNTUuMjU1LjI0OC4wLzIyLERJUkVDVCxuby1yZXNvbHZlCiAgLSBJUC1DSURSLDI1NS4yNTUuMjUyLjAvMjMsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjU1LjI1NS4yNTQuMC8yNCxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwyNTUuMjU1LjI1NS4wLzI1LERJUkVDVCxuby1yZXNvbHZlCiAgLSBJUC1DSURSLDI1NS4yNTUuMjU1LjEyOC8yNixESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwyNTUuMjU1LjI1NS4xOTIvMjcsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjU1LjI1NS4yNTUuMjI0LzI4LERJUkVDVCxuby1yZXNvbHZlCiAgLSBJUC1DSURSLDI1NS4yNTUuMjU1LjI0MC8yOSxESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiwyNTUuMjU1LjI1NS4yNDgvMzAsRElSRUNULG5vLXJlc29sdmUKICAtIElQLUNJRFIsMjU1LjI1NS4yNTUuMjUyLzMxLERJUkVDVCxuby1yZXNvbHZlCiAgLSBJUC1DSURSLDI1NS4yNTUuMjU1LjI1NC8zMixESVJFQ1Qsbm8tcmVzb2x2ZQogIC0gSVAtQ0lEUiw6Oi8xLERJUkVDVCxuby1yZXNvbHZlCiAgLSBJUC1DSURSLDgwMDA6Oi8yLERJUkVDVCxuby1yZXNvbHZlCiAgLSBJUC1DSURSLGMwMDA6Oi8zLERJUkVDVCxuby1yZXNvbHZlCiAgLSBJUC1DSURSLGUwMDA6Oi80LERJUkVDVCxuby1yZXNvbHZlCiAgLSBJUC1DSURSLGYwMDA6Oi81LERJUkVDVCxuby1yZXNvbHZlCiAgLSBJUC1DSURSLGY4MDA6Oi82LERJUkVDVCxuby1yZXNvbHZlCiAgLSBJUC1DSURSLGZlMDA6Oi85LERJUkVDVCxuby1yZXNvbHZlCiAgLSBJUC1DSURSLGZlYzA6Oi8xMCxESVJFQ1Qsbm8tcmVzb2x2ZQ==""".trimIndent(), Base64.NO_WRAP
                )
            )
        }
        // The three blocks below follow the same pattern: the asset with the same name is streamed
        // into filesDir, and an existing copy is kept as is, even if the APK ships a newer asset.
        var assetFile = File(filesDir, "ASN.mmdb")
        if (!assetFile.exists()) {
            // Both streams are closed by use, even when the copy throws.
            FileOutputStream(assetFile).use { output ->
                assets.open("ASN.mmdb").use { it.copyTo(output) }
            }
        }
        // The same var is reused for the next target file.
        assetFile = File(filesDir, "geoip.metadb")
        if (!assetFile.exists()) {
            FileOutputStream(assetFile).use { output ->
                assets.open("geoip.metadb").use { it.copyTo(output) }
            }
        }
        // Last seeded file; the first app start pays the full copy cost, and later starts skip all
        // three copies.
        assetFile = File(filesDir, "geosite.dat")
        if (!assetFile.exists()) {
            FileOutputStream(assetFile).use { output ->
                assets.open("geosite.dat").use { it.copyTo(output) }
            }
        }
    }
}
