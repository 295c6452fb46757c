/*
 * Signs the user in against the API and then hands off to MainActivity. login runs on a background
 * thread: it checks the email format and that a password was entered, shows the loading page and
 * posts both as JSON to /login-submit. On status success it saves the session token, email,
 * traffic and expiry values in the AppPrefs SharedPreferences and the token in MMKV under
 * user_session_token. Any other status, or an exception, restores the form and shows a toast.
 */
package com.lorvirio.lorvirio.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lorvirio.lorvirio.R
import com.lorvirio.lorvirio.Urls
import com.lorvirio.lorvirio.util.MainUtils
import com.lorvirio.lorvirio.util.Utils
import com.tencent.mmkv.MMKV

import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    var GMMKV: MMKV? = MMKV.defaultMMKV()

    private var listener: ActivityBListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        supportActionBar?.hide()

        val login_btn = findViewById<Button>(R.id.login_btn)
        val create_account_btn = findViewById<Button>(R.id.create_account_btn)

        login_btn.setOnClickListener {
            login()
        }

        create_account_btn.setOnClickListener {
            openWebPage(Urls.baseUrl("/panel"))
        }
    }

    private fun openWebPage(url: String) {
        val webpage: Uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        // resolveActivity returns null when no app can handle the view intent; the tap then does
        // nothing instead of startActivity throwing.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Swaps the form for the loading overlay showing msg; it must run on the UI thread, which is
     * why login posts it with runOnUiThread.
     */
    fun showLoginLoadingPage(msg: String) {
        findViewById<FrameLayout>(R.id.login_activity_loading).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.login_main_page).visibility = View.GONE
        findViewById<TextView>(R.id.login_activity_loading_msg).text = msg
    }

    fun hideLoginLoadingPage() {
        findViewById<FrameLayout>(R.id.login_activity_loading).visibility = View.GONE
        findViewById<FrameLayout>(R.id.login_main_page).visibility = View.VISIBLE
        // Restores the default text for the next time the overlay is shown.
        findViewById<TextView>(R.id.login_activity_loading_msg).text = "Please wait"
    }

    /**
     * Left empty so Back cannot leave the login screen; ListProxyServers opens this screen when
     * its token is rejected.
     */
    override fun onBackPressed() {
    }

    private fun login() {
        val thread = Thread {
            try {
                val postData = JSONObject()
                // Both validation failures return before the loading page is shown, so there is
                // nothing to hide on those paths.
                val email = findViewById<EditText>(R.id.email_login_input).text.toString()
                val password = findViewById<EditText>(R.id.password_login_input).text.toString()
                if (!MainUtils.isValidEmail(email)) {
                    runOnUiThread { Utils.toast(this, R.string.email_is_not_valid) }
                    return@Thread
                }
                if (password.isEmpty()) {
                    runOnUiThread { Utils.toast(this, R.string.password_is_not_entered) }
                    return@Thread
                }
                runOnUiThread { showLoginLoadingPage(getString(R.string.checking_information)) }
                postData.put("email", email)
                postData.put("password", password)
                val response = MainUtils.postRequestBase(
                    Urls.baseApiUrl("/login-submit"), postData.toString()
                )
                val res = JSONObject(response)
                // getString throws if status is absent, which leads to the catch below and
                // restores the form.
                if (res.getString("status") == "success") {
                    val sharedPref =
                        getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                    with(sharedPref.edit()) {
                        putString("session_token", res.getString("session_token"))
                        putString("email", res.getString("email"))
                        putString("traffic_left_over", res.getString("traffic_left_over"))
                        putString("expiry_time", res.getString("expiry_time"))
                        apply()
                    }
                    // The same token is also kept in MMKV; ListProxyServers clears both copies
                    // when its request is rejected with code -3 or -5.
                    GMMKV!!.encode("user_session_token", res.getString("session_token"))
                    runOnUiThread { Utils.toast(this, R.string.login_success) }
                    runOnUiThread { hideLoginLoadingPage() }
                    // Starts MainActivity and finishes this screen, so Back from the main page
                    // does not return to a login form that Back can't leave.
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                } else {
                    runOnUiThread { hideLoginLoadingPage() }
                    runOnUiThread { Utils.toast(this, res.getString("msg")) }
                }
            } catch (e: Exception) {
                runOnUiThread { hideLoginLoadingPage() }
                runOnUiThread { Utils.toast(this, R.string.an_error_has_occurred) }
            }
        }
        thread.start()
    }
}
