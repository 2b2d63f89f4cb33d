/*
 * Declares the Retrofit endpoints: every call is a POST that returns a JSONObject, and the caller
 * passes the last path segment. Form-encoded calls send a map as fields, and multipart calls send
 * one file part plus a map of parts. The prefix before the segment is ms1/, mswaV1/ or m/,
 * resolved against whatever base URL the Retrofit instance was built with.
 */
package com.evvalia.twozerotwo.com.retrofit;

import retrofit2.http.PartMap;

import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface RetrofitService {
    /**
     * 共通インターフェース
     *
     * @param url
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("ms1/{url}")
    Call<JSONObject> post(
            @Path("url") String url,
            @FieldMap Map<String, Object> params
    );

    /**
     * 共通インターフェース
     *
     * @param url
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("mswaV1/{url}")
    Call<JSONObject> postWithAuth(
            @Path("url") String url,
            @FieldMap Map<String, Object> params
    );

    /**
     * 共通インターフェース(画像ファイル添付)
     *
     * @param url
     * @param paramsBody
     * @param paramsMap
     * @return
     */
    @Multipart
    @POST("ms1/{url}")
    Call<JSONObject> postWithImg(
            @Path("url") String url,
            @Part MultipartBody.Part paramsBody,
            @PartMap Map<String, Object> paramsMap
    );

    /**
     * Multipart counterpart of postWithAuth: it uses the same mswaV1/ prefix, with one file part
     * and a part map as in postWithImg.
     */
    @Multipart
    @POST("mswaV1/{url}")
    Call<JSONObject> postImgWithAuth(
            @Path("url") String url,
            @Part MultipartBody.Part paramsBody,
            @PartMap Map<String, Object> paramsMap
    );


    /**
     * システムチェック用
     *
     * @param url
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("m/{url}")
    Call<JSONObject> postSysCheck(
            @Path("url") String url,
            @FieldMap Map<String, Object> params
    );
}
