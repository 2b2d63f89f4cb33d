package com.evvalia.twozerotwo.com.JSONConverterFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Writes a JSONObject or JSONArray as a JSON request body. Stateless, so one instance serves every
 * call.
 */
final class JSONRequestBodyConverter<T> implements Converter<T, RequestBody> {
  static final JSONRequestBodyConverter<Object> instance = new JSONRequestBodyConverter<>();

  private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

  private JSONRequestBodyConverter() {
  }

  @Override
  public RequestBody convert(T value) {
    return RequestBody.create(value.toString(), MEDIA_TYPE);
  }
}
