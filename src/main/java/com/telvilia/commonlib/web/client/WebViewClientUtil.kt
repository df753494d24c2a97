/*
 * Decides where a URL loaded in a WebView goes. http and https stay in the WebView. sms, tel and
 * mailto open the matching system screen. intent: URIs are turned into Intents, and any other
 * scheme becomes a browsable ACTION_VIEW. isShouldOverrideUrlLoading returns true when the URL was
 * handed to another app and false when the WebView should load it. startSchemeIntent opens the
 * market page for the intent's package when no app can handle the intent.
 */
package com.telvilia.commonlib.web.client

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebView
import java.net.URISyntaxException

object WebViewClientUtil {
    /**
     * Example: "tel:" plus a number opens the dialer and returns true. With no dialer app it
     * returns false, and the WebView tries to load the URL itself.
     */
    fun isShouldOverrideUrlLoading(webView: WebView?, url: String): Boolean {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // http(s) is left to the WebView itself
            return false
        } else if (url.startsWith("sms:")) {
            // ACTION_SENDTO with the sms: URI opens a messaging app addressed to that recipient.
            val sms = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
            return startActivity(webView?.context, sms)
        } else if (url.startsWith("tel:")) {
            val call = Intent(Intent.ACTION_DIAL, Uri.parse(url))
            return startActivity(webView?.context, call)
        } else if (url.startsWith("mailto:")) {
            val email = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
            return startActivity(webView?.context, email)
        } else {
            val uri: Uri
            try {
                uri = Uri.parse(url)
            } catch (e: Exception) {
                return false
            }

            Log.e("testLog", "aaa>>>>>${uri.scheme}")

            // intent: URIs are parsed into Intents. Any other scheme goes to ACTION_VIEW for
            // browsable activities only, and if the launch throws, the method returns false.
            when (uri.scheme) {
                "intent" -> {
                    return startSchemeIntent(webView?.context, url)
                }
                else -> {
                    try {
                        // With a null WebView or context nothing is launched, but the method still
                        // reaches the final return true.
                        webView?.context?.startActivity(Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE))
                    } catch (e: Exception) {
                        return false
                    }
                }
            }
        }

        return true
    }

    /**
     * Returns false when the URL cannot be parsed or no app or store page can take it. Otherwise
     * returns true.
     */
    fun startSchemeIntent(context: Context?, url: String): Boolean {
        val intent: Intent
        try {
            // URI_INTENT_SCHEME parses the "intent:…#Intent;…;end" form into an Intent. Malformed
            // text gives false.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } catch (e: URISyntaxException) {
            return false
        }
        // Adding CATEGORY_BROWSABLE and clearing the component and the selector limits the launch
        // to activities that accept browsable links, not a specific component named in the URL.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null

        // A null context skips the launch, and the method returns true.
        context?.let { context ->
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // app not installed: open its store page when the package is known
                val packageName = intent.getPackage()
                if (packageName.isNullOrBlank()) {
                    return false
                } else {
                    return startActivity(
                        context,
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                }
            }
        }
        return true
    }

    /** False when no app takes the intent, so the WebView gets the URL back. */
    private fun startActivity(context: Context?, intent: Intent): Boolean {
        // Only ActivityNotFoundException is caught. A null context starts nothing and still
        // returns true.
        try {
            context?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            return false
        }
        return true
    }
}
