package com.bridetec.popcornplanet.databinding

import android.view.View
import androidx.databinding.ViewDataBinding

/**
 * Stands in for the data binding compiler's output: the layouts hold no binding expressions, so a
 * binding only finds its views by id (in the classes below) and has nothing to execute.
 */
abstract class PlainBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    init {
        setRootTag(root)
    }

    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings(): Boolean = false
    override fun setVariable(variableId: Int, value: Any?): Boolean = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
}
