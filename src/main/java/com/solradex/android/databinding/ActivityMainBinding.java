/*
 * Abstract binding for the main layout that holds its container and bottom navigation view. It
 * passes 0 to super, so it tracks no observable fields.
 */
package com.solradex.android.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public abstract class ActivityMainBinding extends ViewDataBinding {
    public final ConstraintLayout container;
    public final BottomNavigationView navView;

    public ActivityMainBinding(Object _bindingComponent, View _root, ConstraintLayout container, BottomNavigationView navView) {
        super(0, _root, _bindingComponent);
        this.container = container;
        this.navView = navView;
    }
}
