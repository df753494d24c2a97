package com.bridetec.popcornplanet.view.main

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.bridetec.popcornplanet.R
import com.bridetec.popcornplanet.view.web.WebViewFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/** MainActivity started as Android starts it, with what the tests look at. */
class MainScreen(intent: Intent? = null) {
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val activity: MainActivity = controller.get()
    val fragment: WebViewFragment
    val webView: WebView
    val shadowWebView: ShadowWebView

    init {
        idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        fragment = host.childFragmentManager.fragments[0] as WebViewFragment
        webView = fragment.binding.webview
        shadowWebView = shadowOf(webView)
    }

    val chromeClient get() = shadowWebView.webChromeClient!!
    val webViewClient get() = shadowWebView.webViewClient!!
    val loadedUrl: String? get() = shadowWebView.lastLoadedUrl

    companion object {
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
    }
}
