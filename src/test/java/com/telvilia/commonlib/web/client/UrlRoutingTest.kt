/*
 * Checks the link routing in the web screen's WebViewClient. shouldOverrideUrlLoading returns
 * false to let the WebView load web links and links no app can take. It returns true after
 * starting an activity for other schemes. Each case reads the launched Intent from the shadow
 * application, and installAppFor fakes an app that resolves a given intent.
 */
package com.telvilia.commonlib.web.client

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.WebResourceRequest
import com.bridetec.popcornplanet.view.main.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A link the page follows, as the WebView hands it to its WebViewClient. */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    // A main-frame GET with a gesture, as when the user taps a link.
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

@RunWith(RobolectricTestRunner::class)
class UrlRoutingTest {
    private val screen = MainScreen()
    private val app = RuntimeEnvironment.getApplication()

    /** Asks the page's WebViewClient about a link, as the WebView does. */
    private fun open(url: String): Boolean = screen.webViewClient.shouldOverrideUrlLoading(screen.webView, request(url))

    /**
     * Takes the next started intent off the shadow's queue, so each check sees only what its own
     * open started, and null when nothing was started.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    private fun installAppFor(intent: Intent) =
        shadowOf(app.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply { isDefault = true })

    @Test
    fun webLinksStayAndOtherSchemesOpenTheirApps() {
        assertFalse(open("https://popcornplanet.example/story"))
        assertNull(started())
        // tel maps to ACTION_DIAL, sms and mailto map to ACTION_SENDTO, and market maps to
        // ACTION_VIEW, each keeping the URL as its data.
        for ((url, action) in listOf("tel:0212345678" to Intent.ACTION_DIAL, "sms:01012345678" to Intent.ACTION_SENDTO,
                "mailto:help@popcornplanet.example" to Intent.ACTION_SENDTO, "market://details?id=com.example.map" to Intent.ACTION_VIEW)) {
            assertTrue(open(url))
            val intent = started()!!
            assertEquals(action, intent.action)
            assertEquals(url, intent.dataString)
            // Other schemes reach only activities that take links from the web.
            assertEquals(action == Intent.ACTION_VIEW, intent.hasCategory(Intent.CATEGORY_BROWSABLE))
        }
    }

    @Test
    fun anIntentLinkLaunchesItsAppOrElseItsStorePage() {
        // With checkActivities on, starting an intent that nothing resolves fails, so only the
        // faked apps can be reached.
        shadowOf(app).checkActivities(true)
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.scanner"))
        installAppFor(store)
        assertTrue(open("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"))
        assertEquals(store.dataString, started()!!.dataString)

        val scan = Intent.parseUri("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end", Intent.URI_INTENT_SCHEME)
        installAppFor(scan.addCategory(Intent.CATEGORY_BROWSABLE))
        assertTrue(open("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"))
        // Once its own app resolves, the intent is launched with data built from its scheme and
        // the part before '#'.
        assertEquals("zxing://scan/", started()!!.dataString)
    }

    @Test
    fun aLinkNoAppCanOpenIsLeftToTheWebView() {
        shadowOf(app).checkActivities(true)
        // Without a package, there is no store page to fall back to.
        assertFalse(open("intent://scan/#Intent;scheme=zxing;end"))
        assertFalse(open("unknown://thing"))
        assertFalse(open("tel:0212345678")) // no dialer: no crash
        assertFalse(open("intent://scan/#Intent;scheme=zxing")) // no end: not an intent URI
        assertNull(started())
    }
}
