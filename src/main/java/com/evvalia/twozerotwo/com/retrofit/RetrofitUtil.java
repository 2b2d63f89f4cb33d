/*
 * Builds and caches the HTTP stack for two backends: the main server and the system-check server.
 * For each one, a TLS socket factory is built from a BKS keystore in raw resources and paired with
 * an X509 trust manager. A hostname verifier compares the host with a configured IP, and the
 * result is wrapped in an OkHttpClient and a Retrofit instance with a JSON converter. The main
 * client adds an Authorization header read from token preferences, while the system-check client
 * forwards requests unchanged. Socket factories, trust managers and Retrofit instances live in
 * static fields and are created on first request.
 */
package com.evvalia.twozerotwo.com.retrofit;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.JSONConverterFactory.JSONConverterFactory;
import com.evvalia.twozerotwo.pref.PrefToken;
import com.evvalia.twozerotwo.util.CLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

public class RetrofitUtil {

    /**
     * loadSocketFactory fills both fields together. createTrustManager can also fill trustManager
     * with the platform default when it is requested before the keystore has been loaded.
     */
    private static SSLSocketFactory sslSocketFactory;
    private static X509TrustManager trustManager;

    /**
     * loadSysCheckSocketFactory fills both fields. createSysCheckTrustManager fills
     * sysCheckTrustManager with the platform default if it is requested first.
     */
    private static SSLSocketFactory sysCheckSslSocketFactory;
    private static X509TrustManager sysCheckTrustManager;

    /**
     * Built lazily by getRetrofit and kept in static fields. The Context passed on the first call
     * is therefore the one captured by the client's interceptor and used for the keystore load.
     */
    private static Retrofit retrofit;
    private static Retrofit sysCheckRetrofit;


