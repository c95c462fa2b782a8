/*
 * Builds the component name of the splash screen activity under this app's package;
 * MainApplication.appContext must be set before anything first touches this object.
 */
package com.solradex.android.constants

import android.content.ComponentName
import com.solradex.android.MainApplication

object Components {
    val MAIN_ACTIVITY = ComponentName(
        MainApplication.appContext.packageName,
        "com.solradex.android.ui.splash.SplashActivity"
    )
}
