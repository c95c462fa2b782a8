/*
 * Binds the login layout to LoginViewModel in both directions. Three text views write their edits
 * back into ObservableFields, and the mail-mode flag switches hints, icons and visibility. Shared
 * state is the mDirtyFlags mask: bits 0x1 to 0x10 stand for the five observed fields, 0x20 for a
 * new view model and 0x40 for the first bind. Field callbacks and setLoginViewModel set bits and
 * request a rebind. executeBindings takes and clears the mask under the lock, then reads and
 * applies only the parts whose bits are set.
 */
package com.solradex.android.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.CallbackRegistry;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.pt.android.proxy.sync.R;
import com.solradex.android.ui.login.LoginViewModel;
import com.solradex.android.util.SimpleButton;

public final class ActivityLoginBindingImpl extends ActivityLoginBinding  {
  /**
   * Maps view ids to slots in the bindings array from mapBindings. Slots 5 to 10 are found by id
   * and slots 0 to 4 by layout tag, so R.id.login lands in slot 10 and is cast to SimpleButton in
   * the constructor.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.switch_language, 5);
        sViewsWithIds.put(R.id.guiding_language, 6);
        sViewsWithIds.put(R.id.switch_login_mode, 7);
        sViewsWithIds.put(R.id.email_login_mode, 8);
        sViewsWithIds.put(R.id.phone_login_mode, 9);
        sViewsWithIds.put(R.id.login, 10);
    }

    /**
     * Copies editMailbox's text into viewModel.txMail. With a null view model or a null field the
     * edit is silently dropped.
     */
    public InverseBindingListener editMailboxandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public final void onChange() {
            String editMailboxText = ((TextView)editMailbox).getText().toString();
            LoginViewModel viewModel = mLoginViewModel;
            if (viewModel != null) {
                ObservableField<String> field = viewModel.txMail;
                if (field != null) {
                    field.set(editMailboxText);
                }
            }
        }
    };
    /**
     * Copies editPassword's text into viewModel.txPassword, under the same null rules.
     */
    public InverseBindingListener editPasswordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public final void onChange() {
            String editPasswordText = editPassword.getText().toString();
            LoginViewModel viewModel = mLoginViewModel;
            if (viewModel != null) {
                ObservableField<String> field = viewModel.txPassword;
                if (field != null) {
                    field.set(editPasswordText);
                }
            }
        }
    };
    /**
     * Copies the sendSms button's text, which is a TextView's text, into
     * viewModel.txCodeCountdown.
     */
    public InverseBindingListener sendSmsandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public final void onChange() {
            String sendSmsText = sendSms.getText().toString();
            LoginViewModel viewModel = mLoginViewModel;
            if (viewModel != null) {
                ObservableField<String> field = viewModel.txCodeCountdown;
                if (field != null) {
                    field.set(sendSmsText);
                }
            }
        }
    };
    /**
     * Bit layout as given in the file's opening comment. The constructor replaces the -1 with 0x40
     * before the first bind.
     */
    public long mDirtyFlags = -1;

    public ActivityLoginBindingImpl(View root, DataBindingComponent bindingComponent) {
        // mapBindings fills 11 slots from the view tree, one per view referenced below.
        this(root, bindingComponent, ViewDataBinding.mapBindings(root, 11, sViewsWithIds));
    }

    private ActivityLoginBindingImpl(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        super(bindingComponent, root, (AppCompatEditText) bindings[1], (EditText) bindings[2], (RadioButton) bindings[8], (TextView) bindings[6], (SimpleButton) bindings[10], (ImageView) bindings[4], (RadioButton) bindings[9], (Button) bindings[3], (TextView) bindings[5]);
        // These views were located through their layout tags, which are cleared once the views are
        // found.
        this.editMailbox.setTag(null);
        this.editPassword.setTag(null);
        ((NestedScrollView) bindings[0]).setTag(null);
        this.passwordVisible.setTag(null);
        this.sendSms.setTag(null);
        // Stores this binding on the root under R.id.dataBinding so it can be fetched from the
        // view.
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // 0x40 marks the first bind. It forces every value to be computed and is the only
                // bit that installs the text watchers.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // True while any dirty bit is still set.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setLoginViewModel(LoginViewModel loginViewModel) {
        this.mLoginViewModel = loginViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        CallbackRegistry callbacks;
        synchronized(this) {
            callbacks = mCallbacks;
        }
        if (callbacks != null) {
            callbacks.notifyCallbacks(this, 2);
        }
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        switch (localFieldId) {
            case 0 :
                return onChangeLoginViewModelTxMail((ObservableField) object, fieldId);
            case 1 :
                return onChangeLoginViewModelSendSmsState((ObservableField) object, fieldId);
            case 2 :
                return onChangeLoginViewModelTxPassword((ObservableField) object, fieldId);
            case 3 :
                return onChangeLoginViewModelTxCodeCountdown((ObservableField) object, fieldId);
            case 4 :
                return onChangeLoginViewModelMailMode((ObservableField) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler sets bit 1 shifted left by its slot, here 0x1, and only when fieldId is 0.
     * Other fieldIds are ignored and return false.
     */
    private boolean onChangeLoginViewModelTxMail(ObservableField loginViewModelTxMail, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginViewModelSendSmsState(ObservableField loginViewModelSendSmsState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginViewModelTxPassword(ObservableField loginViewModelTxPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginViewModelTxCodeCountdown(ObservableField loginViewModelTxCodeCountdown, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginViewModelMailMode(ObservableField loginViewModelMailMode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        // Taking and clearing under the lock means a change that arrives mid-bind sets new bits
        // and gets its own pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so the whole pass uses one model. A null model leaves the defaults: null
        // strings and false booleans.
        LoginViewModel loginViewModel = mLoginViewModel;
        String loginViewModelTxMailGet = null;
        boolean loginViewModelSendSmsStateGet = false;
        String loginViewModelTxPasswordGet = null;
        String loginViewModelTxCodeCountdownGet = null;
        String editMailboxHint = null;
        String editPasswordHint = null;
        Drawable editMailboxDrawable = null;
        Drawable editPasswordDrawable = null;
        int sendSmsVisibility = 0;
        int passwordVisibleVisibility = 0;

        // 0x7f covers bits 0 to 6. Each sub-mask adds 0x20 and 0x40 to one field bit, for example
        // 0x61 is 0x1 plus 0x20 plus 0x40.
        if ((dirtyFlags & 0x7fL) != 0) {
            if ((dirtyFlags & 0x61L) != 0) {
                ObservableField<String> txMail = loginViewModel != null ? loginViewModel.txMail : null;
                // updateRegistration observes the current field in slot 0 and drops the previous
                // one, so fields of a replaced model stop triggering rebinds.
                updateRegistration(0, txMail);
                if (txMail != null) {
                    loginViewModelTxMailGet = txMail.mValue;
                }
            }
            if ((dirtyFlags & 0x62L) != 0) {
                ObservableField<Boolean> sendSmsState = loginViewModel != null ? loginViewModel.sendSmsState : null;
                updateRegistration(1, sendSmsState);
                Boolean sendSmsStateValue = sendSmsState != null ? sendSmsState.mValue : null;
                loginViewModelSendSmsStateGet = sendSmsStateValue != null ? sendSmsStateValue : false;
            }
            if ((dirtyFlags & 0x64L) != 0) {
                ObservableField<String> txPassword = loginViewModel != null ? loginViewModel.txPassword : null;
                updateRegistration(2, txPassword);
                if (txPassword != null) {
                    loginViewModelTxPasswordGet = txPassword.mValue;
                }
            }
            if ((dirtyFlags & 0x68L) != 0) {
                ObservableField<String> txCodeCountdown = loginViewModel != null ? loginViewModel.txCodeCountdown : null;
                updateRegistration(3, txCodeCountdown);
                if (txCodeCountdown != null) {
                    loginViewModelTxCodeCountdownGet = txCodeCountdown.mValue;
                }
            }
            if((dirtyFlags & 0x70L) != 0) {
                ObservableField<Boolean> mailMode = loginViewModel != null ? loginViewModel.mailMode : null;
                // Reading mailMode yields every mode-dependent value in one block. A null value
                // counts as phone mode.
                updateRegistration(4, mailMode);
                Boolean mailModeValue = mailMode != null ? mailMode.mValue : null;
                boolean loginViewModelMailModeGet = mailModeValue != null ? mailModeValue : false;
                if(loginViewModelMailModeGet) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x10000L;
                        dirtyFlags |= 0x40000L;
                } else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x8000L;
                        dirtyFlags |= 0x20000L;
                }

                // For example, with mail mode true you get the mailbox hint, email and lock icons,
                // the password hint, a visible passwordVisible and a GONE sendSms. False gives the
                // phone hint, phone and sms icons, the verification-code hint, a GONE
                // passwordVisible and a visible sendSms.
                editMailboxHint = this.editMailbox.getResources().getString(loginViewModelMailModeGet ? R.string.enter_mailbox : R.string.enter_phone_number);
                sendSmsVisibility = loginViewModelMailModeGet ? View.GONE : View.VISIBLE;
                editMailboxDrawable = AppCompatResources.getDrawable(this.editMailbox.getContext(), loginViewModelMailModeGet ? R.drawable.ic_email : R.drawable.ic_phone);
                editPasswordDrawable = AppCompatResources.getDrawable(this.editPassword.getContext(), loginViewModelMailModeGet ? R.drawable.ic_lock : R.drawable.ic_sms);
                passwordVisibleVisibility = loginViewModelMailModeGet ? View.VISIBLE : View.GONE;
                editPasswordHint = this.editPassword.getResources().getString(loginViewModelMailModeGet ? R.string.enter_password : R.string.verification_code);
            }
        }
        // Applied under the same 0x70 mask used to compute these values, so they are never pushed
        // while still at their defaults.
        if ((dirtyFlags & 0x70L) != 0) {
            // Put the drawable at the start at its intrinsic size, keeping the other compound drawables.
            TextView editMailboxView = this.editMailbox;
            if (editMailboxDrawable != null) {
                editMailboxDrawable.setBounds(0, 0, editMailboxDrawable.getIntrinsicWidth(), editMailboxDrawable.getIntrinsicHeight());
            }
            Drawable[] editMailboxGetCompoundDrawablesRelative = editMailboxView.getCompoundDrawablesRelative();
            // A null drawable clears the start slot, which is what a null model gives.
            editMailboxView.setCompoundDrawablesRelative(editMailboxDrawable, editMailboxGetCompoundDrawablesRelative[1], editMailboxGetCompoundDrawablesRelative[2], editMailboxGetCompoundDrawablesRelative[3]);
            this.editMailbox.setHint(editMailboxHint);
            TextView editPasswordView = this.editPassword;
            if (editPasswordDrawable != null) {
                editPasswordDrawable.setBounds(0, 0, editPasswordDrawable.getIntrinsicWidth(), editPasswordDrawable.getIntrinsicHeight());
            }
            Drawable[] editPasswordGetCompoundDrawablesRelative = editPasswordView.getCompoundDrawablesRelative();
            editPasswordView.setCompoundDrawablesRelative(editPasswordDrawable, editPasswordGetCompoundDrawablesRelative[1], editPasswordGetCompoundDrawablesRelative[2], editPasswordGetCompoundDrawablesRelative[3]);
            this.editPassword.setHint(editPasswordHint);
            this.passwordVisible.setVisibility(passwordVisibleVisibility);
            this.sendSms.setVisibility(sendSmsVisibility);
        }
        // Text is pushed only when txMail, the model or the first bind changed, so a mode switch
        // alone leaves the typed text alone.
        if ((dirtyFlags & 0x61L) != 0) {
            TextViewBindingAdapter.setText(this.editMailbox, loginViewModelTxMailGet);
        }
        // Watchers are installed only once. They read mLoginViewModel when they fire, so a new
        // model needs no reinstall.
        if ((dirtyFlags & 0x40L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.editMailbox, editMailboxandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editPassword, editPasswordandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.sendSms, sendSmsandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            TextViewBindingAdapter.setText(this.editPassword, loginViewModelTxPasswordGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            // Follows sendSmsState, which is false when unknown.
            this.sendSms.setEnabled(loginViewModelSendSmsStateGet);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            // Shows the countdown text on the button. Its watcher writes button text back into the
            // same field.
            TextViewBindingAdapter.setText(this.sendSms, loginViewModelTxCodeCountdownGet);
        }
    }
}
