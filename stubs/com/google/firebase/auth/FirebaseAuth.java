// Stand-in for the Firebase Authentication SDK (com.google.firebase:firebase-auth), which no registry serves:
// signs in without a network. The account comes from the credential (the claims of a Google ID token, the
// e-mail of an e-mail sign-in, the provider of an OAuth sign-in), its uid is derived from it, and the
// signed-in user is kept in the app's SharedPreferences, so it survives a restart as Firebase's does.
// Tasks are real Play services tasks, already complete.
package com.google.firebase.auth;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class FirebaseAuth {

    private static final String PREFS_NAME = "standin_firebase_auth";

    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences prefs = prefs();
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            return null;
        }
        return new FirebaseUser(uid, prefs.getString("email", null), prefs.getString("name", null), prefs.getString("provider", null));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String account = credential.idToken;
        String email = null;
        String name = null;
        // A Google ID token is a JWT whose payload names the account (sub, email, name). A token that
        // is not one stands for an account of its own.
        String[] parts = credential.idToken.split("\\.");
        if (parts.length > 1) {
            try {
                JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
                account = claims.optString("sub", account);
                email = claims.optString("email", null);
                name = claims.optString("name", null);
            } catch (Exception e) {
                // not a JWT
            }
        }
        return signIn(credential.provider, account, email, name);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signIn("password", email.toLowerCase(Locale.ROOT), email, null);
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        return signIn(provider.providerId, provider.providerId, null, null);
    }

    public Task<AuthResult> getPendingAuthResult() {
        // No provider sign-in is ever left running in another activity.
        return null;
    }

    public void useAppLanguage() {
        // Only the language of Firebase's own e-mails and SMS, which the stand-in does not send.
    }

    public void signOut() {
        prefs().edit().clear().apply();
    }

    private Task<AuthResult> signIn(String provider, String account, String email, String name) {
        String uid = UUID.nameUUIDFromBytes((provider + ":" + account).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        prefs().edit()
                .putString("uid", uid)
                .putString("email", email)
                .putString("name", name)
                .putString("provider", provider)
                .apply();
        final FirebaseUser user = new FirebaseUser(uid, email, name, provider);
        AuthResult result = () -> user;
        return Tasks.forResult(result);
    }

    private static SharedPreferences prefs() {
        // Firebase keeps its state per app; the stand-in reads the current app's preferences.
        return ActivityThread.currentApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
