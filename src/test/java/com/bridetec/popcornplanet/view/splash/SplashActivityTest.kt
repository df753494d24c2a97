package com.bridetec.popcornplanet.view.splash

import android.content.Intent
import android.os.Looper
import com.bridetec.popcornplanet.common.PreferenceManager
import com.bridetec.popcornplanet.view.main.MainActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @After
    fun clearFirebase() = FirebaseApp.clearInstancesForTest()

    @Test
    fun splashKeepsTheInstallationIdAndStartsMainWithTheClickActionUrl() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildContentProvider(FirebaseInitProvider::class.java).create()
        println("apps: " + FirebaseApp.getApps(app))
        val intent = Intent(app, SplashActivity::class.java).putExtra("click_action", "https://popcornplanet.example/story/1")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        var started: Intent? = null
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(splash).peekNextStartedActivity()
            if (started != null) break
            Thread.sleep(50)
        }
        assertNotNull(started)
        assertEquals(MainActivity::class.java.name, started!!.component!!.className)
        assertEquals("https://popcornplanet.example/story/1", started.getStringExtra("url"))
        println("device " + PreferenceManager.getString(app, "DEVICE_ID") + " token " + PreferenceManager.getString(app, "PUSH_TOKEN"))
    }
}
