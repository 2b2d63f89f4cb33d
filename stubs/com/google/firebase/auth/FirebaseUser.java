// Stand-in for the Firebase Authentication SDK (com.google.firebase:firebase-auth), which no registry serves:
// the signed-in user. Its ID token is an unsigned JWT whose payload carries user_id, email, name and
// firebase.sign_in_provider, so that the stand-in server can read who is calling.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {

    private final String uid;
    private final String email;
    private final String displayName;
    private final String providerId;

    FirebaseUser(String uid, String email, String displayName, String providerId) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.providerId = providerId;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(this);
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String payload = "{\"user_id\":" + quote(uid) + ",\"email\":" + quote(email) + ",\"name\":" + quote(displayName)
                + ",\"firebase\":{\"sign_in_provider\":" + quote(providerId) + "}}";
        return Tasks.forResult(new GetTokenResult(base64Url("{\"alg\":\"none\"}") + "." + base64Url(payload) + "."));
    }

    private static String quote(String value) {
        return value == null ? "null" : JSONObject.quote(value);
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
