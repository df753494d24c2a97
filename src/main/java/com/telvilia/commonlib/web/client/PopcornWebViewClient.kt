package com.telvilia.commonlib.web.client

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.telvilia.commonlib.di.ActivityType
import com.telvilia.commonlib.di.OnActivityCallback

/**
 * Leaves each url to WebViewClientUtil and tells the hosting screen which url is being loaded.
 */
class PopcornWebViewClient(val mActivity: AppCompatActivity, val mListener: OnActivityCallback) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false
        return WebViewClientUtil.isShouldOverrideUrlLoading(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        mListener.webViewCallback(ActivityType.URL_LOADING, url)
    }
}
