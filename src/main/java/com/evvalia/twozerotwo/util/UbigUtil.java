/*
 * Static helpers used across the app, with no state of their own beyond preferences, the local
 * database and the shared last-click time in StaticData. Many of them parse and build chat
 * "function messages". These are plain strings whose parts are joined by the "@-!#" separator:
 * marker checks look for a keyword wrapped in separators, and token readers index into the result
 * of split. Other helpers format times, dates, prices and profile tags from resource strings,
 * check the network and installed packages, and show HkDialog prompts. The rest wipe all stored
 * account data and build support mails that end in a chooser intent.
 */
package com.evvalia.twozerotwo.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.graphics.drawable.DrawableCompat;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.activity.more.auth.AuthCenterActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.component.IUbigDialogButtonListener;
import com.evvalia.twozerotwo.com.data.CountryCode;
import com.evvalia.twozerotwo.com.data.StaticData;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.pref.PrefBOS;
import com.evvalia.twozerotwo.pref.PrefEvent;
import com.evvalia.twozerotwo.pref.PrefLocation;
import com.evvalia.twozerotwo.pref.PrefMegaphone;
import com.evvalia.twozerotwo.pref.PrefMsg;
import com.evvalia.twozerotwo.pref.PrefNeverRemove;
import com.evvalia.twozerotwo.pref.PrefNotice;
import com.evvalia.twozerotwo.pref.PrefPoint;
import com.evvalia.twozerotwo.pref.PrefSendbird;
import com.evvalia.twozerotwo.pref.PrefSetting;
import com.evvalia.twozerotwo.pref.PrefTempApplicationData;
import com.evvalia.twozerotwo.pref.PrefTempData;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.pref.PrefTime;
import com.evvalia.twozerotwo.pref.PrefToken;
import com.evvalia.twozerotwo.pref.PrefUser;
import com.evvalia.twozerotwo.pref.store.StoreAPPUUID;
import com.evvalia.twozerotwo.pref.store.StoreFirebaseUID;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.pref.store.StoreM;

import retrofit2.Callback;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;

public class UbigUtil {

