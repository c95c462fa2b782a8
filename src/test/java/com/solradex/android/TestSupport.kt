package com.solradex.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import apistub.ApiStubServer
import com.solradex.android.repository.TokenRepository
import com.solradex.android.util.MMKvUtil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** The API stand-in, one per test JVM, trusted by the app's HTTPS clients. */
object TestApi {
    /**
     * Started on first use and kept for the whole JVM, so tests that never call the server never
     * start it.
     */
    val server: ApiStubServer by lazy { ApiStubServer().also { it.start(); it.trustInThisJvm() } }

    /** A clean store that points the app at the stand-in, as a fresh install would have it. */
    fun freshStore() {
        MMKvUtil.kv.clearAll()
        // A test that opens Main leaves this true, and a leftover true would skip the splash
        // routing.
        MainApplication.skipSplash = false
        MMKvUtil.kv.encode("hosts", server.hostAndPort)
    }

    /** Signs the demo user in through the app's TokenRepository, which stores the token. */
    fun signIn() = runBlocking {
        TokenRepository(MMKvUtil.kv).login(false, ApiStubServer.DEMO_EMAIL, ApiStubServer.DEMO_PASSWORD, "").first()
    }

    /** Signs in with a token that has already expired, so the next call meets a 401. */
    fun signInExpired() {
        // A one-millisecond lifetime makes the issued token stale almost at once. The finally
        // block restores the hour even if sign-in throws.
        server.tokenLifetimeMillis = 1
        try {
            signIn()
        } finally {
            server.tokenLifetimeMillis = 3_600_000
        }
        // Lets the one millisecond pass before the caller's first request.
        Thread.sleep(10)
    }
}

/** Runs the main looper until [done] holds, letting background work finish; fails after [millis]. */
fun waitUntil(millis: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (true) {
        // Runs the tasks posted to the main looper, so background work can deliver its results
        // before the check.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** The next activity [activity] starts, waiting for it. */
fun nextStarted(activity: Activity): Intent {
    var next: Intent? = null
    // nextStartedActivity consumes the intent, so it is kept from the same call that tested it.
    waitUntil { shadowOf(activity).nextStartedActivity.also { next = it } != null }
    return next!!
}
