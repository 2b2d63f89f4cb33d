/*
 * Signs out of Firebase Auth, but only when ApplicationClass currently holds a Firebase user.
 */
package com.evvalia.twozerotwo.util;

import com.google.firebase.auth.FirebaseAuth;
import com.evvalia.twozerotwo.com.ApplicationClass;

public class FirebaseUtils {

    public static void signOut() {
        if (ApplicationClass.getInstance().getFirebaseUser() != null) {
            FirebaseAuth.getInstance().signOut();
        }
    }
}
