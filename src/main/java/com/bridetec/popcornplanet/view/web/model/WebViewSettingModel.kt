package com.bridetec.popcornplanet.view.web.model

import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.telvilia.commonlib.DownloadUtil

class WebViewSettingModel {
    fun webViewSettings(webView: WebView, userAgent: String) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.userAgentString = userAgent
        // window.open reaches PopcornWebChromeClient.onCreateWindow only with multiple windows on.
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.setSupportMultipleWindows(true)
    }

    fun fileDownloadSetting(activity: AppCompatActivity, webView: WebView) {
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            DownloadUtil.startDownload(activity, url, userAgent, contentDisposition, mimetype, contentLength)
        }
    }
}
