/*
 * Styles the fragment's bottom sheet dialog each time it is shown: its window gets a transparent
 * background, bottom gravity, full width and a height that wraps its content.
 */
package com.solradex.android.ui.fragment.accelerate

import android.content.DialogInterface
import android.view.Gravity
import android.view.Window
import android.view.WindowManager

class BottomSheetShowListener(val fragment: AccelerateFragment) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface) {
        val window: Window? = fragment.bottomSheetDialog?.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setGravity(Gravity.BOTTOM)
        // Stretch the sheet over the full width at the bottom of the screen
        val layoutParams = WindowManager.LayoutParams()
        // Starting from a copy of the current attributes keeps the window's other settings, so
        // only width and height change.
        layoutParams.copyFrom(window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setAttributes(layoutParams)
    }
}
