/*
 * Holds the state that the web screen observes as LiveData: strings to load into the WebView, the
 * result of the exit dialog, the current page, and whether notifications are allowed.
 * settingWebView configures a WebView and registers WebViewScript as "PopcornApp", so page
 * JavaScript reaches the given OnActivityCallback. webViewScriptCommunication takes a
 * WebViewScriptData of the types WebViewScript emits. It answers the page by publishing a
 * "javascript:" URL on webViewLoad, opens an external browser, or starts the permission flow. The
 * setters use LiveData.value, so they must run on the main thread, as the posted callbacks and
 * dialog listeners do.
 */
package com.bridetec.popcornplanet.view.web

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.bridetec.popcornplanet.common.PopCornConstants
import com.bridetec.popcornplanet.common.PreferenceManager
import com.bridetec.popcornplanet.view.web.model.WebViewSettingModel
import com.bridetec.popcornplanet.view.web.model.WebViewUtilModel
import com.telvilia.commonlib.di.OnActivityCallback
import com.telvilia.commonlib.di.WebViewScriptData
import com.telvilia.commonlib.di.WebViewScriptType
import com.telvilia.commonlib.ui.dialog.OnPopupDialogListener
import com.telvilia.commonlib.ui.permission.OnPermissionListener
import com.telvilia.commonlib.ui.permission.PermissionActivity
import com.telvilia.commonlib.ui.permission.PermissionCheck
import com.telvilia.commonlib.web.client.PopcornWebChromeClient
import com.telvilia.commonlib.web.client.PopcornWebViewClient

import org.json.JSONObject

class WebViewModel : ViewModel() {

    //region Variable Set
    //
    private val webViewLoadUrlLiveData = MutableLiveData<String>() // Binding WebView Load
    /**
     * True when the first dialog listener fires and false when the second fires.
     */
    private val appFinishDialogLiveData = MutableLiveData<Boolean>()//Binding App Finish Dialog Confirm
    private val popcornPageLiveData = MutableLiveData<PopCornConstants.PopCornPage>() //Binding Current URL Page
    private var mWebViewSettingsModel = WebViewSettingModel()
    private val mWebViewUtilModel = WebViewUtilModel()
    private val permissionLiveData = MutableLiveData<Boolean>() // Binding Permission
    //
    //endregion

    //region WebView Settings
    //
    val webViewLoad: MutableLiveData<String>
        get() = webViewLoadUrlLiveData

    /**
     * The value may be a page URL or a "javascript:" call, and the observer must load it into the
     * WebView. Setting the same string twice still notifies observers, so a repeated script call
     * is delivered again.
     */
    private fun setWebViewLoad(url : String){
        webViewLoadUrlLiveData.value = url
    }
    //
    //endregion

    //region alertDialog Confirm
    //
    val isDialog: MutableLiveData<Boolean>
        get() = appFinishDialogLiveData

    private fun setDialogValue(value: Boolean){
        appFinishDialogLiveData.value = value
    }
    //
    //endregion

    //region Current PopcornPage
    //
    val popcornPage: MutableLiveData<PopCornConstants.PopCornPage>
        get() = popcornPageLiveData

    private fun setPopcornPage(page : PopCornConstants.PopCornPage){
        popcornPageLiveData.value = page
    }
    //
    //endregion

    //region WebView Settings(입력 Setting), Client(WebViewClient, WebChromeClient)
    //
    fun settingWebView(activity: AppCompatActivity, webView: WebView, url: String, callback: OnActivityCallback) {
        val userAgent = webView.settings.userAgentString
        // Keeps the WebView's default user agent and appends the marker, e.g. "Mozilla/5.0 (...)
        // POPCORN_ANDROID_APP".
        mWebViewSettingsModel.webViewSettings(webView,"$userAgent POPCORN_ANDROID_APP")
        // A JavaScript interface only takes effect from the next page load, so it is registered
        // before loadUrl below. Pages can then call PopcornApp.init(), PopcornApp.getVersion() and
        // the other WebViewScript methods.
        webView.addJavascriptInterface(WebViewScript(callback), "PopcornApp")
        webView.webViewClient = PopcornWebViewClient(activity, callback)
        webView.webChromeClient = PopcornWebChromeClient(activity, callback)
        mWebViewSettingsModel.fileDownloadSetting(activity, webView)
        // With an empty url the WebView is configured but nothing is loaded.
        if(url.isNotEmpty()){
            webView.loadUrl(url)
        }
    }
    //
    //endregion