  /**
   * Sends the delete request asynchronously and removes the local push-message row right after
   * enqueueing. The local copy is therefore gone even if the server call later fails, and the
   * callback sees only the server outcome. msg_no is added on top of the common parameters from
   * COMDATA.
   */
  private static void requestDeleteMsg(Context context, Callback callback, String msg_no) {
    Map<String, Object> params = COMDATA.getComParam(context);
    params.put("msg_no", msg_no);
    RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class)
        .postWithAuth("deleteMsg.json", params)
        .enqueue(callback);
    DBUtil.deletePushMsgInfo(context, msg_no);
  }

  /**
   * Public entry point; passes its arguments unchanged to requestDeleteMsg.
   */
  public static void comMsgDelete(Context context, Callback callback, String msg_no) {
    requestDeleteMsg(context, callback, msg_no);
  }

  /**
   * Appends msg to a log string kept in PrefNeverRemove, which deleteUserAllData does not clear,
   * so entries survive an account wipe. The first entry is stored without a leading separator.
   * Nothing here trims the string, so it grows with every call.
   */
  public static void addDebugRuntimePrintMsg(Context context, String msg) {
    String saved = PrefNeverRemove.readString(context, "ojgbzhjzylxidygpjeayxstatyg", "");
    // entries are joined with '+'
    PrefNeverRemove.writeString(context, "ojgbzhjzylxidygpjeayxstatyg", (!"".equals(saved) ? saved + "+" : saved) + msg);
  }

  /**
   * Builds a vertical slide-in. The view starts one full height of itself below its place (Y from
   * 1.0 to 0.0 relative to self), does not move on X, and comes to rest after 1000 ms. Callers
   * start the animation themselves.
   */
  public static TranslateAnimation animationForAd() {
    TranslateAnimation animation = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    animation.setDuration(1000);
    return animation;
  }

  /**
   * Shows queued notices once, when the pending flag in PrefSetting is set. The stored list is
   * split on '#': "#130#140" gives ["", "130", "140"], so two dialogs appear. Codes 130 and 140
   * pick their title and message and cancel notification 200. Any other code still shows a dialog,
   * reusing the previous code's text or empty strings. Integer.parseInt throws on a non-numeric
   * token.
   */
  public static void checkStartActivity(Context context) {
    SharedPreferences preferences = PrefSetting.getPreferences(context);
    if(preferences.getBoolean("jnwsgjxuqhvsxhfrfhjvjstzvck", false)) {
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      String[] codes = preferences.getString("kcxyvkknztdlaixdivyxkodikqs", "").split("#");
      // An empty list splits into [""], a single token. With one token or fewer nothing is shown,
      // and the flag and list stay as they are; only the branch below resets them.
      if(codes.length > 1) {
        String title = "";
        String msg = "";
        // the first token is skipped
        for(int i = 1; i < codes.length; i++) {
          int code = Integer.parseInt(codes[i]);
          if(code == 130) {
            title = context.getString(2131886838);
            msg = context.getString(2131886846);
            notificationManager.cancel(200);
          } else if(code == 140) {
            title = context.getString(2131886838);
            msg = context.getString(2131886847);
            notificationManager.cancel(200);
          }
          infoDialog(context, title, msg);
        }
        // Clears the flag and the list with a synchronous commit so the same notices are not shown
        // again on the next start.
        SharedPreferences.Editor editor = PrefSetting.getEditor(context);
        editor.putBoolean("jnwsgjxuqhvsxhfrfhjvjstzvck", false);
        editor.putString("kcxyvkknztdlaixdivyxkodikqs", "");
        editor.commit();
      }
    }
  }

  /**
   * Returns the keyword between the first two separators: "@-!#ep_request@-!#X" splits into ["",
   * "ep_request", "X"], giving "ep_request". split keeps the leading empty token, so the keyword
   * is always at index 1. A message without the separator yields "".
   */
  public static String getUniqType(String msg) {
    if(!msg.contains("@-!#")) {
      return "";
    }
    return msg.split("@-!#")[1];
  }

  /**
   * True only when the message carries the ep_request keyword wrapped in separators.
   * createEpRequestMsg produces that when its msg argument is "ep_request".
   */
  public static boolean isEpRequestMsg(String data) {
    if(data == null) return false;
    return data.contains("@-!#ep_request@-!#");
  }

  public static boolean isEpResponseMsg(String data) {
    if(data == null) return false;
    return data.contains("@-!#ep_response@-!#");
  }

  /**
   * Produces "@-!#" + msg + "@-!#" + phone. After split the keyword sits at index 1 and the
   * encrypted phone at index 2, which getEncryptPhoneNoByEpRequestMsg reads.
   */
  public static String createEpRequestMsg(String msg, String encrypted_phone) {
    return "@-!#" + msg + "@-!#" + encrypted_phone;
  }

  /**
   * Same layout as the request plus a fourth token. Index 2 holds the requester's encrypted phone
   * and index 3 the new one; the two decrypt methods below read them back.
   */
  public static String createEpResponseMsg(String msg, String encrypted_phone, String new_encrypted_phone) {
    return "@-!#" + msg + "@-!#" + encrypted_phone + "@-!#" + new_encrypted_phone;
  }

  /**
   * Returns the still-encrypted phone at token index 2. A message with fewer than three tokens
   * throws ArrayIndexOutOfBoundsException.
   */
  public static String getEncryptPhoneNoByEpRequestMsg(String data) {
    return data.split("@-!#")[2];
  }

  /**
   * Decrypts token index 2 of a response message, which is the phone sent in the original request.
   * Every crypto exception is printed and swallowed, so the result is null when decryption fails.
   */
  public static String getDecryptRequestPhoneNoByEpResponseMsg(String data) {
    String encrypt_phone = data.split("@-!#")[2];
    String decrypt_phone = null;
    try {
      decrypt_phone = AES256UtilForGeneral.aesDecode("PHONE_EXCHANGE_KEY_PLACEHOLDER", encrypt_phone);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (InvalidAlgorithmParameterException e) {
      e.printStackTrace();
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    }
    return decrypt_phone;
  }

  /**
   * Decrypts token index 3, the phone added by the responder. Like the method above, it returns
   * null when any crypto exception occurs.
   */
  public static String getDecryptResponsePhoneNoByEpResponseMsg(String data) {
    String encrypt_phone = data.split("@-!#")[3];
    String decrypt_phone = null;
    try {
      decrypt_phone = AES256UtilForGeneral.aesDecode("PHONE_EXCHANGE_KEY_PLACEHOLDER", encrypt_phone);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (InvalidAlgorithmParameterException e) {
      e.printStackTrace();
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    }
    return decrypt_phone;
  }

  /**
   * Matches either call marker, video or voice; null and empty input return false. Each of the two
   * methods below tests one marker alone.
   */
  public static boolean isCallRequestMsg(String data) {
    if(data == null || data.equals("")) return false;
    return data.contains("@-!#vc_request@-!#") || data.contains("@-!#vc_voice_request@-!#");
  }

  public static boolean isVideoCallRequestMsg(String data) {
    if(data == null || data.equals("")) return false;
    return data.contains("@-!#vc_request@-!#");
  }

  public static boolean isVoiceCallRequestMsg(String data) {
    if(data == null || data.equals("")) return false;
    return data.contains("@-!#vc_voice_request@-!#");
  }

  public static boolean isWebUrlMsg(String data) {
    if(data == null || data.equals("")) return false;
    return data.contains("@-!#url@-!#");
  }

  /**
   * Deletes the url marker first, then any remaining separators: "see @-!#url@-!#link" becomes
   * "see link". The patterns are regular expressions, but none of '@', '-', '!' or '#' is special
   * outside a character class, so they match literally. Messages without the url marker come back
   * unchanged.
   */
  public static String removeWebUrlUniqCode(String data) {
    if(!isWebUrlMsg(data)) return data;
    return data.replaceAll("@-!#url@-!#", "").replaceAll("@-!#", "");
  }

  public static String getAddLanParamUrl(Context ctx, String url) {
    return getAddLanParamUrl(ctx, url, null);
  }
  /**
   * Appends a lan query parameter, using "&" when the URL already has a "?", so "page?x=1" becomes
   * "page?x=1&lan=en". When lan is null the stored country decides: ko for Korea, en for any other
   * or missing country. A given lan is appended as is, without encoding.
   */
  public static String getAddLanParamUrl(Context ctx, String url, String lan) {
    String country_code = StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", "");

    String addParam = "?";
    if(url.contains("?")) {
      addParam = "&";
    }
    if(lan == null) {
      if(CountryCode.KOREA.equals(country_code)) {
        url += addParam + "lan=ko";
      } else {
        url += addParam + "lan=en";
      }
    } else {
      url += addParam + "lan=" + lan;
    }

    return url;
  }

  /**
   * Renders a function message. Token 0 stays plain, token 2 is drawn blue and underlined, and
   * token 3 follows if present; token 1, the keyword, is dropped. For "Open
   * @-!#url@-!#link@-!#now" the tokens are ["Open ", "url", "link", "now"]. The message needs at
   * least three tokens. Null input returns an empty builder.
   */
  public static SpannableStringBuilder createWebUrlMsgByFunctionMsg(String msg) {
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    if(msg != null) {
      String[] token = msg.split("@-!#");
      ssb.append(token[0]);

      SpannableStringBuilder ssb2 = new SpannableStringBuilder(token[2]);
      // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the link outside the colour
      // span.
      ssb2.setSpan(new ForegroundColorSpan(Color.BLUE), 0, token[2].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ssb2.setSpan(new UnderlineSpan(), 0, token[2].length(), 0);

      ssb.append(ssb2);

      if(token.length > 3) {
        ssb.append(token[3]);
      }
    }
    return ssb;
  }

  public static boolean isSafetyPhone(String data) {
    if(data == null || data.equals("")) return false;
    return data.contains("@-!#sphone@-!#");
  }

  /**
   * Same rendering as createWebUrlMsgByFunctionMsg, applied to safety-phone messages. Token 2, the
   * phone part, is the highlighted span.
   */
  public static SpannableStringBuilder getSafetyPhoneByMsg(String msg) {
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    if(msg != null) {
      String[] token = msg.split("@-!#");
      ssb.append(token[0]);

      SpannableStringBuilder ssb2 = new SpannableStringBuilder(token[2]);
      ssb2.setSpan(new ForegroundColorSpan(Color.BLUE), 0, token[2].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ssb2.setSpan(new UnderlineSpan(), 0, token[2].length(), 0);

      ssb.append(ssb2);

      if(token.length > 3) {
        ssb.append(token[3]);
      }
    }
    return ssb;
  }

  public static boolean isReviewRequestMsg(String data) {
    if(data == null || data.equals("")) return false;
    return data.contains("@-!#REVIEW_LINK@-!#");
  }

  /**
   * Any occurrence of the separator counts. Unlike the marker checks above, data must not be null
   * here.
   */
  public static boolean isFunctionMsg(String data) {
    return data.contains("@-!#");
  }

  /**
   * Replaces the review marker with the localized link text, then styles the first occurrence of
   * that text. If the same text already appears earlier in the message, that earlier copy is the
   * one styled. The marker must be present: without the link text, indexOf returns -1 and setSpan
   * rejects a negative start.
   */
  public static SpannableStringBuilder createReviewRequestMsgByFunctionMsg(Context ctx, String msg) {
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    if(msg != null) {
      String link_txt = ctx.getString(2131886862);
      String display_msg = transMsgByReviewRequestFunctionMsg(ctx, msg);
      ssb.append(display_msg);

      int link_start_index = display_msg.indexOf(link_txt, 0);
      ssb.setSpan(new ForegroundColorSpan(Color.BLUE), link_start_index, link_start_index + link_txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ssb.setSpan(new UnderlineSpan(), link_start_index, link_start_index + link_txt.length(), 0);
    }
    return ssb;
  }

  /**
   * Plain-text form of the review message: the marker becomes the link text, with no styling.
   */
  public static String transMsgByReviewRequestFunctionMsg(Context ctx, String msg) {
    String link_txt = ctx.getString(2131886862);
    return msg.replaceAll("@-!#REVIEW_LINK@-!#", link_txt);
  }

  /**
   * Returning false from onCreateActionMode stops the text-selection action mode from starting. As
   * a result, no cut, copy or paste toolbar appears for this field.
   */
  public static void blockEditMenu(EditText editText) {
    editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
      @Override
      public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        return false;
      }
      @Override
      public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
      }
      @Override
      public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return false;
      }
      @Override
      public void onDestroyActionMode(ActionMode actionMode) {
      }
    });
  }

  /**
   * Debounce shared by all callers through StaticData.mLastClickTime. The stored time is updated
   * on every call, including blocked ones. Taps at 0, 500 and 1000 ms therefore all report true
   * after the first, because each gap is 500 ms. uptimeMillis does not jump when the wall clock
   * changes.
   */
  public static boolean overlapTouch(){
    long currentClickTime= SystemClock.uptimeMillis();
    long timeDiff = currentClickTime - StaticData.mLastClickTime;
    StaticData.mLastClickTime = currentClickTime;
    if (timeDiff <= 600L)
      return true;
    return false;
  }

  /**
   * Splits minutes into hours and a remainder: 135 gives 2 and 15. The hour part is added only
   * when it is non-zero, so 45 yields the minute text alone. Negative input formats both resources
   * with -1.
   */
  public static String transferStrTimeByMinute(Context ctx, int minute){
    String result = "";

    if(minute < 0) {
      return ctx.getString(2131886566, -1) + " " + ctx.getString(2131886667, -1);
    }

    long hour = minute / 60;
    long remainMin = minute % 60;

    if(hour != 0) {
      result += ctx.getString(2131886566, hour) + " ";
    }

    result += ctx.getString(2131886667, remainMin);

    return result;
  }

  /**
   * Splits hours into days and a remainder. 50 gives 2 days and 2 hours, formatted with the
   * two-argument resource, while 5 uses the one-argument resource. Negative input returns "".
   */
  public static String transferStrTimeByHour(Context ctx, int hour){
    String result = "";
    if(hour < 0) {
      return result;
    }
    int day = hour / 24;
    int remainHour = hour % 24;

    if(day > 0) {
      result += ctx.getString(2131886191, day, remainHour);
    } else {
      result += ctx.getString(2131886192, remainHour);
    }

    return result;
  }

  /**
   * In-place Fisher–Yates shuffle. Each position i, from the end down, swaps with a random index
   * in 0..i, which gives every ordering an equal chance. The final step, with i at 0, swaps the
   * first element with itself.
   */
  public static void shuffleJsonArray(JSONArray list) throws JSONException {
    Random random = new Random();
    for(int i=list.length()-1; i>=0; i--) {
      int j = random.nextInt(i+1);
      Object object = list.get(j);
      list.put(j, list.get(i));
      list.put(i, object);
    }
  }

  /**
   * Same shuffle applied to a copy made by serialising and re-parsing the array, so the input
   * keeps its order. The copy holds re-parsed values rather than the original element objects.
   */
  public static JSONArray shuffledJsonArray(JSONArray list) throws JSONException {
    Random random = new Random();
    JSONArray newList = new JSONArray(list.toString());
    for(int i=newList.length()-1; i>=0; i--) {
      int j = random.nextInt(i+1);
      Object object = newList.get(j);
      newList.put(j, newList.get(i));
      newList.put(i, object);
    }
    return newList;
  }

  /**
   * Theme-aware resource lookup: theme attributes referenced by the drawable resolve against the
   * context's theme. getColor below does the same for colors.
   */
  public static Drawable getDrawable(Context context, int id) {
    return context.getResources().getDrawable(id, context.getTheme());
  }

  public static int getColor(Context context, int id) {
    return context.getResources().getColor(id, context.getTheme());
  }

  /**
   * Converts dp to pixels with the display density and truncates. 10 dp at density 2.75 gives 27.5
   * and returns 27.
   */
  public static int transPixelByDip(Context ctx, int dp) {
    Resources r = ctx.getResources();
    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    return (int)px;
  }

  /**
   * Returns the shorter side of the display in either orientation: 2400 by 1080 gives 1080 in
   * portrait and in landscape. The context must be an Activity, or the cast throws
   * ClassCastException.
   */
  public static int getScreenWidth(Context ctx) {
    DisplayMetrics dm = new DisplayMetrics();
    ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
    if(dm.widthPixels > dm.heightPixels) {
      return dm.heightPixels;
    } else {
      return dm.widthPixels;
    }
  }

  /**
   * Counterpart of getScreenWidth: always the longer side of the display.
   */
  public static int getScreenHeight(Context ctx) {
    DisplayMetrics dm = new DisplayMetrics();
    ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
    if(dm.widthPixels > dm.heightPixels) {
      return dm.widthPixels;
    } else {
      return dm.heightPixels;
    }
  }

  public static void setBackground(View view, Drawable resid) {
    view.setBackground(resid);
  }

  /**
   * Returns 0 when the package lookup fails.
   */
  public static int getAppVersionCode(Context ctx) {
    int version = 0;
    PackageInfo i = null;
    try {
      PackageManager m = ctx.getPackageManager();
      String p = ctx.getPackageName();
      i = m.getPackageInfo(p, 0);
      version = i.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return version;
  }

  /**
   * Returns "" when the package lookup fails.
   */
  public static String getAppVersion(Context ctx) {
    String version = "";
    PackageInfo i = null;
    try {
      PackageManager m = ctx.getPackageManager();
      String p = ctx.getPackageName();
      i = m.getPackageInfo(p, 0);
      version = i.versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return version;
  }

  /**
   * Sends plain text made of the app name resource and a fixed share link through a chooser, so
   * the user picks the target app.
   */
  public static void share(Context ctx){
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(2131886330) + " - https://share.example/app");
    sendIntent.setType("text/plain");
    ctx.startActivity(Intent.createChooser(sendIntent, ctx.getString(2131886902)));
  }

  public static boolean emailValidator(String email) {
    Pattern pattern;
    Matcher matcher;

    String EMAIL_PATTERN =
        "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+" +
            "(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    pattern = Pattern.compile(EMAIL_PATTERN);
    matcher = pattern.matcher(email);
    return matcher.matches();

  }

  /**
   * Concatenation with "" turns a null text into the string "null". A confirmation toast follows
   * each copy.
   */
  public static void copyClipboard(Context ctx, String text) {
    ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("label", "" + text);
    clipboard.setPrimaryClip(clip);
    Toast.makeText(ctx, ctx.getString(2131886456), Toast.LENGTH_SHORT).show();
  }

  /**
   * Pastes only the first clip item, and only when the clip describes itself as plain text.
   * Otherwise a short toast explains why nothing was pasted and the field is left alone.
   */
  public static void pasteClipboard(Context ctx, TextView edit) {
    ClipboardManager clipboard;
    clipboard =  (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
    if(!clipboard.hasPrimaryClip()){
      SToast.show(ctx, "clipboard empty", Toast.LENGTH_SHORT);
    } else if (!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
      SToast.show(ctx, "clip is not text", Toast.LENGTH_SHORT);
    } else {
      ClipData data = clipboard.getPrimaryClip();
      ClipData.Item clip_item = data.getItemAt(0);
      CharSequence clip_text = clip_item.getText();
      edit.setText(clip_text);
    }
  }

  /**
   * SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by hideKeyboard
   * with the same view's window token.
   */
  public static void showKeyboard(Context ctx, View view) {
    ((InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE))
        .showSoftInput(view, InputMethodManager.SHOW_FORCED);
  }
  public static void hideKeyboard(Context ctx, View view) {
    ((InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Reads hour and minute from "HHmm..." text of at least six characters; shorter text returns "".
   * Hours below 12 get "AM ", hours above 12 get "PM " and lose 12, and 12 stays "PM 12". "143000"
   * gives "PM 2:30". For "093000", parseInt drops the hour's leading zero, giving "AM 9:30", while
   * the minutes keep both digits. Hour 0 gives "AM 0".
   */
  public static String transferTimeType1(String time, boolean transYN) {
    if(time.length() < 6) {
      return "";
    }
    int hour = Integer.parseInt(time.substring(0, 2));
    String min = time.substring(2, 4);
    String result = "";
    String time12ChFormat = "";
    if (hour < 12) {
      time12ChFormat = "AM ";
      result = time12ChFormat + hour + ":" + min;
    } else if(hour > 12) {
      time12ChFormat = "PM ";
      result = time12ChFormat + (hour - 12) + ":" + min;
    } else {
      time12ChFormat = "PM ";
      result = time12ChFormat + hour + ":" + min;
    }
    return result;
  }

  /**
   * Splits 8 characters into groups of 4, 2 and 2 joined by dots, so "AAAABBCC" becomes
   * "AAAA.BB.CC". Any other length returns "".
   */
  public static String transferDateType1(String str) {
    if(str.length() != 8)
      return "";
    return str.substring(0,4) + "." + str.substring(4, 6) + "." + str.substring(6, 8);
  }

  /**
   * Same split joined by hyphens, but with no length check. Fewer than 8 characters throws
   * StringIndexOutOfBoundsException, and extra characters are dropped.
   */
  public static String transferDateType2(String str) {
    return str.substring(0,4) + "-" + str.substring(4, 6) + "-" + str.substring(6, 8);
  }

  /**
   * Groups thousands with the default locale's separator: 1234567 gives "1,234,567" in an English
   * locale.
   */
  public static String changePriceType(int money) {
    return String.format(Locale.getDefault(), "%,d", money);
  }

  /**
   * Counts only Wi-Fi and mobile networks, and does not check whether the active network has
   * finished connecting; other transports return false. isConnectedNetwork instead accepts any
   * network type that reports isConnected.
   */
  public static boolean isConnect(Context ctx){
    ConnectivityManager con_manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = con_manager.getActiveNetworkInfo();
    if(activeNetwork != null){
      // connect wifi
      if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
        return true;
      }
      // connect mobile
      else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
        return true;
      }
    }
    return false;
  }

  /**
   * Null-tolerant check: a missing ConnectivityManager or no active network both count as
   * disconnected. With toast true, a short message is shown when offline.
   */
  public static boolean isConnectedNetwork(Context ctx, boolean toast) {
    ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo  = manager != null ? manager.getActiveNetworkInfo() : null;
    boolean isConnected = networkInfo != null && networkInfo.isConnected();
    if(!isConnected && toast) {
      SToast.show(ctx, ctx.getString(2131886344), Toast.LENGTH_SHORT);
    }
    return isConnected;
  }

  /**
   * When offline, returns false at once while the dialog stays up; the listener learns the user's
   * choice later. The positive handler does not dismiss the dialog itself, whereas the cancel
   * handler does.
   */
  public static boolean isConnectedNetwork(Context ctx, IUbigDialogButtonListener iUbigDialogButtonListener) {
    boolean isConnected = isConnectedNetwork(ctx, false);
    if(!isConnected) {
      new HkDialog().showDialog(ctx, false, null, ctx.getString(2131886344), ctx.getString(2131886856), new HkDialogOnClickListener() {
                  @Override
                  protected void handleClick(View v, HkDialog dialog, Bundle handData) {
                    iUbigDialogButtonListener.clickPositiveButton();
                  }
                },
                ctx.getString(2131886429),
                new HkDialogOnClickListener() {
                  @Override
                  protected void handleClick(View v, HkDialog dialog, Bundle handData) {
                    iUbigDialogButtonListener.clickCancelButton();
                    dialog.dismiss();
                  }
                });
    }
    return isConnected;
  }

  /**
   * Any package lookup failure means not installed. isPackageInstalled below makes the same check,
   * since flag 1 is the value of GET_ACTIVITIES.
   */
  public static boolean isAppInstalled(String uri, Context ctx) {
    PackageManager pm = ctx.getPackageManager();
    boolean installed = false;
    try {
      pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
      installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      installed = false;
    }
    return installed;
  }

  /**
   * Passes when the stored value is non-zero or the auth feature is off. Otherwise it shows a
   * prompt and returns false straight away. Confirming launches AuthCenterActivity through the
   * caller's launcher, so the result arrives in the callback the caller registered.
   */
  public static boolean checkMyAuth(final Activity ctx, ActivityResultLauncher<Intent> launcher) {
    if(StoreM.getInt(ctx, "lxlcjppbxrgzjgyouseiuowffey", 0) == 0
        && ApplicationClass.getInstance().isActiveAuthFunction()) {
      new HkDialog().showDialog(ctx,
          true,
          ctx.getString(2131886349),
          ctx.getString(2131886135),
          ctx.getString(2131886349),
          new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View v, HkDialog dialog, Bundle handData) {
              Intent i = new Intent();
              i.setClass(ctx, AuthCenterActivity.class);
              launcher.launch(i);
              dialog.dismiss();
            }
          },
          ctx.getString(2131886418),
          new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View v, HkDialog dialog, Bundle handData) {
              dialog.dismiss();
            }
          });
      return false;
    }
    return true;
  }

  /**
   * Keeps only digit characters and parses them: "12:34:56" gives 123456, and "-5" gives 5 because
   * the sign is dropped. Null returns -1. Text without digits throws NumberFormatException on the
   * empty string, as do more digits than a long holds.
   */
  public static long getOnlyLong(String ts){
    if(ts == null) {
      return -1;
    }

    long timestamp;
    String str = "";
    for(int i = 0; i < ts.length(); i++){
      if(Character.isDigit(ts.charAt(i))){
        str += ts.charAt(i);
      }
    }
    timestamp = Long.parseLong(str);

    return timestamp;
  }

  /**
   * True for ages 18 and up.
   */
  public static boolean isAdult(int age) {
    return age > 17;
  }

  /**
   * Maps a country code to its localized name. getCountryCode below reverses the same table using
   * the same resources, so a name must be in the current locale to map back. Unknown or null input
   * gives "".
   */
  public static String getCountryName(Context ctx, String code) {
    if(code == null) {
      return "";
    }
    if(CountryCode.KOREA.equals(code)) {
      return ctx.getString(2131886586);
    } else if(CountryCode.JAPAN.equals(code)) {
      return ctx.getString(2131886583);
    } else if(CountryCode.UNITEDSTATES.equals(code)) {
      return ctx.getString(2131887109);
    } else if(CountryCode.UNITEDKINGDOM.equals(code)) {
      return ctx.getString(2131887108);
    } else if(CountryCode.INDIA.equals(code)) {
      return ctx.getString(2131886575);
    } else if(CountryCode.CANADA.equals(code)) {
      return ctx.getString(2131886417);
    } else if(CountryCode.PHILIPPINESS.equals(code)) {
      return ctx.getString(2131886806);
    } else if(CountryCode.AUSTRALIA.equals(code)) {
      return ctx.getString(2131886348);
    } else if(CountryCode.IRELAND.equals(code)) {
      return ctx.getString(2131886581);
    } else if(CountryCode.NEWZEALAND.equals(code)) {
      return ctx.getString(2131886741);
    } else if(CountryCode.CHINA.equals(code)) {
      return ctx.getString(2131886427);
    } else if(CountryCode.VIETNAM.equals(code)) {
      return ctx.getString(2131887127);
    } else if(CountryCode.SPAIN.equals(code)) {
      return ctx.getString(2131886921);
    }
    return "";
  }
  public static String getCountryCode(Context ctx, String countryName) {
    if(countryName == null) {
      return "";
    }
    if(ctx.getString(2131886586).equals(countryName)) {
      return CountryCode.KOREA;
    } else if(ctx.getString(2131886583).equals(countryName)) {
      return CountryCode.JAPAN;
    } else if(ctx.getString(2131887109).equals(countryName)) {
      return CountryCode.UNITEDSTATES;
    } else if(ctx.getString(2131887108).equals(countryName)) {
      return CountryCode.UNITEDKINGDOM;
    } else if(ctx.getString(2131886575).equals(countryName)) {
      return CountryCode.INDIA;
    } else if(ctx.getString(2131886417).equals(countryName)) {
      return CountryCode.CANADA;
    } else if(ctx.getString(2131886806).equals(countryName)) {
      return CountryCode.PHILIPPINESS;
    } else if(ctx.getString(2131886348).equals(countryName)) {
      return CountryCode.AUSTRALIA;
    } else if(ctx.getString(2131886581).equals(countryName)) {
      return CountryCode.IRELAND;
    } else if(ctx.getString(2131886741).equals(countryName)) {
      return CountryCode.NEWZEALAND;
    } else if(ctx.getString(2131886427).equals(countryName)) {
      return CountryCode.CHINA;
    } else if(ctx.getString(2131887127).equals(countryName)) {
      return CountryCode.VIETNAM;
    } else if(ctx.getString(2131886921).equals(countryName)) {
      return CountryCode.SPAIN;
    }
    return "";
  }

  /**
   * Removes six account keys from StoreM. They include the country key read by getAddLanParamUrl
   * and the value tested by checkMyAuth, which then reads 0 again.
   */
  public static void deleteStoreUser(Context context) {
    StoreM.remove(context, "tklgssqzddsnrgvmgvqjdsqflbc");
    StoreM.remove(context, "fijnnyuekbgyvqybowevvigqthu");
    StoreM.remove(context, "ildxjalxyuqatkxajnzcjkgijol");
    StoreM.remove(context, "xegbpvrmjzkwufmcbszizortfmi");
    StoreM.remove(context, "lxlcjppbxrgzjgyouseiuowffey");
    StoreM.remove(context, "xnzdxkdzvmccrlphzyzlssynqzg");
  }

  /**
   * 데이터 삭제.
   */
  public static void deleteUserAllData(Context context, ApplicationClass application) {

    // Wipes data in this order: StoreM keys with log dumps before and after, then every listed
    // Pref group, the app's color ids, all database tables, the stored ids, app UUID and Firebase
    // UID, the AES key spec, and finally the ApplicationClass data. PrefNeverRemove is not
    // cleared, so the debug log and the fallback UID it holds survive.
    CLog.d("===============Store 정보 삭제===");
    CLog.d("===============삭제 전===");
    CLog.printM(context);
    StoreM.remove(context, "tpzcyefzsequgccbwmcypktqgxz");
    StoreM.remove(context, "nsijfrtmsoexmetpqeklwqcyqfv");
    StoreM.remove(context, "wakomclxvromjsdxbheqoxlzagl");
    StoreM.remove(context, "sldqmtakrbkqsuqdldtjhathzao");
    StoreM.remove(context, "iylixzvqcjmbmhtvpzvgsehzkxs");
    StoreM.remove(context, "ugmzaqnxdogfnxkkibcqdgvpeti");
    StoreM.remove(context, "bmctsfmmozyonecyzvhcpxrabbx");
    StoreM.remove(context, "brjeshszcdhhgtyendkvohtavwe");
    StoreM.remove(context, "vovrcakbcrnylmdxmqwlakvbjbk");
    StoreM.remove(context, "dywxkyqpzqinmrhlbchqbzagrda");
    StoreM.remove(context, "frpjspisydkxhuwlorigebscakq");
    StoreM.remove(context, "yfwmpjbutuyqvxynbjprptacozz");
    StoreM.remove(context, "aiowdfapfkznhmeeuqabrhoxvcc");
    StoreM.remove(context, "vttkcctmwtsdpxbngsmpfubfwjo");
    StoreM.remove(context, "jwtcmpmcbzygqlsrhnkbimtzzgk");
    StoreM.remove(context, "xmctehxatnrgsvcsxfusqettton");
    StoreM.remove(context, "xjrdgihjtdlgjghvtxdbqpjadbz");
    StoreM.remove(context, "xmzvefruoicwbzgqpcsbdsupypo");
    StoreM.remove(context, "zczgjsitzkuewxhyzjuiimrasks");
    deleteStoreUser(context);

    CLog.d("===============삭제 후===");
    CLog.printM(context);

    CLog.d("===============Pref 정보 삭제===");
    CLog.d("===============삭제 전===");
    CLog.d(CLog.getPrefValueString(context));
    PrefBOS.clear(context);
    PrefEvent.clear(context);
    PrefLocation.clear(context);
    PrefMegaphone.clear(context);
    PrefMsg.clear(context);
    PrefNotice.clear(context);
    PrefPoint.clear(context);
    PrefSendbird.clear(context);
    PrefSetting.clear(context);
    PrefTempApplicationData.clear(context);
    PrefTempData.clear(context);
    PrefTheme.clear(context);
    PrefTime.clear(context);
    PrefToken.clear(context);
    PrefUser.clear(context);

    CLog.d("===============삭제 후===");
    CLog.d(CLog.getPrefValueString(context));

    application.clearColorId();

    /* DB Clear */
    DBAdapter dbAdapter = new DBAdapter(context, "");
    dbAdapter.deleteAllTableData();

    CLog.d("삭제 전 ids:" + StoreIDS.get(context, -1)
        + " appuuid:" + StoreAPPUUID.get(context, "-1")
        + " Firebase UID:" + StoreFirebaseUID.get(context, "-1")
    );
    // The ids are removed after the database is cleared. The log lines around them show the stored
    // values before and after removal.
    StoreIDS.remove(context);
    StoreAPPUUID.remove(context);
    StoreFirebaseUID.remove(context);
    CLog.d("삭제 후 ids:" + StoreIDS.get(context, -1)
        + " appuuid:" + StoreAPPUUID.get(context, "")
        + " Firebase UID:" + StoreFirebaseUID.get(context, "-1")
    );

    AES256Util.removekeySpec();

    ApplicationClass.getInstance().removeApplicationClassData();
  }

  /**
   * Skips null or hidden dialogs. Any exception from dismiss, such as a window that is already
   * gone, is swallowed.
   */
  public static void dismissDialog(ProgressDialog pd) {
    try{
      if(pd != null && pd.isShowing()){
        pd.dismiss();
      }
    }
    catch (Exception e){ }
  }

  /**
   * Single-button notice with no title. The button label comes from a resource, and the button
   * only closes the dialog. The overloads below add a title and a custom button label.
   */
  public static void infoDialog(Context ctx, String msg) {
    new HkDialog().showDialog(ctx, true, null, msg,
        ctx.getString(2131886454),
        new HkDialogOnClickListener() {
          @Override
          protected void handleClick(View v, HkDialog dialog, Bundle handData) {
            dialog.dismiss();
          }
        });
  }
  public static void infoDialog(Context ctx, String title, String msg) {
    new HkDialog().showDialog(ctx, true, title, msg,
        ctx.getString(2131886454),
        new HkDialogOnClickListener() {
          @Override
          protected void handleClick(View v, HkDialog dialog, Bundle handData) {
            dialog.dismiss();
          }
        });
  }

  public static void infoDialog(Context ctx, String title, String msg, String btnStr) {
    new HkDialog().showDialog(ctx, true, title, msg,
        btnStr,
        new HkDialogOnClickListener() {
          @Override
          protected void handleClick(View v, HkDialog dialog, Bundle handData) {
            dialog.dismiss();
          }
        });
  }

  public static boolean isPhotoMsg(String contents){
    if(null == contents)
      return false;

    return contents.contains("@-!#photo@-!#");
  }

  /**
   * 채팅내 전달 수신 메세지 여부 처리.
   */
  public static void receiveNewMsg(Context context) {
    // Flag lifecycle: receiveNewMsg sets it, isReceiveNewMsg reads it with false as the default,
    // and confirmReceiveNewMsg clears it. It lives in PrefTempData, so deleteUserAllData also
    // resets it. commit writes synchronously.
    SharedPreferences.Editor editor = PrefTempData.getEditor(context);
    editor.putBoolean("kvhcknbnefiikkwytksuegcqoqr", true);
    editor.commit();
  }

  public static boolean isReceiveNewMsg(Context context) {
    return PrefTempData.getPreferences(context).getBoolean("kvhcknbnefiikkwytksuegcqoqr", false);
  }

  public static void confirmReceiveNewMsg(Context context) {
    SharedPreferences.Editor editor = PrefTempData.getEditor(context);
    editor.putBoolean("kvhcknbnefiikkwytksuegcqoqr", false);
    editor.commit();
  }

  /**
   * Token 2 is taken as a full URL when "http" appears anywhere in the message. Otherwise it is a
   * file name under the attach path: "@-!#photo@-!#a.jpg" gives the server URL +
   * "/img/tzt/attach/a.jpg". Null returns "".
   */
  public static String getAttachImgUrlByMsg(String msg) {
    if(msg != null) {
      if (msg.contains("http")) {
        return msg.split("@-!#")[2];
      } else {
        return COMDATA.getSERVER_URL(true) + "/img/tzt/attach/" + msg.split("@-!#")[2];

      }
    }
    return "";
  }

  /**
   * Null file names give "". The profile path uses the server URL variant with true, while the
   * auth path below uses the one with false.
   */
  public static String getProfileImgUrl(String file_name) {
    if(file_name != null) {
      return COMDATA.getSERVER_URL(true) + "/img/tzt/profile/" + file_name;
    }
    return "";
  }
  public static String getAuthImgUrl(String file_name) {
    if(file_name != null) {
      return COMDATA.getSERVER_URL(false) + "/img/tzt/auth/" + file_name;
    }
    return "";
  }

  /**
   * FROM_HTML_MODE_LEGACY separates block-level elements with blank lines.
   */
  public static Spanned fromHtml(String html){
    return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
  }

  /**
   * Chooses one resource for 0 and another for any positive value; negative values yield "".
   */
  public static String createStrAuth(Context ctx, int auth_info) {
    StringBuilder authStr = new StringBuilder();
    StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", "");

    if(auth_info == 0) {
      authStr.append(ctx.getString(2131886748));
    } else if(auth_info >= 1) {
      authStr.append(ctx.getString(2131886358));
    }

    return authStr.toString();
  }

  /**
   * Builds "[fav]gender/local/age", for example "[label]G/Local/25", and gender 30 leaves out its
   * segment. Unlike the four-argument overload, the bracket closes after the favorite type, not
   * after the age. Codes other than ALL, A or H leave "[]".
   */
  public static String getStrUserInfo(Context ctx, String fav_type, int age, String local, int genderType) {
    fav_type = getFavTypeStr(ctx, fav_type);
    String genderTypeStr = GenderUtil.getGenderTypeStr(ctx, genderType);
    StringBuilder userInfoStr = new StringBuilder();
    userInfoStr.append("[").append(fav_type).append("]");

    if(genderType != 30) {
      userInfoStr.append(genderTypeStr).append("/");
    }

    userInfoStr.append(local).append("/").append(age);

    return userInfoStr.toString();
  }

  /**
   * Inverse pair: localized label to code here, code to label in getFavTypeStr, over ALL, A and H.
   * Anything else maps to "".
   */
  public static String getFavTypeCode(Context ctx, String info) {
    if(ctx.getString(2131887087).equals(info)) {
      return "ALL";
    } else if(ctx.getString(2131887086).equals(info)) {
      return "A";
    } else if(ctx.getString(2131887088).equals(info)) {
      return "H";
    } else {
      return "";
    }
  }
  public static String getFavTypeStr(Context ctx, String code) {
    if("ALL".equals(code)) {
      return ctx.getString(2131887087);
    } else if("A".equals(code)) {
      return ctx.getString(2131887086);
    } else if("H".equals(code)) {
      return ctx.getString(2131887088);
    } else {
      return "";
    }
  }

  /**
   * Flag 1 equals GET_ACTIVITIES; a failed lookup returns false.
   */
  public static boolean isPackageInstalled(Context ctx, String packagename) {
    PackageManager pm = ctx.getPackageManager();
    try {
      pm.getPackageInfo(packagename, 1);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Converts a code point into a String. Values above 0xFFFF become a surrogate pair of two chars,
   * and invalid code points throw IllegalArgumentException.
   */
  public static String getEmojiByUnicode(int unicode){
    return new String(Character.toChars(unicode));
  }

  /**
   * Sets or clears only the translucent status-bar bit and leaves the window's other flags as they
   * were. setAttributes then applies the change.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public static void setTranslucentStatus(Activity activity, boolean on ) {
    Window win = activity.getWindow();
    WindowManager.LayoutParams winParams = win.getAttributes();
    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    if ( on ) {
      winParams.flags |= bits;
    } else {
      winParams.flags &= ~bits;
    }
    win.setAttributes( winParams );
  }

  /**
   * Tints the image view's current drawable, so the view must already hold one.
   */
  public static void setVectorImageColor(ImageView image, int color) {
    final Drawable drawable = image.getDrawable();
    DrawableCompat.setTint(drawable, color);

  }

  /**
   * Inclusive on both ends. For 3 and 5, Math.random()*3 truncates to 0, 1 or 2, giving 3 to 5.
   */
  public static int randomRange(int n1, int n2) {
    return (int) (Math.random() * (n2 - n1 + 1)) + n1;
  }

  /**
   * Returns "" and prints the stack trace when the package is missing.
   */
  public static String getAppVersionOtherApp(String package_name, Context context) {
    String result = "";

    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo info = pm.getPackageInfo(package_name, 0);
      result = info.versionName; //버전명 받아오기
    } catch ( PackageManager.NameNotFoundException e ) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Boxes the sender's details under sd_ keys for a message request map.
   */
  public static Map<String, Object> getParamsUserInfoForMsg(String fav_type, int age, String local, int gender) {
    Map<String, Object> params = new HashMap<>();
    params.put("sd_age", age);
    params.put("sd_local", local);
    params.put("sd_fav_type", fav_type);
    params.put("sd_gender", gender);
    return params;
  }

  /**
   * Starts from the self values and switches to the other user's values when userId equals the
   * stored own id. The text therefore describes whoever is not the current user. With no stored
   * id, the default -1 is compared.
   */
  public static String getOpponentInfo(Context context, int userId,
                                       int selfGender, int selfAge,
                                       int otherGender, int otherAge,
                                       String selfLocal, String otherLocal) {
    int gender = selfGender;
    int age = selfAge;
    String local = selfLocal;
    if (StoreIDS.get(context, -1) == userId) {
      gender = otherGender;
      age = otherAge;
      local = otherLocal;
    }
    return getStrUserInfo(context, age, local, gender);
  }

  /**
   * Same choice as above, then the five-argument getStrUserInfo adds the favorite-type bracket.
   * The favorite type always comes from selfFavType, whichever side is chosen.
   */
  public static String getOpponentInfo(Context context, String selfFavType, int userId,
                                       int selfGender, int selfAge,
                                       int otherGender, int otherAge,
                                       String selfLocal, String otherLocal) {
    int gender = selfGender;
    int age = selfAge;
    String local = selfLocal;
    if (StoreIDS.get(context, -1) == userId) {
      gender = otherGender;
      age = otherAge;
      local = otherLocal;
    }
    return getStrUserInfo(context, selfFavType, age, local, gender);
  }

  /**
   * Compares targetId against myId instead of the stored id. local is then cut to its first 20
   * characters plus "..." when longer, so a 25-character name shows 20 characters and the
   * ellipsis.
   */
  public static String getOpponentInfoToShort(Context context, String selfFavType, int targetId, int myId, int selfGender, int selfAge,
                                             int otherGender, int otherAge,
                                             String selfLocal, String otherLocal) {
    int gender = selfGender;
    int age = selfAge;
    String local = selfLocal;
    if (targetId != myId) {
      gender = otherGender;
      age = otherAge;
      local = otherLocal;
    }

    String shortLocal = local;
    if(local.length() > 20){
      shortLocal = local.substring(0, 20) + "...";
    }

    return getStrUserInfo(context, selfFavType, age, shortLocal, gender);
  }

  /**
   * Builds "[gender/local/age]", with the bracket closing after the age. Gender 30 drops its
   * segment, giving "[local/age]".
   */
  public static String getStrUserInfo(Context ctx, int age, String local, int genderType) {
    String genderTypeStr = GenderUtil.getGenderTypeStr(ctx, genderType);
    StringBuilder userInfoStr = new StringBuilder();
    userInfoStr.append("[");

    if(genderType != 30) {
      userInfoStr.append(genderTypeStr).append("/");
    }

    userInfoStr.append(local).append("/").append(age).append("]");

    return userInfoStr.toString();
  }

  /**
   * Builds "#nick #id", then the gender tag, for example "#nick #42 #G". With the default action,
   * gender 30 adds no gender tag; without it, the gender tag is always added.
   */
  public static StringBuilder getStrUserInfoTag(Context ctx, String nick_name, int id, int gender, boolean isGenderDefaultAction) {
    StringBuilder userInfoStr = new StringBuilder();
    userInfoStr.append("#").append(nick_name).append(" #").append(id);
    if(isGenderDefaultAction) {
      if (gender != 30) {
        userInfoStr.append(" #").append(GenderUtil.getGenderTypeStr(ctx, gender));
      }
    } else {
      userInfoStr.append(" #").append(GenderUtil.getGenderTypeStr(ctx, gender));
    }
    return userInfoStr;
  }

  /**
   * Adds the favorite-type tag after the gender tag. With the default action, "ALL" is skipped.
   * fav_type must not be null, since equals is called on it.
   */
  public static StringBuilder getStrUserInfoTag(Context ctx, String nick_name, int id, String fav_type, boolean isFavTypeDefaultAction, int gender, boolean isGenderDefaultAction) {
    StringBuilder userInfoStr = getStrUserInfoTag(ctx, nick_name, id, gender, isGenderDefaultAction);
    if(isFavTypeDefaultAction) {
      if(!fav_type.equals("ALL")) {
        userInfoStr.append(" #").append(getFavTypeStr(ctx, fav_type));
      }
    } else {
      userInfoStr.append(" #").append(getFavTypeStr(ctx, fav_type));
    }
    return userInfoStr;
  }

  /**
   * Replaces spaces with underscores in the nickname and in the auth text, so each tag stays one
   * word after its '#'. The auth tag appears only when the auth feature is active.
   */
  public static StringBuilder getStrUserInfoTag(Context ctx, String nick_name, int id, String fav_type, boolean isFavTypeDefaultAction, int authType, int gender, boolean isGenderDefaultAction) {
    StringBuilder userInfoStr = getStrUserInfoTag(ctx, nick_name.replaceAll(" ", "_"), id, fav_type, isFavTypeDefaultAction, gender, isGenderDefaultAction);
    if(ApplicationClass.getInstance().isActiveAuthFunction()) {
      userInfoStr.append(" #").append(createStrAuth(ctx, authType).replaceAll(" ", "_"));
    }
    return userInfoStr;
  }

  /**
   * Maps report codes to labels. 300 prefixes etc with a bracketed label, as in "[label] text",
   * and unknown codes give "".
   */
  public static String transReportTypeStrByCode(Context ctx, int code, String etc) {
    String result;
    switch(code) {
      case 110:
        result = ctx.getString(2131886254);
        break;
      case 120:
        result = ctx.getString(2131886256);
        break;
      case 130:
        result = ctx.getString(2131886258);
        break;
      case 220:
        result = ctx.getString(2131886260);
        break;
      case 230:
        result = ctx.getString(2131886262);
        break;
      case 250:
        result = ctx.getString(2131886264);
        break;
      case 300:
        result = "[" + ctx.getString(2131886655) + "] " + etc;
        break;
      case 900:
        // free text is shown as given
        result = etc;
        break;
      default:
        result = "";
        break;
    }
    return result;
  }

  /**
   * Puts the device info block first: app, brand, model, OS release, version name and code,
   * country, the encrypted device id, the app UUID after '&' and the id source in brackets. A
   * resource line and the user's body follow. The chooser opens directly, without a confirmation
   * dialog.
   */
  public static void goGMailWithUser(Context context,  String title, String body) {

    String[] emails = {"info@mail.example"};
    String[] cc = {""};

    String fsn = StoreIDS.source(context);
    String country = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");
    String app_uuid = DeviceInfo.getAppUUID(context);
    String d = DeviceInfo.encryptDeviceID(context);

    String brand = Build.BRAND;
    String model = Build.MODEL;
    String release = Build.VERSION.RELEASE;

    String message = "";
    message += "*---INFO---*\n";
    message += "APP:" + context.getString(2131886330) + "\n";
    message += "BRAND:" + brand + "\n";
    message += "MODEL:" + model + "\n";
    message += "RELEASE:" + release + "\n";
    message += "VER:" + UbigUtil.getAppVersion(context) + "[" + UbigUtil.getAppVersionCode(context) + "]\n";
    message += "COUNTRY:" + country + "\n";
    message += d + "\n";
    message += "&" + app_uuid + "\n";
    message += "[" + fsn + "]" + "\n";

    message += context.getString(2131886628) + "\n";
    message += "\n";
    message += body;

    goGMail(context, emails, cc, title, message);
  }

  /**
   * Puts the user's body first and the info block after it. The country sits inside the version
   * bracket next to the version code, and the device id, UUID and id source are joined by
   * underscores.
   */
  public static void goGMailWithUserInfoDialog(Context context, String title, String body) {

    String fsn = StoreIDS.source(context);
    if(fsn == null) {
      fsn = "";
    }
    String country = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");
    String app_uuid = DeviceInfo.getAppUUID(context);
    String d = DeviceInfo.encryptDeviceID(context);
    String user_info = "";
    String fcm_uid = "";
    String user_id = "";

    String brand = Build.BRAND;
    String model = Build.MODEL;
    String release = Build.VERSION.RELEASE;

    String message = "";
    message += context.getString(2131886628) + "\n";
    message += "\n";
    message += body;

    message += "\n";
    message += "\n";
    message += "\n";
    message += "*---INFO---*\n";
    message += "APP:" + context.getString(2131886330) + "\n";
    message += "BRAND:" + brand + "\n";
    message += "MODEL:" + model + "\n";
    message += "RELEASE:" + release + "\n";
    message += "VER:" + UbigUtil.getAppVersion(context) + "[" + country + UbigUtil.getAppVersionCode(context) + "]\n";
    message += d + "_" + app_uuid  + "_" + fsn + "\n";

    // Adds the stored user id, encrypted, as its own "FSN:" line only when this setting flag is
    // on.
    if(PrefSetting.readBoolean(context, "tugymhhgqpagahnzcrzlkfiiigq", false)) {
      user_id = PrefTempData.readString(context, "jeerzqxjofrvznwroigvpkxjgfh", "");
      if(!"".equals(user_id)){
        try {
          user_id = "\nFSN:" + AES256Util.aesEncode(context, user_id);
        }
        catch (InvalidAlgorithmParameterException | NoSuchPaddingException | NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException ex) {
          // Any encryption failure is rethrown unchecked, so the mail is not prepared at all.
          throw new RuntimeException(ex);
        }
      }
      user_info += user_id;
    }


    // Labels the UID source: "FC" when StoreFirebaseUID holds one, "FB" when it falls back to the
    // PrefNeverRemove value. An empty result stays unencrypted and appears as "[FB:]".
    String is_fb = "FB";
    fcm_uid = StoreFirebaseUID.get(context, "");
    if(fcm_uid.equals("")) {
      fcm_uid = PrefNeverRemove.readString(context, "csixhahvhsgdcpaxjmmfrelekta", "");
      is_fb = "FB";
    } else {
      is_fb = "FC";
    }

    if(!fcm_uid.equals("")){
      try {
        fcm_uid = AES256Util.aesEncode(context, fcm_uid);
      }
      catch (InvalidAlgorithmParameterException | NoSuchPaddingException | NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException ex) {
        throw new RuntimeException(ex);
      }
    }
    message += "[" + is_fb + ":" + fcm_uid + "]";
    message += user_info + "\n";

    message +="*----------*";

    String[] emails = {"info@mail.example"};
    String[] cc = {""};

    goGMailDialog(context, emails, cc, title, message);
  }


  /**
   * The message/rfc822 type makes the chooser offer apps that handle mail messages. When no app
   * can handle it, ActivityNotFoundException is swallowed and nothing happens.
   */
  public static void goGMail(Context context,  String[] emails, String[] cc, String title, String message) {
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("message/rfc822");
    emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
    emailIntent.putExtra(Intent.EXTRA_CC, cc);
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
    emailIntent.putExtra(Intent.EXTRA_TEXT, message);

    try {
      context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    } catch (ActivityNotFoundException ex) {
    }
  }

  /**
   * Uses the fixed support address and a single empty CC entry.
   */
  public static void goGMailDialog(Context context, String title, String message) {
    String[] emails = {"info@mail.example"};
    String[] cc = {""};
    goGMailDialog(context, emails, cc, title, message);
  }
  /**
   * Shows a confirm dialog whose text is a fixed resource, not the body. The body is passed to
   * goGMail only when the positive button is pressed, and either button dismisses the dialog.
   */
  public static void goGMailDialog(Context context, String[] emails, String[] cc, String title, String body) {
    new HkDialog().showDialog(context,
        true,
        title,
        context.getString(2131886629),
        context.getString(2131887136),
        new HkDialogOnClickListener() {
          @Override
          protected void handleClick(View v, HkDialog dialog, Bundle handData) {
            UbigUtil.goGMail(context, emails, cc, title, body);
            dialog.dismiss();
          }
        },
        context.getString(2131886743),
        new HkDialogOnClickListener() {
          @Override
          protected void handleClick(View v, HkDialog dialog, Bundle handData) {
            dialog.dismiss();
          }
        });
  }
}
