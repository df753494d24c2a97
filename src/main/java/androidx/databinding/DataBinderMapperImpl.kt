package androidx.databinding

import android.view.View
import com.bridetec.popcornplanet.R
import com.bridetec.popcornplanet.databinding.ActivityMainBinding
import com.bridetec.popcornplanet.databinding.ActivitySplashBinding
import com.bridetec.popcornplanet.databinding.FragmentWebviewBinding
import com.bridetec.popcornplanet.databinding.MenubarBinding

/**
 * Normally written by the data binding compiler, which this build doesn't run: DataBindingUtil
 * creates it to map a layout (or a root view's "layout/<name>_0" tag) to the app's binding class.
 */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? {
        return when (layoutId) {
            R.layout.activity_splash -> ActivitySplashBinding(view)
            R.layout.activity_main -> ActivityMainBinding(view)
            R.layout.fragment_webview -> FragmentWebviewBinding(view)
            R.layout.menubar -> MenubarBinding(view)
            else -> null
        }
    }

    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int {
        return when (tag) {
            "layout/activity_splash_0" -> R.layout.activity_splash
            "layout/activity_main_0" -> R.layout.activity_main
            "layout/fragment_webview_0" -> R.layout.fragment_webview
            "layout/menubar_0" -> R.layout.menubar
            else -> 0
        }
    }

    override fun convertBrIdToString(localId: Int): String? = null
}
