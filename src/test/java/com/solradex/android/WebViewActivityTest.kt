package com.solradex.android

import android.content.Intent
import android.view.View
import com.pt.android.proxy.sync.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The web page screen. */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private fun open(intent: Intent) = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

    @Before fun setUp() = TestApi.freshStore()

    @Test
    fun showsTitleLoadsUrlTracksProgressAndBackCloses() {
        val url = TestApi.server.baseUrl + "/home"
        val activity = open(Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("title", "Home").putExtra("webUrl", url))
        val binding = activity.binding
        assertEquals("Home", binding.actionBar.toolbarTitle.text.toString())
        val web = shadowOf(binding.webView)
        assertEquals(url, web.lastLoadedUrl)
        // Finishing the page first hides the bar, so the next step proves that onPageStarted shows
        // it again.
        web.webViewClient.onPageFinished(binding.webView, url)
        assertEquals(View.GONE, binding.progressBar.visibility)
        web.webViewClient.onPageStarted(binding.webView, url, null)
        assertEquals(View.VISIBLE, binding.progressBar.visibility)
        // Partial progress keeps the bar visible and sets its value. The next step proves that 100
        // hides it.
        web.webChromeClient.onProgressChanged(binding.webView, 40)
        assertEquals(40, binding.progressBar.progress)
        web.webChromeClient.onProgressChanged(binding.webView, 100)
        assertEquals(View.GONE, binding.progressBar.visibility)
        // The toolbar back icon closes the screen.
        activity.findViewById<View>(R.id.ivBack)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutUrlFinishes() {
        val app = RuntimeEnvironment.getApplication()
        // Without webUrl the screen finishes during setup, with or without a title.
        assertTrue(open(Intent(app, WebViewActivity::class.java).putExtra("title", "Home")).isFinishing)
        assertTrue(open(Intent(app, WebViewActivity::class.java)).isFinishing)
    }
}
