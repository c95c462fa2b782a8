/*
 * Abstract binding for the language-switch screen. It holds the included toolbar binding and three
 * image views as final fields set once in the constructor; the 0 passed up means no observable
 * fields are tracked.
 */
package com.solradex.android.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class ActivitySwitchLanguageBinding extends ViewDataBinding {

    public final IncludeToolbarBinding actionBar;
    public final ImageView ivEnglish;
    public final ImageView ivSimplifiedChinese;
    public final ImageView ivTraditionalChinese;

    public ActivitySwitchLanguageBinding(Object _bindingComponent, View _root,
            IncludeToolbarBinding actionBar, ImageView ivEnglish, ImageView ivSimplifiedChinese,
            ImageView ivTraditionalChinese) {
        super(0, _root, _bindingComponent);
        this.actionBar = actionBar;
        this.ivEnglish = ivEnglish;
        this.ivSimplifiedChinese = ivSimplifiedChinese;
        this.ivTraditionalChinese = ivTraditionalChinese;
    }

}
