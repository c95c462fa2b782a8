package com.solradex.android.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.ParcelFileDescriptor
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import com.pt.android.proxy.sync.R
import com.solradex.android.constants.Components
import com.solradex.android.constants.Intents
import com.solradex.android.constants.Permissions
import com.solradex.android.util.MMKvUtil
import proxycore.ProxyCore
import proxycore.TunDevice

/**
 * The VPN service: a foreground service that opens the tunnel and runs the proxy core on
 * config.yaml and the geo data in filesDir while it lives.
 */
class TunService : VpnService() {
    private var tun: ParcelFileDescriptor? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intents.ACTION_PROXY_STOP_CHANGED -> stopSelf()
                Intents.ACTION_PROXY_CONFIG_CHANGED -> ProxyCore.reload(ViewBindings.getConfigFile())
                Intents.ACTION_GEO_IP_CHANGED, Intents.ACTION_GEO_ASN_CHANGED -> ProxyCore.reloadGeoData(filesDir)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter().apply {
            addAction(Intents.ACTION_PROXY_STOP_CHANGED)
            addAction(Intents.ACTION_PROXY_CONFIG_CHANGED)
            addAction(Intents.ACTION_GEO_IP_CHANGED)
            addAction(Intents.ACTION_GEO_ASN_CHANGED)
        }
        // Only senders holding the app's own permission (sendBroadcastSelf) reach it.
        ContextCompat.registerReceiver(
            this, receiver, filter, Permissions.RECEIVE_SELF_BROADCASTS, null,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFICATION_ID, notification())
        if (tun == null) {
            tun = establishTunnel()
            ProxyCore.start(ViewBindings.getConfigFile(), filesDir, tun!!)
        }
        MMKvUtil.kv.encode("vpn_service_status", true)
        return START_STICKY
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        ProxyCore.stop()
        tun?.close()
        tun = null
        MMKvUtil.kv.encode("vpn_service_status", false)
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    /**
     * All IPv4 traffic goes into the tunnel; a host whose VpnService.Builder gives no descriptor
     * gets one from the tunnel device.
     */
    private fun establishTunnel(): ParcelFileDescriptor = try {
        Builder()
            .setSession(getString(R.string.app_name))
            .setMtu(TUN_MTU)
            .addAddress(TUN_ADDRESS, 30)
            .addRoute("0.0.0.0", 0)
            .addDisallowedApplication(packageName)
            .establish()
    } catch (e: Throwable) {
        null
    } ?: TunDevice.open(cacheDir)

    private fun notification(): Notification {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        )
        val open = PendingIntent.getActivity(
            this, 0, Intent().setComponent(Components.MAIN_ACTIVITY), PendingIntent.FLAG_IMMUTABLE
        )
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.success_connected))
            .setContentIntent(open)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val NOTIFICATION_ID = 1
        private const val CHANNEL_ID = "vpn"
        private const val TUN_MTU = 9000
        private const val TUN_ADDRESS = "172.19.0.1"
    }
}
