/* Stand-in for the Facebook SDK's profile (a sign-in service, not rebuilt here): it keeps no profile. */
package com.facebook;

public final class Profile {
    public static Profile getCurrentProfile() {
        return null;
    }
}
