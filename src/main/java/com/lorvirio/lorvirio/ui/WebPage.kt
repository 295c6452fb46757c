/*
 * Opens the address passed in the url extra in a WebView and keeps the loading view over it until
 * the page finishes.
 */
package com.lorvirio.lorvirio.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorvirio.lorvirio.databinding.ActivityWebPageBinding
import com.lorvirio.lorvirio.ktx.loadBehind

/**
 * Shows the page in the "url" extra (orders, store, offers).
 */
class WebPage : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityWebPageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without the url extra, onCreate returns here after setting the layout, so nothing loads
        // and the loading view stays up.
        binding.webPageWebView.loadBehind(binding.webPageLoading, intent.getStringExtra("url") ?: return)
    }
}
