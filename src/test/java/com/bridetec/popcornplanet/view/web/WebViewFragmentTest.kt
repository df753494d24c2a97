package com.bridetec.popcornplanet.view.web

import android.app.AlertDialog
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Intent
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.webkit.JsResult
import android.webkit.WebView
import com.android.internal.view.menu.ContextMenuBuilder
import com.bridetec.popcornplanet.R
import com.bridetec.popcornplanet.common.PopCornConstants
import com.bridetec.popcornplanet.common.PopCornConstants.PopCornPage
import com.bridetec.popcornplanet.common.PreferenceManager
import com.bridetec.popcornplanet.view.main.MainScreen
import com.bridetec.popcornplanet.view.main.MainScreen.Companion.idle
import com.telvilia.commonlib.DownloadUtil
import com.telvilia.commonlib.ui.permission.answerPermissions
import com.telvilia.commonlib.web.client.request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WebViewFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theLoadingPageIsMarkedInTheMenuBarAndTheProgressBar() {
        val screen = MainScreen()
        val bar = screen.fragment.binding.menubar
        screen.webViewClient.onPageStarted(screen.webView, PopCornPage.STORY.url + "/1", null)
        idle()
        val story = app.getColor(R.color.page_story)
        assertEquals(R.drawable.ico_pop_home_story, shadowOf(bar.ivHome.drawable).createdFromResId)
        assertEquals(PorterDuffColorFilter(story, PorterDuff.Mode.SRC_ATOP), bar.ivStory.colorFilter)
        assertEquals(PorterDuffColorFilter(app.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP), bar.ivPress.colorFilter)
        val progress = screen.fragment.binding.progressBar.progressDrawable as LayerDrawable
        assertEquals(BlendModeColorFilter(story, BlendMode.MULTIPLY), progress.getDrawable(0).colorFilter)
    }

    @Test
    fun loadProgressShowsOneProgressDialogUntil100() {
        val screen = MainScreen()
        screen.chromeClient.onProgressChanged(screen.webView, 40)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        screen.chromeClient.onProgressChanged(screen.webView, 70)
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertEquals(70, screen.fragment.binding.progressBar.progress)
        screen.chromeClient.onProgressChanged(screen.webView, 100)
        assertFalse(dialog.isShowing)
        assertEquals(100, screen.fragment.binding.progressBar.progress)
    }

    @Test
    fun theJsBridgeAnswersThePage() {
        PreferenceManager.setString(app, "DEVICE_ID", "device-1")
        PreferenceManager.setString(app, "PUSH_TOKEN", "token-1")
        val screen = MainScreen()
        val bridge = screen.shadowWebView.getJavascriptInterface("PopcornApp") as WebViewScript
        bridge.init()
        idle()
        val member = JSONObject(screen.loadedUrl!!.removePrefix("javascript:setMemberDevice(").removeSuffix(")"))
        assertEquals("device-1", member.getString("DEVICE"))
        assertEquals("token-1", member.getString("TOKEN"))
        assertEquals("1.0.6", member.getString("APP_VERSION"))
        bridge.getVersion()
        idle()
        assertEquals("javascript:getAppVersion('1.0.6')", screen.loadedUrl)
        bridge.getDeviceId()
        idle()
        assertEquals("javascript:getAppDeviceId('device-1')", screen.loadedUrl)
        bridge.systemBrowsingUrl("https://news.example/a")
        idle()
        val browsing = shadowOf(screen.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browsing.action)
        assertEquals("https://news.example/a", browsing.dataString)
    }

    @Test
    fun theAccessPopupAsksThePermissionsThenOffersTheSettingsWhenRefused() {
        val screen = MainScreen()
        val bridge = screen.shadowWebView.getJavascriptInterface("PopcornApp") as WebViewScript
        bridge.accessPopup()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(PopCornConstants.permissionList, answerPermissions(screen.activity, emptyList()))
        idle()
        val settings = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(settings.isShowing)
        assertEquals(app.getString(R.string.splash01), shadowOf(settings).message)
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val opened = shadowOf(screen.activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
        assertEquals("package:" + app.packageName, opened.dataString)
    }

    @Test
    fun grantedPermissionsStillOfferTheSettingsWhenNotificationsAreOff() {
        val screen = MainScreen()
        val bridge = screen.shadowWebView.getJavascriptInterface("PopcornApp") as WebViewScript
        fun grantAll(notificationsOn: Boolean): AlertDialog? {
            shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(notificationsOn)
            bridge.accessPopup()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            answerPermissions(screen.activity, PopCornConstants.permissionList)
            idle()
            return ShadowDialog.getLatestDialog() as AlertDialog?
        }
        assertEquals(null, grantAll(true))
        assertTrue(grantAll(false)!!.isShowing)
    }

    @Test
    fun jsAlertAndConfirmAnswerThePage() {
        val screen = MainScreen()
        val confirmed = mutableListOf<Boolean>()
        fun answer(button: Int, show: (JsResult) -> Boolean): JsResult {
            val result = JsResult { confirmed.add(it.result) }
            assertTrue(show(result))
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.getButton(button).performClick()
            idle()
            assertFalse(dialog.isShowing)
            return result
        }
        answer(AlertDialog.BUTTON_POSITIVE) { screen.chromeClient.onJsAlert(screen.webView, "u", "hello", it) }
        val cancelled = answer(AlertDialog.BUTTON_NEGATIVE) { screen.chromeClient.onJsConfirm(screen.webView, "u", "sure?", it) }
        answer(AlertDialog.BUTTON_POSITIVE) { screen.chromeClient.onJsConfirm(screen.webView, "u", "sure?", it) }
        assertEquals(listOf(true, true), confirmed)
        assertTrue(shadowOf(cancelled).wasCancelled())
    }

    @Test
    fun aDownloadIsEnqueuedUnderItsFileNameWithACompletionReceiver() {
        val screen = MainScreen()
        screen.shadowWebView.downloadListener.onDownloadStart(PopCornPage.HOME.url + "files/7",
            "agent", "attachment; filename=%22report%20A.pdf%22", "application/pdf", 10L)
        val request = shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(DownloadUtil.downloadId)
        assertEquals("report A.pdf", shadowOf(request).title)
        assertEquals(PopCornPage.HOME.url + "files/7", shadowOf(request).uri.toString())
        assertTrue(shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) })
    }

    @Test
    fun savingAnImageEnqueuesItAndAnInvalidAddressIsRefused() {
        val screen = MainScreen()
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        fun saveImage(address: String) {
            screen.shadowWebView.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, address))
            val menu = ContextMenuBuilder(screen.activity)
            screen.webView.createContextMenu(menu)
            assertEquals("이미지 저장", menu.findItem(1).title)
            menu.performIdentifierAction(1, 0)
        }
        saveImage("https://popcornplanet.example/a.png")
        assertEquals(1, downloads.requestCount)
        assertEquals(app.getString(R.string.download01), ShadowToast.getTextOfLatestToast())
        saveImage("not an address")
        assertEquals(1, downloads.requestCount)
        assertEquals(app.getString(R.string.download03), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNewWindowIsTakenIntoTheSameWebView() {
        val screen = MainScreen()
        var sent = false
        val transport = screen.webView.WebViewTransport()
        val message = Handler(Looper.getMainLooper()) { sent = true; true }.obtainMessage(1, transport)
        assertTrue(screen.chromeClient.onCreateWindow(screen.webView, false, true, message))
        idle()
        assertTrue(sent)
        // WebView refuses a parent that hosts its own popup: the new window's url comes back to it.
        assertNotSame(screen.webView, transport.webView)
        val popup = shadowOf(transport.webView).webViewClient
        assertTrue(popup.shouldOverrideUrlLoading(transport.webView, request(PopCornPage.PLAY.url + "/9")))
        assertEquals(PopCornPage.PLAY.url + "/9", screen.loadedUrl)
    }
}
