/*
 * Abstract binding for the splash layout. It exposes no views and declares a view-model setter
 * that takes no argument.
 */
package com.solradex.android.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ActivitySplashBinding extends ViewDataBinding {

    public ActivitySplashBinding(Object _bindingComponent, View _root) {
        super(0, _root, _bindingComponent);
    }

    // ViewModel
    public abstract void setSplashViewModel();

}
