/*
 * Empty view model that only fills MainActivity's base-class type.
 */
package com.bridetec.popcornplanet.view.main

import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel()
