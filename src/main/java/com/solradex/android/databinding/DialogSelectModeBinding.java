/*
 * Abstract binding for the mode-selection dialog. It holds the cancel text, the two mode
 * backgrounds and the two check images as final fields, plus the AccelerateViewModel that the
 * subclass reads when it binds. The 1 passed to the base constructor reserves one observable slot,
 * which the subclass uses for the view model's modeType field.
 */
package com.solradex.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.solradex.android.ui.fragment.accelerate.AccelerateViewModel;

public abstract class DialogSelectModeBinding extends ViewDataBinding {

    public AccelerateViewModel mAccelerateViewModel;
    public final TextView btnCancel;
    public final TextView globalBg;
    public final TextView intelligentModeBg;
    public final ImageView ivGlobal;
    public final ImageView ivintelligent;

    // ViewModel
    public abstract void setAccelerateViewModel(
            AccelerateViewModel accelerateViewModel);

    public DialogSelectModeBinding(Object _bindingComponent, View _root,
            TextView btnCancel, TextView globalBg, TextView intelligentModeBg,
            ImageView ivGlobal, ImageView ivintelligent) {
        super(1, _root, _bindingComponent);
        this.btnCancel = btnCancel;
        this.globalBg = globalBg;
        this.intelligentModeBg = intelligentModeBg;
        this.ivGlobal = ivGlobal;
        this.ivintelligent = ivintelligent;
    }

}
