/*
 * Connects a WebView's browser events to the hosting screen, to native dialogs and to runtime
 * permissions. Progress, new-window, close-window and file-chooser events are forwarded to the
 * OnActivityCallback, tagged with an ActivityType. JavaScript alert and confirm are shown as
 * PopCornPopupDialog dialogs kept in the single dialog field. Geolocation and audio-capture
 * requests go through PermissionActivity before the WebView gets its answer. The remaining
 * overrides log and fall back to the default WebChromeClient behaviour. mActivity is used both to
 * show dialogs and to launch PermissionActivity.
 */
package com.telvilia.commonlib.web.client

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.telvilia.commonlib.di.ActivityType
import com.telvilia.commonlib.di.CreateData
import com.telvilia.commonlib.di.FileChooserData
import com.telvilia.commonlib.di.OnActivityCallback
import com.telvilia.commonlib.ui.dialog.OnPopupDialogListener
import com.telvilia.commonlib.ui.dialog.PopCornPopupDialog
import com.telvilia.commonlib.ui.permission.OnPermissionListener
import com.telvilia.commonlib.ui.permission.PermissionActivity
import com.telvilia.commonlib.ui.permission.PermissionCheck

class PopcornWebChromeClient(val mActivity: AppCompatActivity, val mListener: OnActivityCallback) : WebChromeClient() {

    private val TAG = "WebChromeClient_testLog"

