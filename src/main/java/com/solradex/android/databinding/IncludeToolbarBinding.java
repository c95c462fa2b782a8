package com.solradex.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pt.android.proxy.sync.R;

/**
 * View binding of include_toolbar: the back arrow, the title and the headphone icon.
 */
public final class IncludeToolbarBinding {
    public final View rootView;
    public final ImageView ivBack;
    public final TextView toolbarTitle;
    public final ImageView icHeadphone;

    private IncludeToolbarBinding(View rootView, ImageView ivBack, TextView toolbarTitle, ImageView icHeadphone) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.toolbarTitle = toolbarTitle;
        this.icHeadphone = icHeadphone;
    }

    public static IncludeToolbarBinding bind(View rootView) {
        return new IncludeToolbarBinding(rootView, rootView.findViewById(R.id.ivBack),
                rootView.findViewById(R.id.toolbarTitle), rootView.findViewById(R.id.icHeadphone));
    }
}
