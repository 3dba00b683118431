/*
 * Stand-in for the Facebook SDK's login button (a sign-in service, not rebuilt here): a plain Button whose
 * click answers "cancelled" unless a test signed a user in with AccessToken.setCurrentAccessToken.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored: no permission is requested or kept, unlike the SDK's button.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (callback != null) {
            if (token == null) callback.onCancel();
            else callback.onSuccess(new LoginResult(token));
        }
        return handled;
    }
}