    /**
     * Copies each request and adds an Authorization header with the token from token preferences.
     * The token is read at send time, so a token saved later applies to later requests without
     * rebuilding the client. A null or empty token sends the request without the header.
     */
    private static Interceptor createAuthInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                String authToken = PrefToken.readString(context, "opqntyhmtigdahjbqrnrtsadwto", "");
                if (authToken != null && !authToken.equals("")) {
                    requestBuilder.addHeader("Authorization", authToken);
                }

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        };
    }

    /**
     * Rebuilds each request without changes before passing it on.
     */
    private static Interceptor createPassthroughInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request request = original.newBuilder().build();
                return chain.proceed(request);
            }
        };
    }

    /**
     * Loads the bundled certificate keystore and builds a TLS context whose trust managers come
     * only from that keystore. The socket factory and the matching X509 trust manager are stored
     * in the static fields. Any exception is logged and null is returned without setting
     * sslSocketFactory, so the next getSSLSocketFactory call tries again.
     */
    private static SSLSocketFactory loadSocketFactory(Context context) {
        try {
            KeyStore trusted = KeyStore.getInstance("BKS");
            InputStream in = context.getResources().openRawResource(R.raw.mycert);
            try {
                trusted.load(in, "instanceof".toCharArray());
            } finally {
                // The stream is closed even when load throws.
                in.close();
            }

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory tmFactory = TrustManagerFactory.getInstance("X509");
            tmFactory.init(trusted);
            sslContext.init(null, tmFactory.getTrustManagers(), null);
            sslSocketFactory = sslContext.getSocketFactory();
            // The trust manager comes from the same factory as the socket factory, so the pair
            // handed to OkHttp trusts the same certificates.
            trustManager = findX509TrustManager(tmFactory);

            return sslSocketFactory;

        } catch (Exception e) {
            Log.e("MyApp", e.getMessage(), e);
        }

        return null;
    }

    /**
     * Returns the first X509TrustManager the factory offers, or null if it offers none.
     */
    private static X509TrustManager findX509TrustManager(TrustManagerFactory tmFactory) {
        for (TrustManager tm : tmFactory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    /**
     * Initialising with a null KeyStore gives a trust manager backed by the platform's default
     * trust store. Returns null if anything throws.
     */
    private static X509TrustManager createDefaultTrustManager() {
        try {
            TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmFactory.init((KeyStore) null);
            return findX509TrustManager(tmFactory);
        } catch (Exception e) {
            Log.e("RetrofitUtil", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Caches the default manager in the shared field, so getTrustManager returns it until
     * loadSocketFactory replaces it.
     */
    private static X509TrustManager createTrustManager() {
        trustManager = createDefaultTrustManager();

        return trustManager;
    }

    /**
     * The base URL comes from COMDATA.getSERVER_URL(true) and the client from getOkHttpClient, so
     * every call carries the auth interceptor and the custom TLS setup.
     */
    private static Retrofit createRetrofit(Context context) {
        return new Retrofit.Builder()
                .baseUrl(COMDATA.getSERVER_URL(true))
                .client(RetrofitUtil.getOkHttpClient(context))
                .addConverterFactory(JSONConverterFactory.create())
                .build();
    }

    /**
     * Same steps as loadSocketFactory, but with the system-check certificate resource, and it
     * fills the sysCheck fields.
     */
    private static SSLSocketFactory loadSysCheckSocketFactory(Context context) {
        try {
            KeyStore trusted = KeyStore.getInstance("BKS");
            InputStream in = context.getResources().openRawResource(R.raw.sys_check_mycert);

            try {
                trusted.load(in, "instanceof".toCharArray());
            } finally {
                in.close();
            }

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory tmFactory = TrustManagerFactory.getInstance("X509");
            tmFactory.init(trusted);
            sslContext.init(null, tmFactory.getTrustManagers(), null);
            sysCheckSslSocketFactory = sslContext.getSocketFactory();
            sysCheckTrustManager = findX509TrustManager(tmFactory);

            return sysCheckSslSocketFactory;
        } catch (Exception e) {
            Log.e("RetrofitUtil", e.getMessage(), e);
        }

        return null;
    }

    /**
     * System-check Retrofit has its own base URL and uses the passthrough client, so no
     * Authorization header is sent.
     */
    private static Retrofit createSysCheckRetrofit(Context context) {
        return new Retrofit.Builder()
                .baseUrl(COMDATA.getSYSCHECK_SERVER_URL())
                .client(RetrofitUtil.getSysCheckOkHttpClient(context))
                .addConverterFactory(JSONConverterFactory.create())
                .build();
    }

    /**
     * Caches the platform default manager in sysCheckTrustManager.
     */
    private static X509TrustManager createSysCheckTrustManager() {
        sysCheckTrustManager = createDefaultTrustManager();

        return sysCheckTrustManager;
    }

    /**
     * The verifier accepts a host only if it equals the COMDATA.getSERVER_IP() string exactly. The
     * platform default verifier is still called, but its result is only written to the debug log.
     * The finished client is built here.
     */
    private static OkHttpClient applyHostnameVerifier(OkHttpClient.Builder builder) {
        // Set custom hostname verifier
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String host, SSLSession sslSession) {
                CLog.d("" + HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession));
                return COMDATA.getSERVER_IP().equals(host);
            }
        };
        builder.hostnameVerifier(hostnameVerifier);

        return builder.build();
    }

    /**
     * Same as applyHostnameVerifier, but it compares against COMDATA.getSYS_CHECK_SERVER_IP().
     */
    private static OkHttpClient applySysCheckHostnameVerifier(OkHttpClient.Builder builder) {
        // Set custom hostname verifier
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String host, SSLSession sslSession) {
                CLog.d("" + HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession));
                return COMDATA.getSYS_CHECK_SERVER_IP().equals(host);
            }
        };
        builder.hostnameVerifier(hostnameVerifier);

        return builder.build();
    }

    /**
     * Creates one instance per server type on first use and caches it in that type's field. Both
     * enum constants have a case, so the default branch is not reached for them. A null serverType
     * throws NullPointerException at the switch.
     */
    public static Retrofit getRetrofit(RetrofitServerType serverType, Context context) {
        switch (serverType) {
            case COM:
                if (retrofit == null) {
                    retrofit = createRetrofit(context);
                }
                return retrofit;
            case SYS_CHECK:
                if (sysCheckRetrofit == null) {
                    sysCheckRetrofit = createSysCheckRetrofit(context);
                }
                return sysCheckRetrofit;
            default:
                return null;
        }
    }

    /**
     * Builds a new, uncached Retrofit with Retrofit's own default OkHttp client, so none of the
     * keystore, verifier or header settings apply. Retrofit rejects a base URL whose path does not
     * end in a slash.
     */
    public static Retrofit getRetrofitForHttp(String serverUrl) {
        return new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(JSONConverterFactory.create())
                .build();
    }

    /**
     * Same construction as getRetrofitForHttp.
     */
    public static Retrofit getSysCheckRetrofitForHttp(String serverUrl) {
        return new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(JSONConverterFactory.create())
                .build();
    }

    /**
     * Argument order matters. getSSLSocketFactory is evaluated first, and when it loads the
     * keystore it also fills trustManager. getTrustManager then returns the keystore's manager
     * instead of falling back to the platform default.
     */
    public static OkHttpClient getOkHttpClient(Context context) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Set SSL socket factory and trust manager
        builder.sslSocketFactory(
                getSSLSocketFactory(context),
                getTrustManager()
        );

        // Set auth header interceptor
        builder.interceptors().add(createAuthInterceptor(context));

        // The hostname verifier is added last, and applyHostnameVerifier builds the client.
        return applyHostnameVerifier(builder);
    }

    /**
     * Follows the same evaluation-order rule with the sysCheck fields. The passthrough interceptor
     * adds no header.
     */
    public static OkHttpClient getSysCheckOkHttpClient(Context context) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Set SSL socket factory and trust manager
        builder.sslSocketFactory(
                getSysCheckSSLSocketFactory(context),
                getSysCheckTrustManager()
        );

        builder.interceptors().add(createPassthroughInterceptor(context));

        return applySysCheckHostnameVerifier(builder);
    }

    /**
     * Pairs a caller-supplied socket factory with the shared trustManager and adds no interceptor.
     * If no manager exists yet, getTrustManager caches the platform default.
     */
    public static OkHttpClient getOkHttpClientNonInterceptor(SSLSocketFactory sslSocketFactory) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Set SSL socket factory and trust manager
        builder.sslSocketFactory(
                sslSocketFactory,
                getTrustManager()
        );

        return applyHostnameVerifier(builder);
    }

    /**
     * System-check counterpart of getOkHttpClientNonInterceptor, using sysCheckTrustManager and
     * the system-check verifier.
     */
    public static OkHttpClient getSysCheckOkHttpClientNonInterceptor(SSLSocketFactory sslSocketFactory) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Set SSL socket factory and trust manager
        builder.sslSocketFactory(
                sslSocketFactory,
                getSysCheckTrustManager()
        );

        return applySysCheckHostnameVerifier(builder);
    }

    /**
     * Returns the cached factory or loads it. A failed load returns null and leaves the field
     * null, so the next call retries.
     */
    public static SSLSocketFactory getSSLSocketFactory(Context context) {
        if (sslSocketFactory == null) {
            return loadSocketFactory(context);
        }
        return sslSocketFactory;
    }

    /**
     * Returns the cached system-check factory or loads it, with the same retry-on-null behaviour.
     */
    public static SSLSocketFactory getSysCheckSSLSocketFactory(Context context) {
        if (sysCheckSslSocketFactory == null) {
            return loadSysCheckSocketFactory(context);
        }
        return sysCheckSslSocketFactory;
    }

    /**
     * Returns the cached trust manager, or creates the platform default and caches it on first
     * use.
     */
    public static X509TrustManager getTrustManager() {
        if (trustManager == null) {
            return createTrustManager();
        }
        return trustManager;
    }

    public static X509TrustManager getSysCheckTrustManager() {
        if (sysCheckTrustManager == null) {
            return createSysCheckTrustManager();
        }
        return sysCheckTrustManager;
    }

    /**
     * Ignores a null bar and makes the bar visible only when it is not already visible.
     */
    public static void showProgressBar(ProgressBar progressBar) {
        if (progressBar == null) {
            return;
        }
        if (progressBar.getVisibility() == View.VISIBLE) {
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignores a null bar and hides a visible bar with GONE, so it frees its layout space.
     */
    public static void hideProgressBar(ProgressBar progressBar) {
        if (progressBar == null) {
            return;
        }
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false for a null bar and true only when the visibility is VISIBLE, not INVISIBLE or
     * GONE.
     */
    public static boolean isShowProgressBar(ProgressBar progressBar) {
        if (progressBar == null) {
            return false;
        }
        if (progressBar.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

}
