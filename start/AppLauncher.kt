/*
 * The start command's launcher (not a test): does the device's part under Robolectric. It starts the
 * API stand-in, points the app's `hosts` setting at it, launches SplashActivity as the launcher would,
 * follows the activities the app starts and prints each screen's visible text. With START_SIGNIN=email
 * or START_SIGNIN=phone it also signs the demo user in on the login screen, as a user would.
 */
package start

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import apistub.ApiStubServer
import com.pt.android.proxy.sync.R
import com.solradex.android.ui.login.LoginActivity
import com.solradex.android.ui.splash.SplashActivity
import com.solradex.android.util.MMKvUtil
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        // logRequests makes the server print each request it gets.
        val server = ApiStubServer().apply { logRequests = true }
        server.start()
        // Called before any activity starts, so the app's requests to this server are accepted.
        server.trustInThisJvm()
        println("API stand-in on ${server.hostAndPort}")
        MMKvUtil.kv.encode("hosts", server.hostAndPort)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        var intent: Intent? = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        // Follows at most four screens; after a screen starts nothing, intent stays null and the
        // remaining rounds return at once.
        repeat(4) {
            val next = intent ?: return@repeat
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, next).setup().get()
            // Gives the screen's startup work a second to finish before its texts are printed.
            settle(1000)
            println("\n=== ${type.simpleName} ===")
            printTexts(activity.window.decorView)
            if (activity is LoginActivity) signIn(activity, server)
            intent = waitForNext(activity)
        }
        server.shutdown()
    }

    private fun signIn(activity: LoginActivity, server: ApiStubServer) {
        // With START_SIGNIN unset, nothing is signed in; any value other than phone uses the email
        // path.
        val mode = System.getenv("START_SIGNIN") ?: return
        val mailbox = activity.requireViewById<EditText>(R.id.editMailbox)
        val password = activity.requireViewById<EditText>(R.id.editPassword)
        if (mode == "phone") {
            activity.requireViewById<View>(R.id.phone_login_mode).performClick()
            settle(200)
            mailbox.setText(ApiStubServer.DEMO_MOBILE)
            activity.requireViewById<View>(R.id.sendSms).performClick()
            // Waits until the server has issued a code for the number, then types that same code.
            waitFor { server.lastSmsCode(ApiStubServer.DEMO_MOBILE) != null }
            password.setText(server.lastSmsCode(ApiStubServer.DEMO_MOBILE))
        } else {
            mailbox.setText(ApiStubServer.DEMO_EMAIL)
            password.setText(ApiStubServer.DEMO_PASSWORD)
        }
        println("-- signing in by $mode")
        activity.requireViewById<View>(R.id.login).performClick()
        waitFor { MMKvUtil.kv.containsKey("access_token") }
        // Prints false if no token arrived within waitFor's 15 seconds, since waitFor returns on
        // timeout without failing.
        println("-- token stored: ${MMKvUtil.kv.containsKey("access_token")}")
    }

    private fun printTexts(view: View) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown) return
        if (view is TextView) {
            // An empty text falls back to the hint in brackets, e.g. [hint]; a view with neither
            // is not printed.
            val text = view.text?.toString().orEmpty().ifEmpty { view.hint?.let { "[$it]" } ?: "" }
            if (text.isNotBlank()) println("  $text")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    private fun waitForNext(activity: Activity): Intent? {
        var next: Intent? = null
        // nextStartedActivity takes the intent off the queue, so it is kept in next when first
        // seen.
        waitFor { shadowOf(activity).nextStartedActivity.also { next = it } != null }
        return next
    }

    /**
     * Polls done until it is true or millis have passed; on timeout it simply returns and the
     * caller goes on.
     */
    private fun waitFor(millis: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) settle(50)
    }

    /**
     * Runs pending main-looper work, sleeps to let background threads post their results, then
     * runs those results.
     */
    private fun settle(millis: Long) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(millis)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

fun main() {
    // Running the class through JUnitCore gives it the Robolectric runner outside a test task.
    val result = JUnitCore.runClasses(AppLauncher::class.java)
    result.failures.forEach { println(it.trace) }
    // Exits with 0 on success and 1 otherwise, after printing the trace of each failure.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
