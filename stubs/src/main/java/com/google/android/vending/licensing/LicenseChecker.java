/*
 * Stand-in for the Play licensing library's LicenseChecker. No licence server can be reached
 * here, and this stand-in never grants a licence: every check answers "not licensed", never
 * allow and never RETRY.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public void onDestroy() {
    }
}
