/*
 * Reads the package name once; appContext must already be set.
 */
@file:JvmName("GlobalKt")

package com.solradex.android.util

import com.solradex.android.MainApplication

val packageName: String = MainApplication.appContext.packageName
