package com.bridetec.popcornplanet.databinding

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.core.view.ViewCompat.requireViewById
import androidx.core.widget.ContentLoadingProgressBar
import com.bridetec.popcornplanet.R

/** layout/activity_splash */
class ActivitySplashBinding(root: View) : PlainBinding(root)

/** layout/activity_main */
class ActivityMainBinding(root: View) : PlainBinding(root)

/** layout/fragment_webview */
class FragmentWebviewBinding(root: View) : PlainBinding(root) {
    val webview: WebView = requireViewById(root, R.id.webview)
    val viewMenubar: View = requireViewById(root, R.id.view_menubar)
    val progressBar: ContentLoadingProgressBar = requireViewById(root, R.id.progress_bar)
    val menubar = MenubarBinding(requireViewById(root, R.id.menubar))
}

/** layout/menubar, included in fragment_webview as @id/menubar */
class MenubarBinding(root: View) : PlainBinding(root) {
    val bottomView: View = requireViewById(root, R.id.bottom_view)
    val btnStory: View = requireViewById(root, R.id.btn_story)
    val btnPress: View = requireViewById(root, R.id.btn_press)
    val btnHome: View = requireViewById(root, R.id.btn_home)
    val btnPlay: View = requireViewById(root, R.id.btn_play)
    val btnCitizen: View = requireViewById(root, R.id.btn_citizen)
    val ivStory: ImageView = requireViewById(root, R.id.iv_story)
    val ivPress: ImageView = requireViewById(root, R.id.iv_press)
    val ivHome: ImageView = requireViewById(root, R.id.iv_home)
    val ivPlay: ImageView = requireViewById(root, R.id.iv_play)
    val ivCitizen: ImageView = requireViewById(root, R.id.iv_citizen)
}
