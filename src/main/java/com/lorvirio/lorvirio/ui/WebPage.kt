package com.lorvirio.lorvirio.ui

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.lorvirio.lorvirio.databinding.ActivityWebPageBinding

/**
 * Shows the page in the "url" extra (orders, store, offers); its loading frame covers the page
 * until the page has finished.
 */
class WebPage : AppCompatActivity() {
    private lateinit var binding: ActivityWebPageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebPageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.webPageWebView.settings.javaScriptEnabled = true
        binding.webPageWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                binding.webPageLoading.visibility = View.GONE
            }
        }
        binding.webPageWebView.loadUrl(intent.getStringExtra("url") ?: return)
    }
}
