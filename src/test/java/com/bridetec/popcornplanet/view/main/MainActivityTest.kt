package com.bridetec.popcornplanet.view.main

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import com.bridetec.popcornplanet.common.PopCornConstants.PopCornPage
import com.bridetec.popcornplanet.view.main.MainScreen.Companion.idle
import com.bridetec.popcornplanet.view.web.WebViewScript
import com.telvilia.commonlib.web.client.PopcornWebChromeClient
import com.telvilia.commonlib.web.client.PopcornWebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.security.Permission
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun mainShowsTheWebViewSetUpForTheWebAppAndLoadsHome() {
        val screen = MainScreen()
        assertTrue(screen.webView.settings.userAgentString.endsWith(" POPCORN_ANDROID_APP"))
        assertTrue(screen.webView.settings.javaScriptEnabled)
        assertTrue(screen.shadowWebView.getJavascriptInterface("PopcornApp") is WebViewScript)
        assertTrue(screen.webViewClient is PopcornWebViewClient)
        assertTrue(screen.chromeClient is PopcornWebChromeClient)
        assertNotNull(screen.shadowWebView.downloadListener)
        assertEquals(PopCornPage.HOME.url, screen.loadedUrl)
    }

    @Test
    fun aPushedUrlIsLoadedOneSecondLaterOnStartAndOnNewIntent() {
        val app = RuntimeEnvironment.getApplication()
        val screen = MainScreen(Intent(app, MainActivity::class.java).putExtra("url", PopCornPage.PLAY.url + "/42"))
        assertEquals(PopCornPage.HOME.url, screen.loadedUrl)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(PopCornPage.PLAY.url + "/42", screen.loadedUrl)

        screen.controller.newIntent(Intent(app, MainActivity::class.java).putExtra("url", PopCornPage.PRESS.url + "/7"))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(PopCornPage.PRESS.url + "/7", screen.loadedUrl)
    }

    @Test
    fun eachMenuButtonLoadsItsPage() {
        val screen = MainScreen()
        val bar = screen.fragment.binding.menubar
        val buttons = listOf(bar.btnStory to PopCornPage.STORY, bar.btnPress to PopCornPage.PRESS,
            bar.btnPlay to PopCornPage.PLAY, bar.btnCitizen to PopCornPage.CITIZEN, bar.btnHome to PopCornPage.HOME)
        for ((button, page) in buttons) {
            button.performClick()
            assertEquals(page.url, screen.loadedUrl)
        }
    }

    @Test
    fun backGoesBackThenAsksBeforeTheAppFinishes() {
        val screen = MainScreen()
        val back = screen.activity.onBackPressedDispatcher
        // The WebView's own history after opening a second page.
        screen.shadowWebView.pushEntryToHistory(PopCornPage.HOME.url)
        screen.shadowWebView.pushEntryToHistory(PopCornPage.STORY.url)
        back.onBackPressed()
        assertFalse(screen.webView.canGoBack())
        assertEquals(null, screen.fragment.appFinishDialog)

        back.onBackPressed()
        val cancelled = screen.fragment.appFinishDialog!!
        assertTrue(cancelled.isShowing)
        cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(cancelled.isShowing)
        assertFalse(screen.activity.isFinishing)

        back.onBackPressed()
        val confirmed = screen.fragment.appFinishDialog!!
        confirmed.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The app ends its process after finishing: that last step is stopped here.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            idle()
        } catch (expected: SecurityException) {
        } finally {
            System.setSecurityManager(null)
        }
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun theMenuBarHidesWhileTheKeyboardCoversMoreThan15Percent() {
        val screen = MainScreen()
        val binding = screen.fragment.binding
        val root = binding.root.rootView
        // The visible frame ends at 470 px; the root's height stands in for the screen's.
        fun layOut(height: Int) {
            root.layout(0, 0, root.width, height)
            root.viewTreeObserver.dispatchOnGlobalLayout()
        }
        layOut(552) // 82 px hidden: not over 15 % of 552
        assertEquals(View.VISIBLE, binding.menubar.bottomView.visibility)
        layOut(553) // 83 px hidden: over 15 % of 553
        assertEquals(View.GONE, binding.menubar.bottomView.visibility)
        assertEquals(View.GONE, binding.viewMenubar.visibility)
        layOut(470)
        assertEquals(View.VISIBLE, binding.menubar.bottomView.visibility)
        assertEquals(View.VISIBLE, binding.viewMenubar.visibility)
    }
}
