/*
 * Abstract binding for the login layout that holds its nine views and the current LoginViewModel.
 * The concrete subclass finds the views, fills these fields through the constructor and implements
 * setLoginViewModel.
 */
package com.solradex.android.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.ViewDataBinding;

import com.solradex.android.ui.login.LoginViewModel;
import com.solradex.android.util.SimpleButton;

public abstract class ActivityLoginBinding extends ViewDataBinding {
    public final AppCompatEditText editMailbox;
    public final EditText editPassword;
    public final RadioButton emailLoginMode;
    public final TextView guidingLanguage;
    public final SimpleButton login;
    public final ImageView passwordVisible;
    public final RadioButton phoneLoginMode;
    public final Button sendSms;
    public final TextView switchLanguage;
    /**
     * Assigned by setLoginViewModel and may be null. The subclass then treats every view-model
     * value as absent.
     */
    public LoginViewModel mLoginViewModel;

    public abstract void setLoginViewModel(LoginViewModel loginViewModel);

    public ActivityLoginBinding(Object _bindingComponent, View _root, AppCompatEditText editMailbox, EditText editPassword, RadioButton emailLoginMode, TextView guidingLanguage, SimpleButton login, ImageView passwordVisible, RadioButton phoneLoginMode, Button sendSms, TextView switchLanguage) {
        // The 5 is the number of observable fields the binding tracks, matching local field ids 0
        // to 4 in ActivityLoginBindingImpl.onFieldChange.
        super(5, _root, _bindingComponent);
        this.editMailbox = editMailbox;
        this.editPassword = editPassword;
        this.emailLoginMode = emailLoginMode;
        this.guidingLanguage = guidingLanguage;
        this.login = login;
        this.passwordVisible = passwordVisible;
        this.phoneLoginMode = phoneLoginMode;
        this.sendSms = sendSms;
        this.switchLanguage = switchLanguage;
    }
}
