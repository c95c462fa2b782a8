/*
 * Switches the fragment to intelligent mode on click, passing the label resource and the key
 * intelligent_mode to changeMode.
 */
package com.solradex.android.ui.fragment.accelerate

import android.view.View

import com.pt.android.proxy.sync.R

class IntelligentModeClickListener(val fragment: AccelerateFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.changeMode(R.string.intelligent_mode, "intelligent_mode")
    }
}
