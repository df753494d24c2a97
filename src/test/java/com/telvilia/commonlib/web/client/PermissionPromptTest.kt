/*
 * Checks how the web screen's WebChromeClient turns a page's location and microphone requests into
 * PermissionActivity requests and answers the page only after the user decides. MainScreen
 * supplies the client and its activity. The main looper is run so the permission screen gets
 * started, and answerPermissions then plays the user's choice.
 */
package com.telvilia.commonlib.web.client

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.MODIFY_AUDIO_SETTINGS
import android.Manifest.permission.RECORD_AUDIO
import android.net.Uri
import android.webkit.PermissionRequest
import com.bridetec.popcornplanet.view.main.MainScreen
import com.bridetec.popcornplanet.view.main.MainScreen.Companion.idle
import com.telvilia.commonlib.ui.permission.answerPermissions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PermissionPromptTest {
    @Test
    fun aPagesLocationRequestIsAnsweredAfterTheUserDecides() {
        val screen = MainScreen()
        val answers = mutableListOf<Boolean>()
        screen.chromeClient.onGeolocationPermissionsShowPrompt("https://popcornplanet.example") { _, allow, retain ->
            answers.add(allow)
            // The first answer tells the WebView not to retain the decision.
            assertEquals(false, retain)
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Refusing everything asks only for ACCESS_FINE_LOCATION and answers the page false.
        assertEquals(listOf(ACCESS_FINE_LOCATION), answerPermissions(screen.activity, emptyList()))
        assertEquals(listOf(false), answers)

        screen.chromeClient.onGeolocationPermissionsShowPrompt("https://popcornplanet.example") { _, allow, _ -> answers.add(allow) }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        answerPermissions(screen.activity, listOf(ACCESS_FINE_LOCATION))
        // Once granted, the page is allowed without asking again.
        screen.chromeClient.onGeolocationPermissionsShowPrompt("https://popcornplanet.example") { _, allow, _ -> answers.add(allow) }
        // The answers are false from the refusal, true after the grant, then true at once for the
        // third prompt, with no new screen.
        assertEquals(listOf(false, true, true), answers)
    }

    @Test
    fun thePagesMicrophoneRequestIsGrantedOnlyWhenBothAudioPermissionsAre() {
        val screen = MainScreen()
        val answers = mutableListOf<List<String>?>()
        val request = object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("https://popcornplanet.example")
            override fun getResources() = arrayOf(RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) { answers.add(resources.toList()) }
            override fun deny() { answers.add(null) }
        }
        screen.chromeClient.onPermissionRequest(request)
        idle()
        // The microphone needs both RECORD_AUDIO and MODIFY_AUDIO_SETTINGS, so granting only
        // MODIFY_AUDIO_SETTINGS denies the page.
        assertEquals(listOf(RECORD_AUDIO, MODIFY_AUDIO_SETTINGS), answerPermissions(screen.activity, listOf(MODIFY_AUDIO_SETTINGS)))
        screen.chromeClient.onPermissionRequest(request)
        idle()
        answerPermissions(screen.activity, listOf(RECORD_AUDIO, MODIFY_AUDIO_SETTINGS))
        // deny() is recorded as null, and a grant passes back only RESOURCE_AUDIO_CAPTURE.
        assertEquals(listOf(null, listOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE)), answers)
    }
}
