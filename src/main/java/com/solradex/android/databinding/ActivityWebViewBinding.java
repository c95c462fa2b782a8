/*
 * Abstract binding for the web-view screen. It keeps the included toolbar binding, a progress bar
 * and the web view as final fields set once in the constructor, and tracks no observable fields,
 * as the 0 passed up shows.
 */
package com.solradex.android.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

public abstract class ActivityWebViewBinding extends ViewDataBinding {

    public final IncludeToolbarBinding actionBar;
    public final ProgressBar progressBar;
    public final WebView webView;

    public ActivityWebViewBinding(Object _bindingComponent, View _root,
            IncludeToolbarBinding actionBar, ProgressBar progressBar, WebView webView) {
        super(0, _root, _bindingComponent);
        this.actionBar = actionBar;
        this.progressBar = progressBar;
        this.webView = webView;
    }

}
