/*
 * Checks how PermissionActivity asks for runtime permissions and reports back. startActivity takes
 * the listener and launches the screen, and the screen requests the permissions when it is set up.
 * onRequestPermissionsResult then answers the listener once, with either onSuccessAllow or
 * onFailDenied. answerPermissions plays the user and RecordingListener plays the caller.
 */
package com.telvilia.commonlib.ui.permission

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PermissionActivityTest {
    private val caller: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun theGivenPermissionsAreAskedAndAllGrantedAnswersSuccessOnce() {
        val listener = RecordingListener()
        PermissionActivity.startActivity(caller, listOf(ACCESS_FINE_LOCATION, RECORD_AUDIO), listener)
        assertEquals(listOf(ACCESS_FINE_LOCATION, RECORD_AUDIO), answerPermissions(caller, listOf(ACCESS_FINE_LOCATION, RECORD_AUDIO)))
        // RecordingListener records onSuccessAllow as null, so a single null means one success and
        // no denial.
        assertEquals(listOf<List<PermissionCheck>?>(null), listener.answers)
    }

    @Test
    fun oneRefusedPermissionAnswersDeniedWithEachPermissionsState() {
        val listener = RecordingListener()
        PermissionActivity.startActivity(caller, listOf(ACCESS_FINE_LOCATION, RECORD_AUDIO), listener)
        answerPermissions(caller, listOf(ACCESS_FINE_LOCATION))
        // The denial lists every asked permission, in order, with whether it was granted, not only
        // the refused one.
        val expected = listOf(PermissionCheck(ACCESS_FINE_LOCATION, true), PermissionCheck(RECORD_AUDIO, false))
        assertEquals(listOf<List<PermissionCheck>?>(expected), listener.answers)
    }

    @Test
    fun anInterruptedRequestWithEmptyResultsAnswersDenied() {
        val listener = RecordingListener()
        PermissionActivity.startActivity(caller, listOf(RECORD_AUDIO), listener)
        // The screen is built from the started intent and given empty arrays, as when a request is
        // cut off, and the listener gets onFailDenied with an empty list.
        val screen = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        screen.onRequestPermissionsResult(1000, emptyArray(), IntArray(0))
        assertEquals(listOf<List<PermissionCheck>?>(emptyList()), listener.answers)
    }

    @Test
    fun anEmptyListAsksForEveryPermissionOfTheManifest() {
        PermissionActivity.startActivity(caller, emptyList(), RecordingListener())
        // An empty list makes the screen ask for the permissions declared in the manifest,
        // INTERNET included.
        val asked = answerPermissions(caller, emptyList())
        assertTrue(asked.containsAll(listOf("android.permission.INTERNET", ACCESS_FINE_LOCATION, RECORD_AUDIO)))
    }

    @Test
    fun withoutAListenerItOnlyTellsTheUserAndCloses() {
        // Clearing the shared listener before set-up makes the screen show a toast, request
        // nothing and finish.
        PermissionActivity.mPermissionListener = null
        val screen = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        assertTrue(screen.isFinishing)
        assertNull(shadowOf(screen).lastRequestedPermission)
        assertEquals("필수요소가 부족합니다.\n관리자에게 문의 하세요(is null)", ShadowToast.getTextOfLatestToast())
    }
}
