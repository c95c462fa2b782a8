/*
 * Abstract binding for the accelerate screen. It holds the included toolbar binding, the wave
 * view, the start image, two TextDrawable labels and two text views as final fields assigned once
 * in the constructor. It tracks no observables, as the 0 passed to the base constructor shows.
 */
package com.solradex.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.solradex.android.util.TextDrawable;
import com.solradex.android.util.WaveView;

public abstract class FragmentAccelerateBinding extends ViewDataBinding {

    public static final int initialized = 0;
    public final IncludeToolbarBinding actionBar;
    public final WaveView btnRippleImageView;
    public final ImageView icBtnStart;
    public final TextDrawable nodeMode;
    public final TextDrawable nodeName;
    public final TextView textLinkTime;
    public final TextView textStartHit;

    public FragmentAccelerateBinding(Object _bindingComponent, View _root,
            IncludeToolbarBinding actionBar, WaveView btnRippleImageView, ImageView icBtnStart,
            TextDrawable nodeMode, TextDrawable nodeName, TextView textLinkTime,
            TextView textStartHit) {
        super(0, _root, _bindingComponent);
        this.actionBar = actionBar;
        this.btnRippleImageView = btnRippleImageView;
        this.icBtnStart = icBtnStart;
        this.nodeMode = nodeMode;
        this.nodeName = nodeName;
        this.textLinkTime = textLinkTime;
        this.textStartHit = textStartHit;
    }

}
