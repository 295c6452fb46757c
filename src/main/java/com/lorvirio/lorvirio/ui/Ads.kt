/*
 * Shows an ad web page full screen, then lets the user go on to MainActivity after a countdown.
 * onCreate reads the page URL and the duration in seconds from MMKV, and goes straight to
 * MainActivity if there is no URL. Each timer tick stores the remaining time and invalidates the
 * menu. That makes onCreateOptionsMenu redraw the close item as the seconds left or X, and
 * onOptionsItemSelected leaves only once the time reaches zero.
 */
package com.lorvirio.lorvirio.ui

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.lorvirio.lorvirio.R
import com.tencent.mmkv.MMKV

class Ads : AppCompatActivity() {
    var GMMKV: MMKV = MMKV.defaultMMKV()
    private lateinit var countDownTimer: CountDownTimer
    private var timeLeftInMillis: Long = 5000 // 5秒
    /**
     * Guards onDestroy, because countDownTimer is never initialised when onCreate returns early
     * without a URL.
     */
    private var isTimerRunning: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_ads)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val WebViewUrl = GMMKV.decodeString("ad_url","")
        // A null or empty URL skips the ad, and the return keeps the timer from starting.
        if (WebViewUrl.isNullOrEmpty()) {
              startActivity(Intent(this, MainActivity::class.java))
              finish()
        return
        }

        val myWebView: WebView = findViewById(R.id.ads_WebView)
        val ads_loading: FrameLayout = findViewById(R.id.ads_loading)
        // Shows the loading overlay and hides the WebView until the page finishes.
        myWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
                ads_loading.visibility = View.VISIBLE
                myWebView.visibility = View.GONE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                ads_loading.visibility = View.GONE
                myWebView.visibility = View.VISIBLE
            }
        }
        myWebView.loadUrl(WebViewUrl)
        // Defaults to 5 seconds; a stored 3 becomes 3000 ms.
        val adTimeout = GMMKV.decodeInt("ad_timeout",5)
        timeLeftInMillis = adTimeout * 1000L // 转换为毫秒
        startCountdownTimer()
    }

    private fun startCountdownTimer() {
        countDownTimer = object : CountDownTimer(timeLeftInMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeLeftInMillis = millisUntilFinished
                invalidateOptionsMenu() // 刷新菜单以更新按钮标题
            }

            override fun onFinish() {
                // Sets the time to exactly zero so the close checks pass even if the last tick
                // left a remainder.
                timeLeftInMillis = 0
                invalidateOptionsMenu() // 刷新菜单以更新按钮标题
            }
        }.start()
        isTimerRunning = true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_ads_menu, menu)
        val closeButton = menu.findItem(R.id.ad_close_btn)
        if (timeLeftInMillis <= 0) {
            closeButton.title = "X"
        } else {
            // Integer division truncates, so 4999 ms shows as 4.
            closeButton.title = "${timeLeftInMillis / 1000}"
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.ad_close_btn -> {
                // Taps before the countdown ends are consumed and do nothing.
                if (timeLeftInMillis <= 0) {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        if (isTimerRunning) countDownTimer.cancel()
        super.onDestroy()
    }

    // 禁用返回键
    override fun onBackPressed() {
    }
}
