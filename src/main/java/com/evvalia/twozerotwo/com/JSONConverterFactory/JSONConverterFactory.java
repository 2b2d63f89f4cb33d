package com.evvalia.twozerotwo.com.JSONConverterFactory;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles only JSONObject and JSONArray bodies. Every other type gets null, meaning this factory
 * declines it.
 */
public class JSONConverterFactory extends Converter.Factory {

  /**
   * The constructor is private, so instances come only from here.
   */
  public static JSONConverterFactory create() {
    return new JSONConverterFactory();
  }

  private JSONConverterFactory() {
  }

  /**
   * Returns a converter from an HTTP response body to a JSONObject or JSONArray,
   * or null if the type cannot be handled by this factory.
   *
   * @param type
   * @param annotations
   * @param retrofit
   */
  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    // Identity comparison, so only the exact class matches, not subclasses or parameterized types.
    if(type == JSONObject.class){
      return JSONResponseBodyConverters.JSONObjectResponseBodyConverter.instance;
    }
    if(type == JSONArray.class){
      return JSONResponseBodyConverters.JSONArrayResponseBodyConverter.instance;
    }
    return null;
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    // Both JSON types share one request converter; so do the values of a multipart part map
    // (Map<String, Object>), written as their text.
    if(type == JSONObject.class || type == JSONArray.class || type == Object.class){
      return JSONRequestBodyConverter.instance;
    }
    return null;
  }
}
