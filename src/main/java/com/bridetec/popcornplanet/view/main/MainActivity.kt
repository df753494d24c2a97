/*
 * Hosts the navigation graph and forwards a URL to the web fragment shown in the nav host. The URL
 * travels as the "url" extra set by startActivity. It is read once at creation and again on each
 * onNewIntent, and it is delivered after a one-second delay.
 */
package com.bridetec.popcornplanet.view.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.bridetec.popcornplanet.R
import com.bridetec.popcornplanet.databinding.ActivityMainBinding
import com.bridetec.popcornplanet.view.base.BaseActivity
import com.bridetec.popcornplanet.view.web.WebViewFragment

class MainActivity : BaseActivity<ActivityMainBinding, MainViewModel>(R.layout.activity_main) {
    companion object {
        fun startActivity(activity: Activity, url: String?) {
            val intent = Intent(activity, MainActivity::class.java).apply {
                putExtra("url", url)
            }
            activity.startActivity(intent)
        }
    }

    override val viewModel: MainViewModel by viewModels()

    override fun onCreate(binding: ActivityMainBinding, savedInstanceState: Bundle?) {
        binding.lifecycleOwner = this
    }

    override fun subscribeViewModel(viewModel: MainViewModel) {
        // A missing or null extra makes pushUrl do nothing.
        pushUrl(intent?.getStringExtra("url"))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        pushUrl(intent?.getStringExtra("url"))
    }

    private fun pushUrl(url: String?) {
        url?.let {
            // The foreground fragment is looked up only after the delay; if it is not a
            // WebViewFragment at that moment, the URL is dropped.
            Handler(Looper.getMainLooper()).postDelayed({
                val foregroundFragment = getForegroundFragment()
                if (foregroundFragment is WebViewFragment) {
                    foregroundFragment.pushUrl(url)
                }
            }, 1000)
        }
    }

    private fun getForegroundFragment(): Fragment? {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        // Takes the first child of the nav host's fragment manager; get(0) throws if that list is
        // empty.
        return navHostFragment?.childFragmentManager?.fragments?.get(0)
    }
}
