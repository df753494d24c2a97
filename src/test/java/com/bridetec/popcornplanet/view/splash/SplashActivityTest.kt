package com.bridetec.popcornplanet.view.splash

import android.content.Intent
import android.os.Looper
import com.bridetec.popcornplanet.common.PreferenceManager
import com.bridetec.popcornplanet.view.main.MainActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val url = "https://popcornplanet.example/story/1"

    /** Android installs the manifest's providers before the first activity: here, Firebase's. */
    @Before
    fun startFirebase() {
        Robolectric.buildContentProvider(FirebaseInitProvider::class.java).create()
    }

    @After
    fun clearFirebase() = FirebaseApp.clearInstancesForTest()

    /** Starts SplashActivity and runs its main looper until it starts MainActivity. */
    private fun startSplash(intent: Intent): Pair<ActivityController<SplashActivity>, Intent> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(splash.get()).nextStartedActivity?.let { return splash to it }
            Thread.sleep(50)
        }
        throw AssertionError("MainActivity was not started")
    }

    @Test
    fun splashKeepsTheInstallationIdAndStartsMainWithTheClickActionUrl() {
        val (splash, main) = startSplash(Intent(app, SplashActivity::class.java).putExtra("click_action", url))
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(url, main.getStringExtra("url"))
        assertTrue(splash.get().isFinishing) // back from the main screen does not land on the splash
        assertEquals(22, PreferenceManager.getString(app, "DEVICE_ID")!!.length)
        // No Google Play services here: the token request fails and the start goes on without one.
        assertNull(PreferenceManager.getString(app, "PUSH_TOKEN"))
        assertTrue(ShadowLog.getLogsForTag("testLog").any { it.msg == "Fetching FCM registration token failed" })
    }

    @Test
    fun aNotificationLinkOpensMainWithItsUrl() {
        val (splash, first) = startSplash(Intent(app, SplashActivity::class.java))
        assertNull(first.getStringExtra("url"))
        splash.newIntent(Intent(app, SplashActivity::class.java).putExtra("click_action", url))
        val main = shadowOf(splash.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(url, main.getStringExtra("url"))
    }
}
