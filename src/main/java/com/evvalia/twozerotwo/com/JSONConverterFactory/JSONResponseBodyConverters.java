package com.evvalia.twozerotwo.com.JSONConverterFactory;

import f5.f_2;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONResponseBodyConverters {

  /**
   * Stateless converters are shared as single instances across all calls.
   */
  static final class JSONObjectResponseBodyConverter implements f_2<ResponseBody, JSONObject> {
    static final JSONObjectResponseBodyConverter instance = new JSONObjectResponseBodyConverter();

    @Override
    public JSONObject convert(ResponseBody value) {
      String resultStr;
      try {
        resultStr = value.string();
        return new JSONObject(resultStr);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return null;

    }
  }

  static final class JSONArrayResponseBodyConverter implements f_2<ResponseBody, JSONArray> {
    static final JSONArrayResponseBodyConverter instance = new JSONArrayResponseBodyConverter();

    @Override
    public JSONArray convert(ResponseBody value) {
      String resultStr;
      try {
        resultStr = value.string();
        return new JSONArray(resultStr);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      return null;
    }
  }
}
