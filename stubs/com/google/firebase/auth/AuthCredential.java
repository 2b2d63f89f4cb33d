// Stand-in for the Firebase Authentication SDK (com.google.firebase:firebase-auth), which no registry serves:
// a sign-in credential of a provider (made by GoogleAuthProvider.getCredential).
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }

    public String getProvider() {
        return provider;
    }
}
