package com.bridetec.popcornplanet.start

import android.os.Looper
import com.bridetec.popcornplanet.common.PreferenceManager
import com.bridetec.popcornplanet.view.main.MainScreen
import com.bridetec.popcornplanet.view.splash.SplashActivity
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The app's start, with Robolectric as the Android host (README: the start command). It does the
 * host's part: installs the manifest's Firebase provider, launches the launcher activity, runs the
 * main looper and follows the activity that the app starts. Everything it prints is the app's doing.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildContentProvider(FirebaseInitProvider::class.java).create()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        System.getProperty("click_action")?.let { launch.putExtra("click_action", it) }
        println("Android starts ${launch.component!!.className}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        var next = shadowOf(splash).nextStartedActivity
        while (next == null) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(splash).nextStartedActivity
        }
        println("SplashActivity stored DEVICE_ID=${PreferenceManager.getString(app, "DEVICE_ID")}, " +
            "PUSH_TOKEN=${PreferenceManager.getString(app, "PUSH_TOKEN")}")
        println("SplashActivity started ${next.component!!.className} with url=${next.getStringExtra("url")}")

        val main = MainScreen(next)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        println("MainActivity shows ${main.fragment.javaClass.simpleName}; its WebView loaded ${main.loadedUrl}")
        println("user agent: ${main.webView.settings.userAgentString}")
    }
}
