/*
 * Fetches the messaging push token and then the installation ID, stores each under a preference
 * key, and opens MainActivity with any click_action extra as its URL before finishing. The two
 * lookups run one after the other in completion listeners. The main screen opens whether either
 * lookup succeeds or fails.
 */
package com.bridetec.popcornplanet.view.splash

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.viewModels
import com.bridetec.popcornplanet.R
import com.bridetec.popcornplanet.common.PreferenceManager
import com.bridetec.popcornplanet.databinding.ActivitySplashBinding
import com.bridetec.popcornplanet.view.base.BaseActivity
import com.bridetec.popcornplanet.view.main.MainActivity
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging

class SplashActivity : BaseActivity<ActivitySplashBinding, SplashViewModel>(R.layout.activity_splash) {
    override fun onCreate(binding: ActivitySplashBinding, savedInstanceState: Bundle?) {
        binding.lifecycleOwner = this
    }

    override val viewModel: SplashViewModel by viewModels()

    override fun subscribeViewModel(viewModel: SplashViewModel) {
        getToken()
    }

    private fun getToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e("testLog", "Fetching FCM registration token failed", task.exception)
                // Continue with the installation ID even without a push token
                getFirebaseDeviceId()
                return@addOnCompleteListener
            }

            val token = task.result

            // Stored under PUSH_TOKEN; nothing is stored when the token request fails.
            PreferenceManager.setString(this, "PUSH_TOKEN", token)

            getFirebaseDeviceId()
        }
    }

    private fun getFirebaseDeviceId() {
        FirebaseInstallations.getInstance().id.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val installationId = task.result
                PreferenceManager.setString(this, "DEVICE_ID", installationId)
            } else {
                Log.e("testLog", "Unable to get Installation ID")
            }
            // Reached on success and on failure, so the splash screen moves on once the ID lookup
            // completes.
            startMainActivity()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // A click_action in a new intent opens MainActivity directly. It does not rerun the token
        // chain or finish this activity.
        intent?.extras?.getString("click_action")?.let {
            MainActivity.startActivity(this, it)
        }
    }

    fun startMainActivity() {
        // Missing extras give a null URL, which MainActivity ignores.
        val url = intent?.extras?.getString("click_action")
        MainActivity.startActivity(this, url)
        finish()
    }
}
