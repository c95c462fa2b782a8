/*
 * Switches the fragment to global mode on click, passing the label resource and the key
 * global_mode to changeMode.
 */
package com.solradex.android.ui.fragment.accelerate

import android.view.View

import com.pt.android.proxy.sync.R

class GlobalModeClickListener(val fragment: AccelerateFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.changeMode(R.string.global_schema, "global_mode")
    }
}
