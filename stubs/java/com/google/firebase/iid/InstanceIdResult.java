// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult: the app install's push token.
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    /** Never null. */
    public String getToken() {
        return token;
    }
}
