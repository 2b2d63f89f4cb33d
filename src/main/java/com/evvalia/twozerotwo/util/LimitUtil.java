/*
 * Asks the server about usage limits and about a twelve-hour rejoin limit, reports the answers
 * through listener callbacks, and shows the dialogs that explain a limit and offer to buy its
 * reset with points. A limit dialog's positive button, after the dialog is dismissed, opens
 * showInitLimitDialog. That dialog checks the locally cached point balance and then goes through
 * startInitLimit to requestInitLimit, whose reply overwrites the cached balance. The rejoin check
 * clears a stored flag that isReJoinLimit reads, and the report-stop checks read two other stored
 * flags. Several dialogs turn a remaining-minutes value into an absolute local date and time for
 * display.
 */
package com.evvalia.twozerotwo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.activity.more.ChargingActivity;
import com.evvalia.twozerotwo.activity.more.ReportActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnDismissListener;
import com.evvalia.twozerotwo.com.component.OnLimitInfoFromServerListener;
import com.evvalia.twozerotwo.com.component.OnReJoinLimitInfoFromServerListener;
import com.evvalia.twozerotwo.com.data.ConnResultKey;
import com.evvalia.twozerotwo.com.data.GLimit;
import com.evvalia.twozerotwo.com.data.LimitType;
import com.evvalia.twozerotwo.com.data.PointType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.HandkCalendar;
import com.evvalia.twozerotwo.pref.PrefPoint;
import com.evvalia.twozerotwo.pref.store.StoreM;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

/**
 * 리밋 결제 (메가폰 insert, insert, 메가폰 reply, recon, 사진 resend)시 메시지 다이얼로그, PointItem 사용
 */
public class LimitUtil {
    public static void checkLimitInfoFromServer(final Context context, final LimitType limitType, final int limitDay, final int limitMaxCount, final OnLimitInfoFromServerListener listener) {
        // Without a connection the listener gets failure with GB0061 and no request is sent.
        if(!UbigUtil.isConnectedNetwork(context, false)) {
            listener.failure(context.getString(R.string.GB0061));
            return;
        }

        int p = 0;
        // The premium state goes to the server as 1 or 0 in the "p" parameter.
        if(ApplicationClass.getInstance().isPremium()) {
            p = 1;
        }

        String country_code = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");

        // The common parameters come first, and the limit-specific fields are added to that same
        // map.
        Map<String, Object> params = COMDATA.getComParam(context);
        params.put("limit_type", limitType.getCode());
        params.put("country_code", country_code);
        params.put("p", p);
        params.put("limit_day", limitDay);
        params.put("limit_max_count", limitMaxCount);

        Retrofit retrofit = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context);
        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<JSONObject> call = service.postWithAuth("getLimitInfo.json", params);
        // The request is asynchronous, so the method returns before the listener is called.
        // Exactly one of success or failure is called per request.
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                final JSONObject jResponse = response.body();
                // An empty body is reported with the same GB0008 message that a transport failure
                // uses.
                if(jResponse == null) {
                    listener.failure(context.getString(R.string.GB0008));
                    return;
                }

                JSONObject jResult = jResponse.optJSONObject("result");

                if(jResult == null) {
                    listener.failure(context.getString(R.string.GM0367));
                    return;
                }

                JSONObject jLimitInfo = jResult.optJSONObject("limit_info");

