/* Stand-in for a Firebase Auth credential (a sign-in service, not rebuilt here): a Google ID token. */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
