/*
 * Empty view model that only fills SplashActivity's base-class type.
 */
package com.bridetec.popcornplanet.view.splash

import androidx.lifecycle.ViewModel

class SplashViewModel : ViewModel()
