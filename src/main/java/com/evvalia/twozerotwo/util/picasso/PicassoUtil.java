package com.evvalia.twozerotwo.util.picasso;

import android.content.Context;

import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

/**
 * One Picasso per kind of host, each built once on the application context.
 */
public class PicassoUtil {

    private static Picasso picasso;
    private static Picasso picassoForOtherHosts;

    /**
     * For images on the app server: downloads through the same pinned client as the API calls
     * (the R.raw.mycert trust store and the server-host check), without the auth header.
     */
    public static synchronized Picasso getPicasso(Context context) {
        if (picasso == null) {
            Context appContext = context.getApplicationContext();
            picasso = new Picasso.Builder(appContext)
                    .downloader(new OkHttp3Downloader(RetrofitUtil.getOkHttpClientNonInterceptor(RetrofitUtil.getSSLSocketFactory(appContext))))
                    .build();
        }
        return picasso;
    }

    /**
     * For images on other hosts: Picasso's default client, with the system trust store and
     * hostname check.
     */
    public static synchronized Picasso getPicassoForOtherHosts(Context context) {
        if (picassoForOtherHosts == null) {
            picassoForOtherHosts = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return picassoForOtherHosts;
    }
}