    /**
     * Holds the JavaScript dialog shown most recently. Each new alert or confirm dismisses the
     * previous dialog before replacing it.
     */
    var dialog: AlertDialog? = null

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // Passes the 0–100 load progress to the host, tagged PROGRESS_CHANGE.
        mListener.webViewCallback(ActivityType.PROGRESS_CHANGE, newProgress)
        super.onProgressChanged(view, newProgress)
    }

    /** WebView 메시지나 사이트 title **/
    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
    }

    /** 현재 WebView페이지의 파비콘(Favicon)이 표시 **/
    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        super.onReceivedIcon(view, icon)
    }

    override fun onReceivedTouchIconUrl(view: WebView?, url: String?, precomposed: Boolean) {
        super.onReceivedTouchIconUrl(view, url, precomposed)
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        Log.e(TAG, "onShowCustomView")
        super.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        Log.e(TAG, "onHideCustomView")
        super.onHideCustomView()
    }

    override fun onRequestFocus(view: WebView?) {
        Log.e(TAG, "onRequestFocus")
        super.onRequestFocus(view)
    }

    /** window.open: the hosting screen gives the new window a WebView and sends the message **/
    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        // Returning true takes on the request. The host must finish it with the Message carried
        // inside CreateData.
        mListener.webViewCallback(ActivityType.CREATE_WINDOW, CreateData(resultMsg))
        return true
    }

    /** 창을 닫을 준비가 되었음 **/
    override fun onCloseWindow(window: WebView?) {
        Log.e(TAG, "onCloseWindow")
        // Hands the closing WebView to the host so the host can remove it.
        mListener.webViewCallback(ActivityType.ON_CLOSE_WINDOW, window)
        super.onCloseWindow(window)
    }

    /** Alert 메시지 이벤트 처리시 사용 **/
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        Log.e(TAG, "onJsAlert")
        dialog?.dismiss()
        // The single button confirms the JsResult. Returning true tells the WebView that this code
        // shows the dialog and answers the script.
        dialog = PopCornPopupDialog.showAlertDialog(mActivity, "확인", message ?: "", object : OnPopupDialogListener {
            override fun onClick(dialog: AlertDialog) {
                dialog.dismiss()
                result?.confirm()
            }
        })
        dialog?.show()
        return true
    }

    /** confirm 메시지 이벤트 처리시 사용 **/
    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        Log.e(TAG, "onJsConfirm")
        dialog?.dismiss()
        // The first listener confirms, so confirm() returns true in the page. The second listener
        // cancels, so it returns false.
        dialog = PopCornPopupDialog.showConfirmDialog(mActivity, "알림", message ?: "",
            object : OnPopupDialogListener {
                override fun onClick(dialog: AlertDialog) {
                    dialog.dismiss()
                    result?.confirm()
                }
            },
            object : OnPopupDialogListener {
                override fun onClick(dialog: AlertDialog) {
                    dialog.dismiss()
                    result?.cancel()
                }
            }
        )
        dialog?.show()
        return true
    }

    /** prompt 메시지 이벤트 처리시 사용 **/
    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        Log.e(TAG, "onJsPrompt")
        // Prompt is not customised and uses the default handling.
        return super.onJsPrompt(view, url, message, defaultValue, result)
    }

    override fun onJsBeforeUnload(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        Log.e(TAG, "onJsBeforeUnload")
        return super.onJsBeforeUnload(view, url, message, result)
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        super.onGeolocationPermissionsShowPrompt(origin, callback)
        // If fine location is already granted, the origin is allowed at once. Otherwise the answer
        // waits for PermissionActivity.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Waits 1000 ms on the main thread before launching PermissionActivity.
            Handler(Looper.getMainLooper()).postDelayed({
                PermissionActivity.startActivity(
                    mActivity,
                    mutableListOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    object : OnPermissionListener {
                        override fun onSuccessAllow() {
                            // The last argument, retain = false, means the WebView does not
                            // remember this decision for the origin.
                            callback?.invoke(origin, true, false)
                        }

                        override fun onFailDenied(permissionChecks: List<PermissionCheck>) {
                            // A refusal is passed on to the page with retain = false, so the next
                            // request from this origin prompts again.
                            callback?.invoke(origin, false, false)
                        }
                    }
                )
            }, 1000)
        } else callback?.invoke(origin, true, false)
    }

    override fun onGeolocationPermissionsHidePrompt() {
        Log.e(TAG, "onGeolocationPermissionsHidePrompt")
        super.onGeolocationPermissionsHidePrompt()
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        Log.e(TAG, "onPermissionRequest $request")
        try {
            // A null request throws here. The catch below only logs it, so nothing is granted or
            // denied.
            val requestedResources: Array<String> = request!!.resources
            requestedResources.forEach {
                // Only AUDIO_CAPTURE is handled. A request without it is denied.
                if (it == PermissionRequest.RESOURCE_AUDIO_CAPTURE) {
                    // Posted to the main thread, which is where PermissionActivity is launched
                    // from.
                    Handler(Looper.getMainLooper()).post {
                        // Both RECORD_AUDIO and MODIFY_AUDIO_SETTINGS must be granted. If either
                        // is refused, the request is denied.
                        PermissionActivity.startActivity(
                            mActivity,
                            mutableListOf(
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.MODIFY_AUDIO_SETTINGS
                            ),
                            object : OnPermissionListener {
                                override fun onSuccessAllow() {
                                    // Grants only audio capture. A request for both audio and
                                    // video capture therefore gets audio alone.
                                    request.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                                }

                                override fun onFailDenied(permissionChecks: List<PermissionCheck>) {
                                    request.deny()
                                }
                            }
                        )
                    }
                    // Returns at the first match, so only one PermissionActivity starts and the
                    // deny below is skipped.
                    return
                }
            }
            // Reached only when no resource was audio capture, for example a request for video
            // capture alone.
            request.deny()
        } catch (e: Exception) {
            Log.e(TAG, "e.message ${e.message}")
        }
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest?) {
        Log.e(TAG, "onPermissionRequestCanceled")
        super.onPermissionRequestCanceled(request)
    }

    /** console.log('') 같은걸 보여줌 **/
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        Log.e(TAG, "consoleMessage  : ${consoleMessage?.message()}")
        return super.onConsoleMessage(consoleMessage)
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        Log.e(TAG, "getDefaultVideoPoster")
        return super.getDefaultVideoPoster()
    }

    override fun getVideoLoadingProgressView(): View? {
        Log.e(TAG, "getVideoLoadingProgressView")
        return super.getVideoLoadingProgressView()
    }

    override fun getVisitedHistory(callback: ValueCallback<Array<String>>?) {
        super.getVisitedHistory(callback)
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        Log.e(TAG, "onShowFileChooser")
        // Returning true leaves the ValueCallback to the host. The host must invoke it with the
        // chosen URIs or with null.
        mListener.webViewCallback(ActivityType.FILE_CHOOSER, FileChooserData(filePathCallback, fileChooserParams))
        return true
    }
}
