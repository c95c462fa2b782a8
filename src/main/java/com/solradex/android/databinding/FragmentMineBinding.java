/*
 * Abstract binding for the account screen. It exposes eight text views and three SimpleButton
 * views as final fields assigned once in the constructor. The 0 passed to the base constructor
 * means no observable fields are tracked.
 */
package com.solradex.android.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.solradex.android.util.SimpleButton;

public abstract class FragmentMineBinding extends ViewDataBinding {

    public static final int initialized = 0;
    public final TextView accountBalance;
    public final SimpleButton companyOfficial;
    public final SimpleButton contactUs;
    public final TextView expirationDay;
    public final TextView expirationTime;
    public final TextView ivVersion;
    public final SimpleButton loginOut;
    public final TextView nickName;
    public final TextView unusedTraffic;
    public final TextView userId;
    public final TextView userLevel;

    /**
     * Parameters arrive in alphabetical field order, which the subclass must match when it picks
     * views out of its slot array.
     */
    public FragmentMineBinding(Object _bindingComponent, View _root, TextView accountBalance,
            SimpleButton companyOfficial, SimpleButton contactUs, TextView expirationDay,
            TextView expirationTime, TextView ivVersion, SimpleButton loginOut, TextView nickName,
            TextView unusedTraffic, TextView userId, TextView userLevel) {
        super(0, _root, _bindingComponent);
        this.accountBalance = accountBalance;
        this.companyOfficial = companyOfficial;
        this.contactUs = contactUs;
        this.expirationDay = expirationDay;
        this.expirationTime = expirationTime;
        this.ivVersion = ivVersion;
        this.loginOut = loginOut;
        this.nickName = nickName;
        this.unusedTraffic = unusedTraffic;
        this.userId = userId;
        this.userLevel = userLevel;
    }

}
