/*
 * Closes the fragment's bottom sheet dialog on click; nothing happens while no dialog is set.
 */
package com.solradex.android.ui.fragment.accelerate

import android.view.View

class BottomSheetCloseClickListener(val fragment: AccelerateFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.bottomSheetDialog?.dismiss()
    }
}
