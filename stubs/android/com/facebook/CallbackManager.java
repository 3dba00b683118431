/*
 * Stand-in for the Facebook SDK's callback manager (a sign-in service, not rebuilt here): the stand-in
 * LoginButton answers at once, so no activity result belongs to Facebook.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false, whereas the SDK's manager claims its own login results.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
