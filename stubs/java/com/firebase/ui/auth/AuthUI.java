// Stand-in for FirebaseUI's com.firebase.ui.auth.AuthUI: only getApplicationContext(), which the app calls.
package com.firebase.ui.auth;

import android.content.Context;

public final class AuthUI {
    private AuthUI() {
    }

    /**
     * The application's Context. The real AuthUI keeps the one FirebaseApp was started with; this
     * stand-in asks the framework for the running Application through the hidden, public
     * android.app.ActivityThread.currentApplication() (present in android-all; reflection keeps the
     * code compiling against the public SDK too).
     */
    public static Context getApplicationContext() {
        try {
            Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (application != null) return (Context) application;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
        throw new IllegalStateException("no running application");
    }
}
