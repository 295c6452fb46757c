package com.lorvirio.lorvirio.ktx

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Loads the page, with its loading frame covering it until the page has finished.
 */
fun WebView.loadBehind(loading: View, url: String) {
    settings.javaScriptEnabled = true
    // This replaces any earlier client. The frame hides on the first finished page.
    webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            loading.visibility = View.GONE
        }
    }
    loadUrl(url)
}
