package com.solradex.android.accelerate

import android.view.View
import com.pt.android.proxy.sync.R
import com.solradex.android.MainActivity
import com.solradex.android.util.MMKvUtil
import com.solradex.android.ui.fragment.accelerate.AccelerateFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Opens MainActivity and returns its start tab, the Accelerate screen. */
fun openAccelerate(): AccelerateFragment {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
    // The nav host's first child is its start destination. This cast fails if the start tab
    // changes.
    return host.childFragmentManager.fragments.first() as AccelerateFragment
}

/**
 * Throws if the id is not in this fragment's view.
 */
fun AccelerateFragment.click(id: Int) = requireView().findViewById<View>(id)!!.performClick()

/** Actions of the broadcasts the app has sent so far. */
fun broadcasts() = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.map { it.action }

/** Marks the four synced resources as just synced, so opening Accelerate fetches none of them. */
fun resourcesFresh() = listOf("smart_config", "geo_ip_mmdb", "geo_asn_mmdb", "geo_site")
    .forEach { MMKvUtil.kv.encode("${it}_last_sync_time", System.currentTimeMillis()) }
