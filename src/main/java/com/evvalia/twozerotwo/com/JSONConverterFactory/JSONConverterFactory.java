package com.evvalia.twozerotwo.com.JSONConverterFactory;

import f5.f_2;
import f5.z_2;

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
public class JSONConverterFactory extends f_2.a_2 {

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
  public f_2<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, z_2 retrofit) {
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
  public f_2<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, z_2 retrofit) {
    // Both JSON types share one request converter.
    if(type == JSONObject.class || type == JSONArray.class){
      return JSONRequestBodyConverter.instance;
    }
    return null;
  }
}
