/*
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt here): nobody is signed in; a Google credential
 * signs in only the account that the Google sign-in stand-in holds with that ID token, else it fails.
 */
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        if (account == null || account.getIdToken() == null || !account.getIdToken().equals(credential.idToken))
            return Tasks.forException(new IllegalStateException("The credential is not valid"));
        currentUser = new FirebaseUser(account.getDisplayName(), account.getEmail());
        return Tasks.forResult(currentUser);
    }
}
