/*
 * Exposes methods to JavaScript in the WebView, where settingWebView registers this object under
 * the name "PopcornApp". Each method only posts a WebViewScriptData, tagged
 * ActivityType.WEB_VIEW_SCRIPT, to the main thread through mCallback. None returns data to the
 * caller. Replies reach the page later, when the app loads a "javascript:" URL in response.
 */
package com.bridetec.popcornplanet.view.web

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface

import com.telvilia.commonlib.di.ActivityType
import com.telvilia.commonlib.di.OnActivityCallback
import com.telvilia.commonlib.di.WebViewScriptData
import com.telvilia.commonlib.di.WebViewScriptType

class WebViewScript(
    private val mCallback: OnActivityCallback
) {

    //region Initial Setting(Get Android Device info/회원정보,디바이스 정보)
    //
    @JavascriptInterface
    fun init() {
        // Logs at error level on every init call.
        Log.e("toNative_testLog", "init")
        // JavaScript interface methods run on a WebView background thread. Posting moves the
        // callback to the main thread, where LiveData and UI work are allowed. The JavaScript call
        // returns before the native side handles it.
        Handler(Looper.getMainLooper()).post {
            mCallback.webViewCallback(
                ActivityType.WEB_VIEW_SCRIPT,
                WebViewScriptData(WebViewScriptType.INIT, null)
            )
        }
    }
    //
    //endregion

    // region Android App Version
    //
    @JavascriptInterface
    fun getVersion() {
        Handler(Looper.getMainLooper()).post {
            mCallback.webViewCallback(
                ActivityType.WEB_VIEW_SCRIPT,
                WebViewScriptData(WebViewScriptType.APP_VERSION, null)
            )
        }
    }
    //
    //endregion

    //region Android Device ID
    //
    @JavascriptInterface
    fun getDeviceId() {
        Handler(Looper.getMainLooper()).post {
            mCallback.webViewCallback(
                ActivityType.WEB_VIEW_SCRIPT,
                WebViewScriptData(WebViewScriptType.DEVICE_ID, null)
            )
        }
    }
    //
    //endregion

    //region Browsing URL(파라미터로 받은 URL 외부 브라우징)
    //
    @JavascriptInterface
    fun systemBrowsingUrl(url : String) {
        // The url is forwarded unchanged as the data of a SYSTEM_BROWSING_URL message, and the
        // model casts it back to String.
        Handler(Looper.getMainLooper()).post {
            mCallback.webViewCallback(
                ActivityType.WEB_VIEW_SCRIPT,
                WebViewScriptData(WebViewScriptType.SYSTEM_BROWSING_URL, data = url)
            )
        }
    }
    //
    //endregion

    //region Permission(Popup Confirm) Window(Notification Settings Guide Popup window)
    //
    @JavascriptInterface
    fun accessPopup() {

        // Carries no data, and the model starts the permission flow only when its context is an
        // Activity.
        Handler(Looper.getMainLooper()).post {
            mCallback.webViewCallback(
                ActivityType.WEB_VIEW_SCRIPT,
                WebViewScriptData(WebViewScriptType.ACCESS_POPUP, null)
            )
        }
    }
    //
    //endregion

}
