/*
 * Gives fragments the same order as the activity base: the Fragment constructor inflates the
 * layout, then the view is bound, passed to the subclass, and its view model is subscribed.
 */
package com.bridetec.popcornplanet.view.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

abstract class BaseFragment<B : ViewDataBinding, VM : ViewModel>(@LayoutRes layoutRes: Int) : Fragment(layoutRes) {
    lateinit var binding: B

    abstract val viewModel: VM

    abstract fun onViewCreated(binding: B, savedInstanceState: Bundle?)
    abstract fun subscribeViewModel(viewModel: VM)
    abstract fun onBackPressed()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the view has no data-binding layout, bind returns null, both subclass hooks are
        // skipped, and binding stays uninitialised.
        this.binding = DataBindingUtil.bind(view) ?: return

        onViewCreated(binding, savedInstanceState)

        subscribeViewModel(viewModel)
    }
}
