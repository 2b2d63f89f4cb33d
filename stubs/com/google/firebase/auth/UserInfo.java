// Stand-in for the Firebase Authentication SDK (com.google.firebase:firebase-auth), which no registry serves:
// one provider entry of a signed-in user, with the members the app reads.
package com.google.firebase.auth;

public interface UserInfo {

    String getUid();

    String getProviderId();

    String getDisplayName();

    String getEmail();
}
