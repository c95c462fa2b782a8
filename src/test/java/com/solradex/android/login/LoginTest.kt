/*
 * Tests the login screen: email sign-in, input checks, the password eye, phone sign-in with an SMS
 * code and its countdown, and switching language. setUp builds a new LoginActivity over a reset
 * store. Most cases go through tap, which fills both fields, presses a button and returns the
 * toast it produces. Successful sign-ins are checked by assertOpensMainWithToken, which fetches
 * the remote user with the stored token.
 */
package com.solradex.android.login

import android.os.Looper
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
import android.view.View
import android.widget.TextView
import apistub.ApiStubServer
import com.pt.android.proxy.sync.R
import com.solradex.android.MainActivity
import com.solradex.android.TestApi
import com.solradex.android.bean.Token
import com.solradex.android.network.RetrofitFactory
import com.solradex.android.nextStarted
import com.solradex.android.repository.UserRepository
import com.solradex.android.ui.login.LoginActivity
import com.solradex.android.ui.switchlanguage.SwitchLanguageActivity
import com.solradex.android.util.DataResult
import com.solradex.android.util.MMKvUtil
import com.solradex.android.waitUntil
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var login: LoginActivity
    private val b get() = login.binding
    private val kv get() = MMKvUtil.kv

    @Before
    fun setUp() {
        TestApi.freshStore()
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun str(id: Int) = login.getString(id)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Types into the fields, taps [button] and returns the toast it leads to. */
    private fun tap(button: View, user: String, secret: String = ""): String? {
        // The toast is reset first so that an earlier message is not read as this tap's result.
        ShadowToast.reset()
        b.editMailbox.setText(user)
        b.editPassword.setText(secret)
        button.performClick()
        // Returns on whichever comes first; when the tap only opens an activity, the result is
        // null.
        waitUntil { toast() != null || shadowOf(login).peekNextStartedActivity() != null }
        return toast()
    }

    private fun assertOpensMainWithToken() {
        assertEquals(MainActivity::class.java.name, nextStarted(login).component?.className)
        // A remote user fetch succeeds only with a usable stored token, which proves the sign-in
        // actually stored one.
        assertTrue(runBlocking { UserRepository(kv).getRemoteUser().first() } is DataResult.Success)
    }

    @Test
    fun emailSignInBindsFieldsStoresTokenAndOpensMain() {
        b.editMailbox.setText(ApiStubServer.DEMO_EMAIL)
        b.editPassword.setText(ApiStubServer.DEMO_PASSWORD)
        // Typing into the fields must update the view model's txMail and txPassword, i.e. two-way
        // binding.
        assertEquals(ApiStubServer.DEMO_EMAIL, login.vm.txMail.get())
        assertEquals(ApiStubServer.DEMO_PASSWORD, login.vm.txPassword.get())
        b.login.performClick()
        assertOpensMainWithToken()
        // Main has opened, yet the button still shows logging-in and stays disabled.
        assertEquals(str(R.string.logging_in), b.login.text)
        assertFalse(b.login.isEnabled)
        val token = kv.decodeParcelable("access_token", Token::class.java)!!.accessToken
        // No log message may contain the access token.
        assertTrue(ShadowLog.getLogs().none { token in it.msg })
    }

    @Test
    fun emailSignInRejectsBadInputAndReportsFailures() {
        assertEquals(str(R.string.enter_mailbox), tap(b.login, ""))
        assertEquals(str(R.string.enter_password), tap(b.login, ApiStubServer.DEMO_EMAIL))
        // "12345" has five characters, one short of the six needed.
        assertEquals(str(R.string.min_six_digits), tap(b.login, ApiStubServer.DEMO_EMAIL, "12345"))
        assertEquals(str(R.string.login_error), tap(b.login, ApiStubServer.DEMO_EMAIL, "wrong-pass"))
        assertFalse(kv.containsKey("access_token"))
        assertEquals(str(R.string.login), b.login.text)
        // After these failures, the button label and enabled state return to normal.
        assertTrue(b.login.isEnabled)

        // A second server started without trustInThisJvm; requests to it must fail in a way that
        // leads to the re-download toast.
        val untrusted = ApiStubServer().apply { start() }
        val field = RetrofitFactory::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
        try {
            // Nulling the private retrofit field here and in finally means no client created while
            // hosts pointed at this server outlives the block.
            field.set(RetrofitFactory.instance, null)
            kv.encode("hosts", untrusted.hostAndPort)
            assertEquals(str(R.string.re_download_client), tap(b.login, ApiStubServer.DEMO_EMAIL, ApiStubServer.DEMO_PASSWORD))
            // A duration of 1 is Toast.LENGTH_LONG.
            assertEquals(1, ShadowToast.getLatestToast().duration)
        } finally {
            field.set(RetrofitFactory.instance, null)
            untrusted.shutdown()
        }
    }

    @Test
    fun passwordEyeTogglesVisibility() {
        b.passwordVisible.performClick()
        assertEquals(TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, b.editPassword.inputType)
        assertEquals(R.mipmap.ic_password_visible, shadowOf(b.passwordVisible.drawable).createdFromResId)
        b.passwordVisible.performClick()
        assertEquals(TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD, b.editPassword.inputType)
        assertEquals(R.mipmap.ic_password_unvisible, shadowOf(b.passwordVisible.drawable).createdFromResId)
    }

    @Test
    fun phoneSignInSendsCodeCountsDownAndSignsIn() {
        b.editMailbox.setText("typed@example.com")
        b.phoneLoginMode.performClick()
        idle()
        // Switching to phone mode clears the typed email and swaps hints and icons.
        assertEquals("", b.editMailbox.text.toString())
        assertEquals(str(R.string.enter_phone_number), b.editMailbox.hint)
        assertEquals(str(R.string.verification_code), b.editPassword.hint)
        assertEquals(R.drawable.ic_phone, shadowOf(b.editMailbox.compoundDrawablesRelative[0]).createdFromResId)
        assertEquals(R.drawable.ic_sms, shadowOf(b.editPassword.compoundDrawablesRelative[0]).createdFromResId)
        assertEquals(View.VISIBLE, b.sendSms.visibility)
        assertEquals(View.GONE, b.passwordVisible.visibility)

        assertEquals(str(R.string.enter_phone_number), tap(b.sendSms, ""))
        // The server's own error text is shown as the toast.
        assertEquals("unknown phone number", tap(b.sendSms, "15559999999"))
        idle()
        assertTrue(b.sendSms.isEnabled)
        assertEquals("code sent", tap(b.sendSms, ApiStubServer.DEMO_MOBILE))
        assertFalse(b.sendSms.isEnabled)
        val left = b.sendSms.text.toString().toInt()
        // A countdown starts right after sending; for example, a first reading of 58 must show 48
        // after 10 seconds.
        assertTrue(left in 55..60)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals("${left - 10}", b.sendSms.text.toString())
        // 10 + 51 = 61 seconds is longer than any starting value up to 60, so the button is
        // enabled again and shows its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51))
        assertTrue(b.sendSms.isEnabled)
        assertEquals(str(R.string.send_verification_code), b.sendSms.text.toString())

        // A login that fails during the countdown leaves sending allowed.
        assertEquals("code sent", tap(b.sendSms, ApiStubServer.DEMO_MOBILE))
        val code = TestApi.server.lastSmsCode(ApiStubServer.DEMO_MOBILE)!!
        // Adding 1 mod 1,000,000 with %06d always gives a different six-digit code; for example,
        // 999999 becomes 000000.
        assertEquals(str(R.string.login_error), tap(b.login, ApiStubServer.DEMO_MOBILE, "%06d".format((code.toInt() + 1) % 1_000_000)))
        assertTrue(b.sendSms.isEnabled)
        assertEquals(str(R.string.verification_code_error), tap(b.login, ApiStubServer.DEMO_MOBILE, "12a456"))
        // A letter, or only five digits, gives the code-error toast rather than a server login
        // error.
        assertEquals(str(R.string.verification_code_error), tap(b.login, ApiStubServer.DEMO_MOBILE, "12345"))
        // The right code produces no toast, and Main opens.
        assertNull(tap(b.login, ApiStubServer.DEMO_MOBILE, code))
        assertOpensMainWithToken()
    }

    @Test
    fun switchLanguageConfirmsSavesAndLaterScreensFollow() {
        kv.encode("language", 1)
        b.switchLanguage.performClick()
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(SwitchLanguageActivity::class.java.name, intent.component?.className)
        val sw = Robolectric.buildActivity(SwitchLanguageActivity::class.java, intent).setup().get()
        val marks = listOf(sw.binding.ivEnglish, sw.binding.ivSimplifiedChinese, sw.binding.ivTraditionalChinese)
        fun shown() = marks.map { it.visibility == View.VISIBLE }
        // Language 1 marks English, the first of the three marks.
        assertEquals(listOf(true, false, false), shown())

        sw.findViewById<View>(R.id.tvSimplifiedChinese)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel)!!.performClick()
        // Cancelling the confirm dialog leaves the stored language unchanged.
        assertEquals(1, kv.decodeInt("language"))
        sw.findViewById<View>(R.id.tvTraditionalChinese)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(sw.getString(R.string.switching_languages), dialog.findViewById<TextView>(R.id.sure_to_exit)!!.text)
        dialog.findViewById<View>(R.id.confirm)!!.performClick()
        // Confirming stores 3 and moves the mark to traditional Chinese.
        assertEquals(3, kv.decodeInt("language"))
        assertEquals(listOf(false, false, true), shown())

        // A LoginActivity created afterwards shows its texts in the stored language.
        val later = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("登入", later.binding.login.text.toString())
        assertEquals("切換語言", later.binding.switchLanguage.text.toString())
    }
}
