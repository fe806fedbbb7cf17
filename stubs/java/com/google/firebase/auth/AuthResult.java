// Stand-in for Firebase Auth's com.google.firebase.auth.AuthResult: the outcome of a successful sign-in.
package com.google.firebase.auth;

public final class AuthResult {
    AuthResult() {
    }
}
