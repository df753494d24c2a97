package com.telvilia.commonlib.di

import android.net.Uri
import android.os.Message
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

/** A JS bridge call: which one, and its argument if it has one. */
data class WebViewScriptData(val type: WebViewScriptType, val data: Any?)

/** A page's file input: the callback that takes the picked uris, and what the page asked for. */
data class FileChooserData(
    val filePathCallback: ValueCallback<Array<Uri>>?,
    val fileChooserParams: WebChromeClient.FileChooserParams?
)

/** A window.open: the message that carries the new window's WebView.WebViewTransport. */
data class CreateData(val resultMsg: Message?)
