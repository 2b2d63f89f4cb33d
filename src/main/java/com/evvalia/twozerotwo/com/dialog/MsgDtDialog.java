/*
 * Shows a full-screen dialog listing the messages of one report, paging them in from the server as
 * the user scrolls. The constructor builds the layout, attaches a scroll listener and an empty
 * MsgListAdapter, then calls loadFirstMsgDt, which posts the report number and reporter id and
 * appends the returned msg_dt_List. When scrolling settles with the last row visible,
 * loadMsgDtList posts the midx of the last shown row and appends resultList. The isLoading and
 * noMoreData flags are shared between the scroll listener and the paging callbacks to block
 * overlapping page requests and to stop after an empty page. MsgListAdapter renders each JSON row
 * as plain text, a photo, a link or a function-message label, with date headers and left or right
 * alignment.
 */
package com.evvalia.twozerotwo.com.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.activity.com.ImageZoomActivity;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.HandkCalendar;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.evvalia.twozerotwo.util.picasso.PicassoUtil;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import com.androidquery.AQuery;

public class MsgDtDialog extends Dialog implements View.OnClickListener {

    /**
     * Report record passed in by the caller. It is read for report_type (title), report_no (both
     * requests), reporter_ids (first request) and reported_ids (adapter alignment).
     */
    JSONObject reportInfo = null;
    ListView listView;
    /**
     * Recomputed by onScroll on every scroll event and read by onScrollStateChanged when scrolling
     * stops.
     */
    boolean lastItemVisible = false;
    /**
     * True from the moment loadMsgDtList enqueues until either of its callbacks runs, so an idle
     * scroll during that time does not send a second page request.
     */
    boolean isLoading = false;
    /**
     * Set once a page comes back empty and never cleared, so this dialog asks for no further pages
     * after that.
     */
    boolean noMoreData = false;
    private AQuery viewHelper;
    Context context = null;
    /**
     * Reference to this dialog used by onClick to dismiss it.
     */
    Dialog dialog = this;
    /**
     * The context must be an Activity, because the constructor casts it to reach the window
     * manager for the screen size.
     */
    public MsgDtDialog(Context context, JSONObject reportInfo) {
        super(context);

        this.context = context;

        // Window features must be requested before setContentView, otherwise the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.msg_dt_dialog);

        // AQuery is rooted at this dialog's decor view, so later lookups such as the progress bar
        // find views inside this dialog.
        viewHelper = new AQuery(getWindow().getDecorView());

        this.reportInfo = reportInfo;

        // A missing report_type passes -1 to UbigUtil for the title text.
        int reportType = reportInfo.optInt("report_type", -1);
        String strReportType = UbigUtil.transReportTypeStrByCode(this.context, reportType, null);
        ((TextView)this.findViewById(R.id.tvDialogTitle)).setText(strReportType);

        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        DisplayMetrics dispMetrics = new DisplayMetrics();
        WindowManager wm = ((Activity) this.context).getWindowManager();
        wm.getDefaultDisplay().getMetrics(dispMetrics);

        // The content is sized to the full screen width and to the screen height minus UbigUtil's
        // pixel value for 200 dip. For example, if that value is 600 on a 1920px tall screen, the
        // height becomes 1320px.
        int spaceMarginPixel = UbigUtil.transPixelByDip(this.context, 200);
        LinearLayout llTitleDialog = (LinearLayout) findViewById(R.id.llTitleDialog);
        llTitleDialog.setLayoutParams(new RelativeLayout.LayoutParams(dispMetrics.widthPixels,
                dispMetrics.heightPixels - spaceMarginPixel));

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when scrolling has come to rest, not during a fling. It also
                // needs the last row visible, no page request pending and no empty page seen yet.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if(lastItemVisible && !isLoading && !noMoreData) {
                        MsgListAdapter adapter = (MsgListAdapter) listView.getAdapter();
                        // The midx of the adapter's last row is sent as the paging key; a row
                        // without midx sends -1. lastItemVisible requires at least one row, so
                        // count - 1 is not negative here.
                        JSONObject msgDtInfo = adapter.getItem(listView.getAdapter().getCount() - 1);
                        int minMsgIdx = msgDtInfo.optInt("midx", -1);
                        loadMsgDtList(minMsgIdx);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen. For example, first 10, visible 5 and total
                // 15 give 15 >= 15, so it is true. An empty list is always false.
                lastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });
        // The adapter starts empty and rows are added only through appendToAdapter. Both it and
        // the scroll handler cast getAdapter() back to MsgListAdapter.
        MsgListAdapter adapter = new MsgListAdapter(this.context, new JSONArray());
        this.listView.setAdapter(adapter);
        loadFirstMsgDt();
    }

    /**
     * Appends to the adapter's existing array and redraws, keeping earlier rows, so pages
     * accumulate in the order their responses arrive.
     */
    private void appendToAdapter(JSONArray newItems) {
        MsgListAdapter adapter = (MsgListAdapter) listView.getAdapter();
        adapter.addItems(newItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the first page. With no network it returns before building any call. It does not
     * touch isLoading; only loadMsgDtList uses that flag.
     */
    private void loadFirstMsgDt() {
        if(false == UbigUtil.isConnectedNetwork(this.context, true)) {
            return;
        }

        Retrofit retrofit = RetrofitUtil.getRetrofit(RetrofitServerType.COM, this.context);
        RetrofitService service = retrofit.create(RetrofitService.class);

        // Sends midx 0 and opponent_ids taken from reporter_ids, which the paging request leaves
        // out.
        Map params = buildFirstParams();
        Call<JSONObject> requestCall = service.postWithAuth("getFirstReportMsgDtInfo.json", params);

        // The progress bar is shown before enqueue and hidden first thing in both callbacks, so
        // every outcome hides it again.
        RetrofitUtil.showProgressBar((ProgressBar)((AQuery)this.viewHelper.id(R.id.progressBar)).getView());
        requestCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar((ProgressBar)((AQuery)MsgDtDialog.this.viewHelper.id(R.id.progressBar)).getView());

                // 응답받은 데이터가 없는 경우
                JSONObject jsonResponse = response.body();
                // Retrofit gives a null body for unsuccessful HTTP responses, so server errors end
                // here with the failed-data toast.
                if(jsonResponse == null) {
                    SToast.show(MsgDtDialog.this.context, context.getString(R.string.err_common_failed_data), Toast.LENGTH_SHORT);
                    return;
                }

                JSONObject jsonResult = jsonResponse.optJSONObject("result");
                // A missing result object and a missing msg_dt_List both lead to the same toast
                // below.
                JSONArray jsonMsgDtList = jsonResult != null ? jsonResult.optJSONArray("msg_dt_List") : null;
                if(jsonMsgDtList == null) {
                    SToast.show(MsgDtDialog.this.context, context.getString(2131886492), Toast.LENGTH_SHORT);
                    return;
                }

                // An empty first page leaves the list empty. With no rows, lastItemVisible stays
                // false, so no paging follows.
                if(jsonMsgDtList.length() == 0) {
                    return;
                }

                appendToAdapter(jsonMsgDtList);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // On a transport failure the reason is logged and a network-error toast is shown;
                // the list is left as it was.
                RetrofitUtil.hideProgressBar((ProgressBar)((AQuery)MsgDtDialog.this.viewHelper.id(R.id.progressBar)).getView());
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(MsgDtDialog.this.context, context.getString(R.string.com_error_network), Toast.LENGTH_SHORT);
            }
        });
    }
    /**
     * Adds the report fields to the shared parameter map from COMDATA. The country code comes from
     * StoreM and falls back to an empty value when unset; market is fixed to google.
     */
    private Map buildFirstParams() {
        Map<String, Object> comParams = COMDATA.getComParam(this.context);

        String countryCode = StoreM.getString(this.context, "tklgssqzddsnrgvmgvqjdsqflbc", "");

        // When report_no is absent, -1 is sent.
        comParams.put("report_no", this.reportInfo.optInt("report_no", -1));
        comParams.put("midx", 0);
        comParams.put("opponent_ids", this.reportInfo.optInt("reporter_ids", -1));
        comParams.put("country_code", countryCode);
        comParams.put("market", "google");

        return comParams;
    }

    /**
     * Builds the same map as buildFirstParams but with the caller's midx and without opponent_ids.
     */
    private Map buildListParams(int midx) {
        Map<String, Object> comParams = COMDATA.getComParam(this.context);
        String countryCode = StoreM.getString(this.context, "tklgssqzddsnrgvmgvqjdsqflbc", "");

        comParams.put("report_no", this.reportInfo.optInt("report_no", -1));
        comParams.put("midx", midx);
        comParams.put("country_code", countryCode);
        comParams.put("market", "google");

        return comParams;
    }

    /**
     * Fetches one page keyed by midx and appends it. With no network it returns early without
     * raising isLoading, so a later idle scroll can try again.
     */
    private void loadMsgDtList(int midx) {
        if(false == UbigUtil.isConnectedNetwork(this.context, true)) {
            return;
        }

        Retrofit retrofit = RetrofitUtil.getRetrofit(RetrofitServerType.COM, this.context);
        RetrofitService service = retrofit.create(RetrofitService.class);

        Map params = buildListParams(midx);
        Call<JSONObject> requestCall = service.postWithAuth("getReportMsgDtList.json", params);

        // isLoading is raised only after the network check and request building, right before the
        // call is enqueued.
        isLoading = true;
        RetrofitUtil.showProgressBar((ProgressBar)((AQuery)this.viewHelper.id(R.id.progressBar)).getView());
        requestCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar((ProgressBar)((AQuery)MsgDtDialog.this.viewHelper.id(R.id.progressBar)).getView());
                // Cleared before any parsing, so a null body or a missing list still lets the next
                // idle scroll send a new request.
                isLoading = false;

                // 응답받은 데이터가 없는 경우
                JSONObject jsonResponse = response.body();
                if(jsonResponse == null) {
                    SToast.show(MsgDtDialog.this.context, context.getString(R.string.err_common_failed_data), Toast.LENGTH_SHORT);
                    return;
                }

                // Paging replies carry the rows directly under resultList, unlike the first reply,
                // where they sit under result.msg_dt_List.
                JSONArray jsonResult = jsonResponse.optJSONArray("resultList");
                if(jsonResult == null) {
                    SToast.show(MsgDtDialog.this.context, context.getString(2131886492), Toast.LENGTH_SHORT);
                    return;
                }

                // An empty page marks the end: it shows the no-more-info toast and sets noMoreData
                // for the rest of the dialog's life.
                if(jsonResult.length() == 0) {
                    SToast.show(MsgDtDialog.this.context, context.getString(R.string.info_no_more_info), Toast.LENGTH_SHORT);
                    noMoreData = true;
                    return;
                }

                if(jsonResult.length() != 0) {
                    appendToAdapter(jsonResult);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                RetrofitUtil.hideProgressBar((ProgressBar)((AQuery)MsgDtDialog.this.viewHelper.id(R.id.progressBar)).getView());
                // A failure clears isLoading but leaves noMoreData alone, so the next idle scroll
                // at the bottom retries with the same midx.
                isLoading = false;
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(MsgDtDialog.this.context, context.getString(R.string.com_error_network), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Only the back arrow is handled here; it dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ivBack:
                dialog.dismiss();
                break;
        }
    }

    /**
     * 리포트 메시지 상세 adapter
     */
    public class MsgListAdapter extends BaseAdapter {
        /**
         * Backing array. addItems appends into it, so it grows across pages, while setItems
         * replaces it outright.
         */
        private JSONArray items = null;
        private Context context = null;
        private int reportedId = -1; // 리포트 된 사람 idx

        public MsgListAdapter(Context context, JSONArray items) {
            super();

            this.context = context;
            this.items = items != null ? items : new JSONArray();
            // Compared with each row's to_ids in getView. The defaults differ (-1 here, -10
            // there), so a row missing to_ids when reported_ids is also missing still goes right,
            // not left.
            this.reportedId = reportInfo.optInt("reported_ids", -1);
        }

        /**
         * Copies each element into the existing array rather than replacing it, leaving the passed
         * array unchanged.
         */
        public void addItems(JSONArray items) {
            for(int i=0; i< items.length(); i++) {
                this.items.put(items.optJSONObject(i));
            }
        }
        public void setItems(JSONArray items) {
            this.items = items;
        }
        public JSONArray getItems() {
            return this.items;
        }
        @Override
        public int getCount() {
            return this.items.length();
        }

        @Override
        public JSONObject getItem(int i) {
            return this.items.optJSONObject(i);
        }

        /**
         * The position doubles as the id, so ids follow positions and do not identify a message.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the recycled view's holder when it has one, otherwise creates one. It then fills
         * the date header, time, body and alignment from the JSON row at this position. A
         * JSONException from reading the row skips all filling, and the view is returned as it
         * was.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.msg_dt_item, parent, false);

                holder = createHolder(convertView);
                convertView.setTag(holder);
            } else {
                // A recycled view that arrives without a tag gets a holder built on the spot from
                // its children.
                if(convertView.getTag() == null) {
                    holder = createHolder(convertView);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            }

            JSONObject item = null;
            try {
                item = (JSONObject) this.items.get(position);
                int reporterIdx = item.optInt("from_ids", -10);
                // The -10 defaults keep rows without these ids from matching reportedId's -1
                // default.
                int reportedIdx = item.optInt("to_ids", -10);
                String msg = item.optString("msg", "");

                // c_dt is read as UTC; the header date and the hh:mm text both come from this
                // calendar.
                HandkCalendar cBox = new HandkCalendar(HandkCalendar.HandkTimeZone.UTC, item.opt("c_dt"));

                // The first row always shows its date header because there is no earlier row to
                // compare with.
                if(position == 0) {
                    holder.tvGroupDate.setVisibility(View.VISIBLE);
                    holder.tvGroupDate.setText(cBox.getText_yyyyMMdd(this.context));
                } else {
                    // Both times are converted to the device time zone before comparing, so
                    // headers follow local days. Only the day-of-month field is compared. For
                    // example, local 3rd 23:00 followed by 4th 01:00 gives 3 against 4, so the
                    // second row shows a header.
                    HandkCalendar.HandkTimeZone timezone = HandkCalendar.HandkTimeZone.LOCAL_DEVICE;
                    Calendar curCal = cBox.getCalendar(timezone);

                    JSONObject beforeItem = this.items.optJSONObject(position-1);
                    HandkCalendar beforeCBox = new HandkCalendar(HandkCalendar.HandkTimeZone.UTC, beforeItem.opt("c_dt"));
                    Calendar oldCal = beforeCBox.getCalendar(timezone);

                    if(curCal.get(Calendar.DAY_OF_MONTH) == oldCal.get(Calendar.DAY_OF_MONTH)) {
                        holder.tvGroupDate.setVisibility(View.GONE);
                    } else {
                        holder.tvGroupDate.setVisibility(View.VISIBLE);
                        holder.tvGroupDate.setText(cBox.getText_yyyyMMdd(this.context));
                    }
                }
                // Every row shows its own hh:mm time under the optional header.
                holder.txtDate.setText(cBox.getText_hhmm());

                // Visibility and click listeners are reset on each bind, because a recycled view
                // keeps whatever the previous row set. Each branch below then switches on only
                // what it needs.
                holder.txtMsg.setVisibility(View.VISIBLE);
                holder.rlPhoto.setVisibility(View.GONE);

                // Plain messages are shown as they are. Function messages are tested in turn for
                // photo, web link, ticket request, ticket response, call request and review
                // request. If none of these match, the text is shown with its markers replaced.
                if(false == UbigUtil.isFunctionMsg(msg)) {
                    holder.txtMsg.setText(msg);
                    holder.txtMsg.setOnClickListener(null);
                } else {
                    if (UbigUtil.isPhotoMsg(msg)) { // 사진 메시지
                        holder.txtMsg.setText("");
                        holder.txtMsg.setVisibility(View.GONE);
                        holder.rlPhoto.setVisibility(View.VISIBLE);

                        // Held in a final local so the click listener below can pass it to the
                        // zoom screen.
                        final String attachImgUrl = UbigUtil.getAttachImgUrlByMsg(msg);

                        // The small spinner stays until Picasso reports success or error. On
                        // error, the launcher background drawable fills the image view.
                        holder.pbPhoto.setVisibility(View.VISIBLE);

                        PicassoUtil.getPicasso(this.context)
                                .load(attachImgUrl)
                                .error(R.drawable.ic_launcher_background)
                                .into(holder.ivPhoto, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        holder.pbPhoto.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        holder.pbPhoto.setVisibility(View.GONE);
                                    }
                                });
                        // 상세화면 이동이벤트 부여
                        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // overlapTouch gates repeated taps; when it returns true, this tap
                                // is ignored.
                                if(UbigUtil.overlapTouch()) {
                                    return;
                                }

                                // Opens ImageZoomActivity with the image URL, using the adapter's
                                // context.
                                Intent i = new Intent();
                                i.setClass(MsgListAdapter.this.context, ImageZoomActivity.class);
                                i.putExtra("url", attachImgUrl);
                                i.putExtra("use_top", true);
                                MsgListAdapter.this.context.startActivity(i);
                            }
                        });
                    } else if (UbigUtil.isWebUrlMsg(msg)) {
                        // The text comes from UbigUtil's span builder; the raw msg is kept for
                        // extracting the link on tap.
                        SpannableStringBuilder ssb = UbigUtil.createWebUrlMsgByFunctionMsg(msg);
                        holder.txtMsg.setText(ssb);

                        holder.txtMsg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(UbigUtil.overlapTouch()) {
                                    return;
                                }

                                int urlStartPos = msg.indexOf("http");
                                int urlEndPos = msg.indexOf("@-!# ", urlStartPos);
                                String myURL = msg.substring(urlStartPos, urlEndPos);

                                // ACTION_VIEW lets any app that handles the URI open it. When
                                // there is none, the exception is caught and the tap does nothing.
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myURL));
                                try {
                                    MsgListAdapter.this.context.startActivity(myIntent);
                                } catch (ActivityNotFoundException e) {
                                    // No application can open the link.
                                }
                            }
                        });
                    } else if(UbigUtil.isEpRequestMsg(msg)) {
                        // Ticket request and response messages show a fixed string resource and
                        // are not clickable.
                        holder.txtMsg.setText(this.context.getString(R.string.info_function_msg_ticket_request));
                        holder.txtMsg.setOnClickListener(null);
                    } else if(UbigUtil.isEpResponseMsg(msg)) {
                        holder.txtMsg.setText(this.context.getString(R.string.info_function_msg_ticket_response));
                        holder.txtMsg.setOnClickListener(null);
                    } else if(UbigUtil.isCallRequestMsg(msg)) {
                        // Picks the call-type word that is inserted into the call-request text.
                        String strCallType = null;
                        if(UbigUtil.isVideoCallRequestMsg(msg)) {
                            strCallType = this.context.getString(R.string.id_video_call);
                        } else if(UbigUtil.isVoiceCallRequestMsg(msg)) {
                            strCallType = this.context.getString(R.string.id_voice_call2);
                        }
                        holder.txtMsg.setText(this.context.getString(R.string.info_function_msg_call_request, strCallType));
                        holder.txtMsg.setOnClickListener(null);
                    } else if(UbigUtil.isReviewRequestMsg(msg)) {
                        // Review requests are rendered by UbigUtil's span builder and have no tap
                        // action.
                        SpannableStringBuilder ssb = UbigUtil.createReviewRequestMsgByFunctionMsg(MsgListAdapter.this.context, msg);
                        holder.txtMsg.setText(ssb);
                        holder.txtMsg.setOnClickListener(null);
                    } else {
                        // Other function messages show their text with each @-!# marker turned
                        // into a space.
                        holder.txtMsg.setText(msg.replaceAll("@-!#", " "));
                        holder.txtMsg.setOnClickListener(null);
                    }
                }

                // 신고된 사용자에게 보낸 메시지는 좌측에 표시
                if(this.reportedId == reportedIdx) {
                    // Gravity and bubble background are set on every bind, so a recycled row never
                    // keeps the other side's alignment or background.
                    holder.llContent.setGravity(Gravity.LEFT);
                    holder.txtMsg.setBackgroundResource(R.drawable.msg_chat_bg_off);
                } else {
                    holder.llContent.setGravity(Gravity.RIGHT);
                    holder.txtMsg.setBackgroundResource(R.drawable.msg_chat_bg);
                }
            } catch (JSONException e) {
                // The stack trace is printed and the row keeps whatever its views showed before.
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Looks up every child view once per inflated row, so binding avoids repeated findViewById
         * calls.
         */
        private ViewHolder createHolder(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.llRoot = (LinearLayout) convertView.findViewById(R.id.llRoot);
            holder.llContent = (LinearLayout) convertView.findViewById(R.id.llContent);
            holder.llMsg = (LinearLayout) convertView.findViewById(R.id.llMsg);
            holder.tvGroupDate = (TextView) convertView.findViewById(R.id.tvGroupDate);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);

            holder.rlPhoto = (RelativeLayout) convertView.findViewById(R.id.rlPhoto);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
            holder.pbPhoto = (ProgressBar) convertView.findViewById(R.id.pbPhoto);
            holder.txtMsg = (TextView) convertView.findViewById(R.id.txtMsg);
            return holder;
        }

        /**
         * Holds the references to a row's child views, filled by createHolder and stored as the
         * row view's tag.
         */
        class ViewHolder {
            public LinearLayout llRoot = null;
            public LinearLayout llContent = null;
            public LinearLayout llMsg = null;
            public TextView tvGroupDate = null;
            public TextView txtDate = null;

            public RelativeLayout rlPhoto = null;
            public ImageView ivPhoto = null;
            public ProgressBar pbPhoto = null;
            public TextView txtMsg = null;
        }
    }
}
