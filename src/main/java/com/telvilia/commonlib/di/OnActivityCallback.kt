package com.telvilia.commonlib.di

/**
 * What the web view's clients and JS bridge hand to the screen that hosts the WebView.
 */
interface OnActivityCallback {
    fun webViewCallback(type: ActivityType, data: Any?)
}