                if(jLimitInfo != null) {
                    // Each key is built from the limit type's code: for a code C the fields read
                    // are C_limit, C_limit_cnt, C_limit_time_reset and C_limit_left_m. Any missing
                    // key reads as false or 0, and the last one is a number of minutes.
                    boolean limit = jLimitInfo.optBoolean(limitType.getCode() + "_limit");
                    int count = jLimitInfo.optInt(limitType.getCode() + "_limit_cnt", 0);
                    boolean hasResetTime = jLimitInfo.optBoolean(limitType.getCode() + "_limit_time_reset");
                    long reset_time = jLimitInfo.optLong(limitType.getCode() + "_limit_left_m", 0);

                    listener.success(limit, hasResetTime, count, reset_time);
                } else {
                    // A reply without limit_info is treated as not limited. hasResetTime and
                    // reset_time are passed as null, so the listener must accept null for them.
                    listener.success(false, null, 0, null);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                CLog.d("network error reason:" + t.getMessage());
                listener.failure(context.getString(R.string.GB0008));
            }
        });
    }

    /**
     * 방 기능 12시간 재생성 제한
     * @param context
     * @param listener
     */
    public static void checkReJoinLimitFromServer(final Context context, final OnReJoinLimitInfoFromServerListener listener) {
        // Follows the same connection, request and error path as checkLimitInfoFromServer, but
        // with a fixed twelve-hour window.
        if(!UbigUtil.isConnectedNetwork(context, false)) {
            listener.failure(context.getString(R.string.GB0061));
            return;
        }

        Map<String, Object> params = COMDATA.getComParam(context);
        params.put("limit_hour", 12);

        Retrofit retrofit = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context);
        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<JSONObject> call = service.postWithAuth("getReJoinLimitInfo.json", params);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                final JSONObject jResponse = response.body();
                if(jResponse == null) {
                    listener.failure(context.getString(R.string.GB0008));
                    return;
                }

                JSONObject jResult = jResponse.optJSONObject("result");

                if(jResult == null) {
                    listener.failure(context.getString(R.string.GM0367));
                    return;
                }

                JSONObject jLimitInfo = jResult.optJSONObject("limit_info");

                if(jLimitInfo != null) {
                    long left_m = jLimitInfo.optLong("limit_left_m", 0);

                    // Any positive remaining minutes counts as limited and is passed on with the
                    // hour count 12. Zero, a negative value or a missing value clears the stored
                    // flag instead.
                    if(left_m > 0) {
                        listener.success(true, 12, left_m);
                    } else {
                        // Clearing this flag makes isReJoinLimit return false afterwards. This
                        // method only clears it and never sets it when a limit remains.
                        StoreM.putBoolean(context, "ugmzaqnxdogfnxkkibcqdgvpeti", false);
                        listener.success(false, null, null);
                    }
                } else {
                    StoreM.putBoolean(context, "ugmzaqnxdogfnxkkibcqdgvpeti", false);
                    listener.success(false, null, null);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                CLog.d("network error reason:" + t.getMessage());
                listener.failure(context.getString(R.string.GB0008));
            }
        });
    }

    /**
     * 리밋 구매 다이얼로그
     *
     * @param activity
     * @param limitType
     * @param point
     */
    public static void showInitLimitDialog(@NonNull final Activity activity, @NonNull final LimitType limitType, final int point) {

        // The price is formatted with UbigUtil.changePriceType before it is placed into the GM0739
        // message.
        String msg = activity.getString(R.string.GM0739, UbigUtil.changePriceType(point));

        new HkDialog().showDialog(activity, true, activity.getString(R.string.CM0664), msg, activity.getString(R.string.CM0373), new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View view, HkDialog dialog, Bundle extras) {
                //포인트가 부족한지 체크
                int sync_point = PrefPoint.readInteger(activity, "gttokcwahiehyevkwxtaegauifd", 0);
                // Compares against the locally cached balance only. If the price exceeds it, the
                // user is sent to ChargingActivity and no request is made. Otherwise the server
                // checks again, see the NOT_ENOUGH_POINT branch in requestInitLimit.
                if(point > sync_point) {
                    SToast.show(activity, activity.getString(R.string.GM0711), Toast.LENGTH_SHORT);

                    Intent intent = new Intent();
                    intent.setClass(activity, ChargingActivity.class);
                    activity.startActivity(intent);
                } else {
                    //리밋 구매
                    startInitLimit(activity, limitType, point);
                }
                // The dialog is dismissed on both branches, after the next screen or request has
                // been started.
                dialog.dismiss();
            }
        }, activity.getString(R.string.CM0009), new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View view, HkDialog dialog, Bundle extras) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 리밋 PointItem 코드
     * @param activity
     * @param limitType
     */
    static void startInitLimit(final @NonNull Activity activity, @NonNull final LimitType limitType, final int point) {
        // Only delegates, giving package callers access to the private request.
        requestInitLimit(activity, limitType, point);
    }

    /**
     * 리밋 아이템 구매 요청
     * @param activity
     * @param limitType
     * @param point
     */
    private static void requestInitLimit(final Activity activity, final LimitType limitType, final int point) {
        Map<String, Object> params = COMDATA.getComParam(activity);

        params.put("limit_type", limitType.getCode());
        params.put("point_type", PointType.INIT_LIMIT_P);
        params.put("point", point);

        // The progress indicator shown here is turned off first thing in both callbacks, so it is
        // hidden on every exit path.
        ApplicationClass.getInstance().progressON(activity, "", false);

        Retrofit retrofit = RetrofitUtil.getRetrofit(RetrofitServerType.COM, activity);
        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<JSONObject> call = service.postWithAuth("initLimitV2.json", params);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                ApplicationClass.getInstance().progressOFF();
                final JSONObject result = response.body();
                // A missing body or missing "result" ends the flow silently, with no toast, once
                // the progress indicator is off.
                if(result == null) {
                    return;
                }

                JSONObject json = result.optJSONObject("result");

                if(json == null) {
                    return;
                }

                if(json.optBoolean("SUCCESS", false)) {
                    // On success the server's balance replaces the cached one, so the next local
                    // check in showInitLimitDialog uses the new value.
                    int sync_point = json.optInt(ConnResultKey.SYNC_POINT_KEY_I, 0);
                    PrefPoint.writeInteger(activity, "gttokcwahiehyevkwxtaegauifd", sync_point);

                    String str_limit = "";
                    // The limit type echoed back by the server picks an extra label line. Types
                    // not in the switch leave str_limit empty, so the toast shows GM0501 alone.
                    LimitType returnLimitType = LimitType.find(json.optString("r_limit_type", ""));
                    switch (returnLimitType) {
                        case MSG_SEND_PHOTO:
                            str_limit = activity.getString(R.string.CM0334);
                            break;
                        case MSG_RECONNECT:
                            str_limit = activity.getString(R.string.CM0337);
                            break;
                        case MSG_RESEND:
                            str_limit = activity.getString(R.string.CM0336);
                            break;
                        case MEGAPHONE_REPLY:
                            str_limit = activity.getString(R.string.CM0335);
                            break;
                    }
                    // The newline is added only when a label exists, so the toast never ends with
                    // a blank line.
                    if(!"".equals(str_limit)) {
                        str_limit = "\n" + str_limit;
                    }
                    SToast.show(activity, activity.getString(R.string.GM0501) + str_limit, Toast.LENGTH_SHORT);
                } else {
                    // The server found too few points: the cached balance is synced with the
                    // server's value and the user is sent to ChargingActivity, the same as the
                    // local check does.
                    if(json.optBoolean(ConnResultKey.NOT_ENOUGH_POINT_KEY_B, false)) {
                        int sync_point = json.optInt(ConnResultKey.SYNC_POINT_KEY_I, 0);
                        PrefPoint.writeInteger(activity, "gttokcwahiehyevkwxtaegauifd", sync_point);

                        SToast.show(activity, activity.getString(R.string.GM0711), Toast.LENGTH_SHORT);

                        Intent intent = new Intent();
                        intent.setClass(activity, ChargingActivity.class);
                        activity.startActivity(intent);

                    } else {
                        // Any other refusal shows the generic GM0801 message.
                        SToast.show(activity, activity.getString(R.string.GM0801), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                ApplicationClass.getInstance().progressOFF();
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(activity, activity.getString(R.string.GB0008), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 리밋 걸렸을때 보여줄 다이얼로그
     *
     * @param activity
     * @param hasResetTime
     * @param count
     * @param reset_time   분
     */
    public static void showLimitDialog(final @NonNull Activity activity
            , @NonNull final LimitType limitType, final int point, String title, final int max_count, final int count, final boolean hasResetTime, final long reset_time) {
        String msg;

        // Without a reset time the message shows only count. Otherwise reset_time is a number of
        // minutes that is added to the current time; for example 90 at 14:20 gives 15:50 on the
        // device's local clock.
        if(!hasResetTime) {
            msg = activity.getString(R.string.CM0315, count);
        } else {
            // 0분 이라면(44초 등) 현재 시간에서 분단위 10이면 24초 남은 시간이 표시되야 함
            long reset_t = reset_time == 0 ? 1 : reset_time;
            Calendar time = Calendar.getInstance();
            // The minutes are cast to int before being added, so only values within int range give
            // the expected time.
            time.add(Calendar.MINUTE, (int)reset_t);
            HandkCalendar hCal = new HandkCalendar(HandkCalendar.HandkTimeZone.LOCAL_DEVICE, time.getTimeInMillis());

            msg = activity.getString(R.string.CM0314, hCal.getText_yyyyMMddhhmm(activity));
        }

        // Both click listeners only dismiss. The follow-up action is chosen in the dismiss
        // listener from which button closed the dialog, so the purchase dialog opens only after
        // this one is gone.
        new HkDialog().showDialog(activity, false, title, msg, activity.getString(R.string.CM0373), new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View view, HkDialog dialog, Bundle extras) {
                dialog.dismiss();
            }
        }, activity.getString(2131886429), new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View view, HkDialog dialog, Bundle extras) {
                dialog.dismiss();
            }
        }, null, null, new HkDialogOnDismissListener() {
            @Override
            protected void handleDismiss(HkDialog dialog, @NonNull HkDialog.HKDialogSelectedButtonType type) {
                switch (type) {
                    case POSITIVE:
                        // Reuses the limitType and point given by the caller, so the purchase
                        // price is whatever the caller passed in.
                        showInitLimitDialog(activity, limitType, point);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 메가폰 reply 리밋
     *
     * @param activity
     * @param context
     * @param is_premium
     * @param hasResetTime
     * @param reset_time
     */
    public static void showMegaphoneReplyLimitDialog(final @NonNull Context context, final Activity activity, final boolean is_premium, final boolean hasResetTime, final long reset_time) {
        String msg;

        if(!hasResetTime) {
            // The limit count shown comes from GLimit and depends on is_premium, not on a server
            // count.
            msg = context.getString(R.string.CM0311, GLimit.getMEGAPHONE_REPLY_CNT(is_premium));
        } else {
            // 0분 이라면(44초 등) 현재 시간에서 분단위 10이면 24초 남은 시간이 표시되야 함
            long reset_t = reset_time == 0 ? 1 : reset_time;
            Calendar time = Calendar.getInstance();
            time.add(Calendar.MINUTE, (int)reset_t);
            HandkCalendar hCal = new HandkCalendar(HandkCalendar.HandkTimeZone.LOCAL_DEVICE, time.getTimeInMillis());

            msg = context.getString(R.string.CM0314, hCal.getText_yyyyMMddhhmm(context));
        }

        new HkDialog().showDialog(context, false, context.getString(R.string.CM0318), msg, context.getString(R.string.CM0373), new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View view, HkDialog dialog, Bundle extras) {
                dialog.dismiss();
            }
        }, context.getString(2131886429), new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View view, HkDialog dialog, Bundle extras) {
                dialog.dismiss();
            }
        }, null, null, new HkDialogOnDismissListener() {
            @Override
            protected void handleDismiss(HkDialog dialog, @NonNull HkDialog.HKDialogSelectedButtonType type) {
                switch (type) {
                    case POSITIVE:
                        // The purchase is fixed to MEGAPHONE_REPLY at 1000 points. It uses
                        // activity rather than context, so activity must not be null for the
                        // positive button to work.
                        showInitLimitDialog(activity, LimitType.MEGAPHONE_REPLY, 1000);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 메가폰 생성 리밋
     *
     * @param context
     * @param reset_time
     */
    public static void showMegaphoneRegLimitDialog(final @NonNull Context context, final long reset_time) {
        // Always shows a reset time and is only an info dialog, with no option to buy a reset.
        String msg;
        // 0분 이라면(44초 등) 현재 시간에서 분단위 10이면 24초 남은 시간이 표시되야 함
        long reset_t = reset_time == 0 ? 1 : reset_time;
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, (int)reset_t);
        HandkCalendar hCal = new HandkCalendar(HandkCalendar.HandkTimeZone.LOCAL_DEVICE, time.getTimeInMillis());

        msg = context.getString(R.string.GM0211, hCal.getText_yyyyMMddhhmm(context));

        UbigUtil.infoDialog(context, context.getString(R.string.GM0705), msg);
    }

    /**
     * 리워드 결과 리밋
     *
     * @param context
     * @param title
     * @param hasResetTime
     * @param reset_time
     */
    public static void showRewardLimitDialog(final @NonNull Context context, String title, final boolean hasResetTime, final long reset_time) {
        String msg;

        // With a reset time it shows when the reward becomes available again; without one it shows
        // the fixed CM0357 text.
        if(hasResetTime) {
            // 0분 이라면(44초 등) 현재 시간에서 분단위 10이면 24초 남은 시간이 표시되야 함
            long reset_t = reset_time == 0 ? 1 : reset_time;
            Calendar time = Calendar.getInstance();
            time.add(Calendar.MINUTE, (int)reset_t);
            HandkCalendar hCal = new HandkCalendar(HandkCalendar.HandkTimeZone.LOCAL_DEVICE, time.getTimeInMillis());

            msg = context.getString(R.string.CM0316, hCal.getText_yyyyMMddhhmm(context));

            UbigUtil.infoDialog(context, title, msg);
        } else {
            UbigUtil.infoDialog(context, title, context.getString(R.string.CM0357));
        }
    }

    /**
     * 방 제한 다이얼로그
     * @param context
     * @param title
     * @param reJoinHour
     * @param reset_time
     */
    public static void showReJoinLimitDialog(final @NonNull Context context, String title, int reJoinHour, final long reset_time) {
        // 0분 이라면(44초 등) 현재 시간에서 분단위 10이면 24초 남은 시간이 표시되야 함
        long reset_t = reset_time == 0 ? 1 : reset_time;
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, (int)reset_t);
        HandkCalendar hCal = new HandkCalendar(HandkCalendar.HandkTimeZone.LOCAL_DEVICE, time.getTimeInMillis());

        // The hour count is formatted into CM0572 first, and that text becomes the first argument
        // of CM0313, ahead of the reset time.
        String msg = context.getString(R.string.CM0313, context.getString(R.string.CM0572, reJoinHour), hCal.getText_yyyyMMddhhmm(context));

        // This dialog has a single button that only closes it.
        new HkDialog().showDialog(context, false, title, msg, context.getString(R.string.CM0115), new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View view, HkDialog dialog, Bundle extras) {
                dialog.dismiss();
            }
        });
    }

    public static boolean checkReportForeverStop(final Context context) {
        // When the stored flag is false the method returns false and shows nothing. When it is
        // true it shows the dialog with the stored id, which is empty if none was stored.
        boolean hasForeverLimit = StoreM.getBoolean(context, "wakomclxvromjsdxbheqoxlzagl", false);

        if(hasForeverLimit) {
            String report_con_id = StoreM.getString(context, "sldqmtakrbkqsuqdldtjhathzao", "");
            showForeverStopDialog(context, report_con_id);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 리포트 정지시 왜 정지인지 다이얼로그로 보여줌
     *
     * @param context
     * @return 무기한 정지 또는 기간 정지일 경우 true, 리포트 정지가 아닐경우 false
     */
    public static boolean checkReportStop(final Context context) {
        // The indefinite stop is checked first, so it takes precedence and at most one dialog is
        // shown.
        if(checkReportForeverStop(context)) return true;

        boolean hasLimit = StoreM.getBoolean(context, "nsijfrtmsoexmetpqeklwqcyqfv", false);

        if(hasLimit) {
            // The positive button opens ReportActivity before dismissing. The second button only
            // dismisses.
            new HkDialog().showDialog(context, true, context.getString(R.string.CM0666), context.getString(R.string.GM0901), context.getString(R.string.GM0694), new HkDialogOnClickListener() {
                @Override
                protected void handleClick(View view, HkDialog dialog, Bundle extras) {
                    Intent intent = new Intent();
                    intent.setClass(context, ReportActivity.class);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            }, context.getString(2131886429), new HkDialogOnClickListener() {
                @Override
                protected void handleClick(View view, HkDialog dialog, Bundle extras) {
                    dialog.dismiss();
                }
            });

            // Returns true whenever a dialog was shown, whichever button the user then taps.
            return true;
        }

        return false;
    }

    /**
     * 무기한 리포트 정지
     *
     * @param context
     * @param report_con_id
     */
    public static void showForeverStopDialog(final Context context, String report_con_id) {
        // The stored id is formatted into the CM0396 message.
        new HkDialog().showDialog(context, true, context.getString(R.string.CM0666), context.getString(R.string.CM0396, report_con_id), context.getString(R.string.CM0332), new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View view, HkDialog dialog, Bundle extras) {
                dialog.dismiss();
            }
        }, context.getString(2131886429), new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View view, HkDialog dialog, Bundle extras) {
                dialog.dismiss();
            }
        }, null, null, new HkDialogOnDismissListener() {
            @Override
            protected void handleDismiss(HkDialog dialog, @NonNull HkDialog.HKDialogSelectedButtonType type) {
                switch (type) {
                    case POSITIVE:
                        // The mail dialog opens from the dismiss listener on the positive button
                        // only. Closing the dialog any other way does nothing.
                        UbigUtil.goGMailWithUserInfoDialog(context, context.getString(R.string.CM0332), context.getString(R.string.CM0092));
                        break;
                }
            }
        });
    }

    /**
     * Reads the stored flag that checkReJoinLimitFromServer clears when no time is left. It
     * returns false when the flag was never stored.
     */
    public static boolean isReJoinLimit(Context context) {
        return StoreM.getBoolean(context, "ugmzaqnxdogfnxkkibcqdgvpeti", false);
    }
}
