/*
 * Drives LoginActivity through its form and its create-account button under Robolectric, with the
 * Host rule starting the ApiServer and DNS server before each test and stopping them after. Each
 * test builds a fresh activity, fills the fields and clicks. It then polls through host.waitFor,
 * which runs the main looper between checks, until a toast, a stored preference or a started
 * activity shows up.
 */
package com.lorvirio.lorvirio

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import com.lorvirio.lorvirio.ui.LoginActivity
import com.lorvirio.lorvirio.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val host = Host()

    /**
     * Builds and resumes a new LoginActivity on each call, so several submissions in one test each
     * use their own form. The returned activity lets callers check whether it finished.
     */
    private fun submit(email: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.email_login_input).setText(email)
        activity.findViewById<EditText>(R.id.password_login_input).setText(password)
        activity.findViewById<Button>(R.id.login_btn).performClick()
        return activity
    }

    /**
     * Only the latest toast counts, so each check in a sequence must come right after the
     * submission that raises it.
     */
    private fun toastShows(text: String) = host.waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun signInStoresTheSessionAndOpensTheMainPage() {
        val activity = submit("player@lorvirio.test", "secret123")
        // Takes MainActivity from the queue of started activities, waiting up to the default 15
        // seconds while the sign-in request is answered by the Host's ApiServer.
        host.started(MainActivity::class.java)
        // Back from the main page does not return to a form that Back can't leave.
        assertTrue(activity.isFinishing)
        toastShows(host.app.getString(R.string.login_success))
        // The expected email and expiry come from the ApiServer's sign-in reply for the account
        // used above.
        val prefs = host.app.getSharedPreferences("AppPrefs", 0)
        assertEquals("player@lorvirio.test", prefs.getString("email", ""))
        assertEquals("2027-01-31", prefs.getString("expiry_time", ""))
    }

    @Test
    fun refusedOrIncompleteInputShowsItsMessage() {
        // The three submissions run in order, each on its own activity. The final assertion reads
        // the token with an empty default, so it passes only if none of them stored a session.
        submit("player@lorvirio.test", "wrong")
        toastShows("Email or password is wrong")
        submit("not-an-email", "secret123")
        toastShows(host.app.getString(R.string.email_is_not_valid))
        submit("player@lorvirio.test", "")
        toastShows(host.app.getString(R.string.password_is_not_entered))
        assertEquals("", host.app.getSharedPreferences("AppPrefs", 0).getString("session_token", ""))
    }

    @Test
    fun createAccountOpensThePanelInTheBrowser() {
        // Registers an activity for the panel URL in Robolectric's package manager so the app's
        // view intent resolves there.
        val panel = Intent(Intent.ACTION_VIEW, Uri.parse(Urls.baseUrl("/panel")))
        shadowOf(host.app.packageManager).addResolveInfoForIntent(panel, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.create_account_btn).performClick()
        // Matches on the data URI only, so the check holds whichever component the intent names.
        host.started("browser") { it.data == panel.data }
    }
}
