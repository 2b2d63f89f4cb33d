// Stand-in for the Firebase Authentication SDK (com.google.firebase:firebase-auth), which no registry serves:
// the result of a successful sign-in.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
