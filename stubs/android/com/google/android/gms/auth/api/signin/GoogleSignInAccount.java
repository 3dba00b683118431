/* Stand-in for a Google account (a sign-in service, not rebuilt here), made by a test's own call. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id, idToken, email, displayName;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
