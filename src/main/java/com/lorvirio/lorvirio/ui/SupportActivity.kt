/*
 * Shows the support page: the address from Urls.baseUrl for Urls.support loads in a WebView,
 * behind the loading view, until it finishes.
 */
package com.lorvirio.lorvirio.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorvirio.lorvirio.Urls
import com.lorvirio.lorvirio.databinding.ActivitySupportBinding
import com.lorvirio.lorvirio.ktx.loadBehind

/**
 * The support page.
 */
class SupportActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySupportBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // loadBehind hides supportLoading only when the page reports finished.
        binding.supportWebView.loadBehind(binding.supportLoading, Urls.baseUrl(Urls.support))
    }
}
