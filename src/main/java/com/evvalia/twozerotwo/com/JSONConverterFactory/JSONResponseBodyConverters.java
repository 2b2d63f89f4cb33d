/*
 * Holds the two response converters that JSONConverterFactory hands to Retrofit for JSONObject and
 * JSONArray return types. Each is a stateless shared instance.
 */
package com.evvalia.twozerotwo.com.JSONConverterFactory;

import retrofit2.Converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONResponseBodyConverters {

  static final class JSONObjectResponseBodyConverter implements Converter<ResponseBody, JSONObject> {
    static final JSONObjectResponseBodyConverter instance = new JSONObjectResponseBodyConverter();

    @Override
    public JSONObject convert(ResponseBody value) throws IOException {
      String resultStr;
      try {
        // Reads the whole body as text and parses it. Text that is not a JSON object fails with
        // JSONException, which is rethrown as IOException to fit the converter signature.
        resultStr = value.string();
        return new JSONObject(resultStr);
      } catch (JSONException e) {
        throw new IOException(e);
      }

    }
  }

  static final class JSONArrayResponseBodyConverter implements Converter<ResponseBody, JSONArray> {
    static final JSONArrayResponseBodyConverter instance = new JSONArrayResponseBodyConverter();

    @Override
    public JSONArray convert(ResponseBody value) throws IOException {
      String resultStr;
      try {
        resultStr = value.string();
        return new JSONArray(resultStr);
      } catch (JSONException e) {
        throw new IOException(e);
      }
    }
  }
}
