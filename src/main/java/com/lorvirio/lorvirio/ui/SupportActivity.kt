package com.lorvirio.lorvirio.ui

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.lorvirio.lorvirio.Urls
import com.lorvirio.lorvirio.databinding.ActivitySupportBinding

/**
 * The support page; its loading frame covers the page until the page has finished.
 */
class SupportActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySupportBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySupportBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.supportWebView.settings.javaScriptEnabled = true
        binding.supportWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                binding.supportLoading.visibility = View.GONE
            }
        }
        binding.supportWebView.loadUrl(Urls.baseUrl(Urls.support))
    }
}
