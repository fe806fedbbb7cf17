// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult: the app install's id and push token.
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String id;
    private final String token;

    InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    /** Never null. */
    public String getToken() {
        return token;
    }
}
