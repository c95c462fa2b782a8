package com.solradex.android

import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.appcompat.widget.WithHint
import androidx.core.math.MathUtils.clamp
import androidx.core.math.MathUtils.toCanonicalHost
import com.solradex.android.compat.ServiceStarter
import com.solradex.android.compat.onCreateInputConnection
import com.solradex.android.compat.sendBroadcastSelf
import com.solradex.android.constants.Components
import com.solradex.android.service.TunService
import com.solradex.android.ui.splash.SplashActivity
import com.solradex.android.util.cancelAndJoinBlocking
import com.solradex.android.util.ticker
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** A platform handler (listed in META-INF/services) that rethrows while [armed]. */
class RethrowingHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (armed) throw exception
    }
    companion object { @Volatile var armed = false }
}

/** The app's small public helpers. */
@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun canonicalHosts() {
        mapOf(
            "[2001:DB8:0:0:0:0:0:1]" to "2001:db8::1", "0:0:0:0:0:0:0:1" to "::1", "1:0:0:0:0:0:0:0" to "1::",
            "1:0:0:2:0:0:0:3" to "1:0:0:2::3", "1:0:0:2:0:0:3:4" to "1::2:0:0:3:4", "1:0:2:3:4:5:6:7" to "1:0:2:3:4:5:6:7",
            "::ffff:1.2.3.4" to "1.2.3.4", "BÜcher.Example" to "xn--bcher-kva.example", "a.b." to "a.b.",
            "[::1" to null, "1::2::3" to null, "a b.com" to null, "a..b" to null, ".a" to null, "" to null,
            "x".repeat(64) + ".com" to null,
        ).forEach { (input, host) -> assertEquals(input, host, input.toCanonicalHost()) }
    }

    @Test
    fun clampsIntIntoRange() {
        assertEquals(listOf(1, 5, 9), listOf(-3, 5, 12).map { clamp(it, 1, 9) })
    }

    @Test
    fun uncaughtCoroutineExceptionReachesThreadHandler() {
        val thread = Thread.currentThread()
        val old = thread.uncaughtExceptionHandler
        val seen = mutableListOf<Throwable>()
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> seen += e }
        try {
            val boom = IllegalStateException("boom")
            androidx.lifecycle.runtime.`R$id`.handleUncaughtCoroutineException(EmptyCoroutineContext, boom)
            assertEquals(listOf<Throwable>(boom), seen)
            seen.clear()
            RethrowingHandler.armed = true
            androidx.lifecycle.runtime.`R$id`.handleUncaughtCoroutineException(EmptyCoroutineContext, boom)
            // Reported by the rethrowing handler's catch and once more at the end.
            assertEquals(listOf<Throwable>(boom, boom), seen)
        } finally {
            RethrowingHandler.armed = false
            thread.uncaughtExceptionHandler = old
        }
    }

    @Test
    fun tickerSendsAtItsPeriodUntilScopeIsCancelled() = runBlocking {
        val scope = CoroutineScope(Dispatchers.Default)
        val channel = Channel<Long>()
        scope.ticker(channel, 100)
        val first = withTimeout(5000) { channel.receive() }
        val second = withTimeout(5000) { channel.receive() }
        assertTrue(second - first >= 95)
        cancelAndJoinBlocking(scope)
        assertTrue(scope.coroutineContext.job.children.none())
        assertTrue(channel.tryReceive().isFailure)
    }

    @Test
    fun componentsServiceStarterAndBroadcastSelf() {
        assertEquals(ComponentName(app.packageName, SplashActivity::class.java.name), Components.MAIN_ACTIVITY)
        val start = Intent(app, TunService::class.java)
        ServiceStarter.startForegroundService(app, start)
        assertEquals(start, shadowOf(app).nextStartedService)
        var sent: Pair<Intent, String?>? = null
        object : ContextWrapper(app) {
            override fun sendBroadcast(intent: Intent, permission: String?) { sent = intent to permission }
        }.sendBroadcastSelf(Intent("ping"))
        assertEquals(app.packageName, sent!!.first.`package`)
        assertEquals("com.pt.android.proxy.sync.permission.RECEIVE_BROADCASTS", sent!!.second)
    }

    private class Hinted(context: Context, private val text: String) : FrameLayout(context), WithHint {
        override fun getHint() = text
    }

    @Test
    fun inputConnectionTakesNearestAncestorHint() {
        val view = View(app)
        Hinted(app, "outer").addView(Hinted(app, "near").apply { addView(FrameLayout(app).apply { addView(view) }) })
        val connection = BaseInputConnection(view, false)
        fun hintFor(own: String?, conn: BaseInputConnection?) =
            EditorInfo().apply { hintText = own; view.onCreateInputConnection(this, conn) }.hintText?.toString()
        assertEquals("near", hintFor(null, connection))
        assertEquals("own", hintFor("own", connection))
        assertNull(hintFor(null, null))
    }
}