    //region Finish (Confirm alertDialog)
    //
    fun showAppFinishDialog(activity: Activity): AlertDialog {
        // The dialog is returned to the caller. Its outcome arrives only through isDialog: true
        // from the first listener and false from the second.
        return mWebViewUtilModel.showCustomDialog(
            activity,
            "종료",
            "앱을 종료하시겠습니까?",
            object : OnPopupDialogListener {
                override fun onClick(dialog: AlertDialog) {
                    setDialogValue(true)
                }
            },
            object : OnPopupDialogListener {
                override fun onClick(dialog: AlertDialog) {
                    setDialogValue(false)
                }
            }
        )
    }
    //
    //endregion

    //region Set Current PopcornPage Model(WebViewModel)
    //
    fun setUrlLoading(value: String?){
        // A null value is passed on to getCurrentPopcornPage, and whatever page it maps to is
        // published on popcornPage.
        setPopcornPage(mWebViewUtilModel.getCurrentPopcornPage(value))
    }
    //
    //endregion

    //region Javascript Communication
    //
    fun webViewScriptCommunication(context : Context ,webViewScriptData: WebViewScriptData) {
        // Any type not listed falls to the empty else branch and is ignored.
        when (webViewScriptData.type) {
            WebViewScriptType.INIT -> {
                // 회원정보, 디바이스 정보
                val jsonObj = JSONObject()
                jsonObj.put("PHONE", "A")
                jsonObj.put("PHONE_MODEL", Build.MODEL)
                jsonObj.put("TOKEN", PreferenceManager.getString(context, "PUSH_TOKEN") ?: "")
                jsonObj.put("DEVICE", PreferenceManager.getString(context, "DEVICE_ID") ?: "")
                jsonObj.put("OS_VERSION", Build.VERSION.SDK_INT.toString())
                jsonObj.put("APP_VERSION", "1.0.6")
                setWebViewLoad("javascript:setMemberDevice($jsonObj)")
            }
            WebViewScriptType.APP_VERSION -> {
                // 앱버전 정보 얻기
                setWebViewLoad("javascript:getAppVersion('1.0.6')")
            }
            WebViewScriptType.DEVICE_ID -> {
                // 디바이스 아이디 정보 얻기
                val device = PreferenceManager.getString(context, "DEVICE_ID") ?: ""
                // The id is sent as a single-quoted string argument, and an unset id gives
                // getAppDeviceId('').
                setWebViewLoad("javascript:getAppDeviceId('$device')")
            }
            WebViewScriptType.SYSTEM_BROWSING_URL -> {
                // Null data does nothing. The data is cast to String, which
                // WebViewScript.systemBrowsingUrl supplies.
                webViewScriptData.data?.let {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it as String))
                    context.startActivity(intent)
                }
            }
            WebViewScriptType.ACCESS_POPUP -> {
                // Only an Activity context starts the permission flow; any other context is
                // ignored.
                if (context is Activity) {
                    startPermission(context)
                }
            }
            else -> {}
        }
    }
    //
    //endregion

    //region Binding Permission Status
    //
    fun setPermission(value: Boolean){
        permissionLiveData.value = value
    }
    val isPermission: MutableLiveData<Boolean>
        get() = permissionLiveData
    //
    //endregion

    //region Start Permission(Popup Confirm)
    //
    private fun startPermission(activity: Activity){
        // Launches PermissionActivity from the main looper 1000 ms after the script call, holding
        // the activity reference until then.
        Handler(Looper.getMainLooper()).postDelayed({
            PermissionActivity.startActivity(activity, PopCornConstants.permissionList, object :
                OnPermissionListener {
                // On success, the value published comes from the system notification setting
                // rather than a plain true. On denial, false is published.
                override fun onSuccessAllow() { notificationManagerEnabled(activity) }
                override fun onFailDenied(permissionChecks: List<PermissionCheck>) { setPermission(false) }
            })
        }, 1000)
    }
    //
    //endregion

    //region Returns whether the user has allowed this application to post notifications.
    //
    fun notificationManagerEnabled(activity: Activity){
        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Publishes the live system setting, so it reflects whether the user has turned
        // notifications off for the app.
        setPermission(notificationManager.areNotificationsEnabled())
    }
    //
    //endregion

}
