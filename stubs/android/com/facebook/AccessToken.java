/*
 * Stand-in for the Facebook SDK's access token (a sign-in service, not rebuilt here): no user is signed in
 * unless a test's own call to setCurrentAccessToken signs one in. The token holds the user's Graph fields.
 */
package com.facebook;

import org.json.JSONObject;

import java.util.Set;

public final class AccessToken {
    private static AccessToken current;
    private final JSONObject user;
    private final Set<String> permissions;

    public AccessToken(JSONObject user, Set<String> permissions) {
        this.user = user;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    JSONObject getUser() {
        return user;
    }
}
