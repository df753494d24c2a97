package androidx.databinding

/**
 * Normally written by the data binding compiler; the app has no binding adapters, so it is empty.
 */
interface DataBindingComponent
