/*
 * Stand-in for Google sign-in (a sign-in service, not rebuilt here): a sign-in ends "cancelled" unless a
 * test's own call to setSignedInAccount chose the account the user signs in with.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static GoogleSignInAccount account;

    public static void setSignedInAccount(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The intent's data is not read; only the account a test set decides the answer.
        return account != null ? Tasks.forResult(account) : Tasks.forException(new ApiException(Status.RESULT_CANCELED));
    }
}
