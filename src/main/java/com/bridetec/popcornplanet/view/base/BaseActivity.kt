/*
 * Gives activities a fixed startup order: inflate the data-binding layout as the content view,
 * hand the binding to the subclass, then let the subclass subscribe to its view model.
 */
package com.bridetec.popcornplanet.view.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel

abstract class BaseActivity<B : ViewDataBinding, VM : ViewModel>(@LayoutRes private val layoutRes: Int) : AppCompatActivity() {
    lateinit var binding: B

    abstract val viewModel: VM

    abstract fun onCreate(binding: B, savedInstanceState: Bundle?)
    abstract fun subscribeViewModel(viewModel: VM)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, layoutRes)

        // Subclass setup runs before subscription, so subscription code can rely on binding
        // settings such as lifecycleOwner already being applied.
        onCreate(binding, savedInstanceState)

        subscribeViewModel(viewModel)
    }
}
