/*
 * Click handler shared by two kinds of views, with classId choosing the branch and target holding
 * the matching object. For the mode button it shows a bottom sheet bound to the fragment's view
 * model and preselects the mode saved under mode_type. It hands cancel, mode and show events to
 * listeners built with the same fragment.
 */
package com.solradex.android.ui.fragment.accelerate

import android.text.Editable
import android.view.View
import android.widget.EditText
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.pt.android.proxy.sync.R
import com.solradex.android.databinding.DialogSelectModeBinding
import com.solradex.android.util.MMKvUtil

/**
 * Dispatches by classId: 0 opens the mode-selection bottom sheet for an AccelerateFragment target,
 * any other value clears the text field of a TextInputLayout target (its clear-text end icon).
 */
class NodeModeClickListener(
    val classId: Int,
    val target: Any,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (this.classId) {
            0 -> {
                // The cast is unchecked: classId 0 requires an AccelerateFragment target, or a
                // ClassCastException is thrown.
                val fragment: AccelerateFragment = this.target as AccelerateFragment
                // The dialog is created once and kept on the fragment, so later clicks reuse it.
                if (fragment.bottomSheetDialog == null) {
                    fragment.bottomSheetDialog = BottomSheetDialog(fragment.requireContext())
                }
                // A fresh layout is inflated on every click and replaces the dialog's previous
                // content, so bindings and listeners never carry over between openings.
                val inflate =
                    fragment.layoutInflater.inflate(
                        R.layout.dialog_select_mode, null)
                // Reuses an existing binding on the view or creates one from the layout tag
                val dataBinding: DialogSelectModeBinding =
                    DataBindingUtil.bind<DialogSelectModeBinding>(inflate) as DialogSelectModeBinding
                dataBinding.setAccelerateViewModel(fragment.accelerateViewModel)
                fragment.bottomSheetDialog?.setContentView(inflate)

                val modeType: String? =
                    MMKvUtil.kv.decodeString("mode_type", null)
                // Any stored value other than intelligent_mode, including none, selects
                // global_mode; e.g. a first launch with nothing saved shows global.
                if (modeType == "intelligent_mode") {
                    fragment.accelerateViewModel.modeType.set(
                        "intelligent_mode")
                } else {
                    fragment.accelerateViewModel.modeType.set(
                        "global_mode")
                }
                dataBinding.btnCancel.setOnClickListener(
                    BottomSheetCloseClickListener(
                        fragment))
                dataBinding.intelligentModeBg.setOnClickListener(
                    IntelligentModeClickListener(
                        fragment))
                dataBinding.globalBg.setOnClickListener(
                    GlobalModeClickListener(
                        fragment))

                fragment.bottomSheetDialog?.setOnShowListener(
                    BottomSheetShowListener(
                        fragment))
                fragment.bottomSheetDialog?.show()
            }
            else -> {
                // Other classId values require a TextInputLayout target.
                val editText: EditText? =
                    (target as TextInputLayout).editText
                // Without an edit text nothing happens. After clearing, the end icon state is
                // refreshed so it matches the now empty field.
                if (editText != null) {
                    val text: Editable? = editText.text
                    if (text != null) {
                        text.clear()
                    }
                    (target as TextInputLayout).refreshEndIconDrawableState()
                }
            }
        }
    }
}
