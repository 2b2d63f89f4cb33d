/*
 * Binds chat rows held in a JSONArray to a list view, one inflated row layout per item, with the
 * looked-up child views cached in a ViewGeHolder stored as the row's tag. getView sends items
 * whose "type" is 100 to bindInfo, which shows their "content" text, and sends every other item to
 * bindMessage. bindMessage tests the "msg" text with UbigUtil checks in a fixed order and shows
 * one panel: plain text, photo, link, number exchange request or response, call request, review
 * request, or a fallback. Taps open other apps or ImageZoomActivity, pass a number to
 * AdapterEventListener, or call ReadDetailActivity.startCall. addItem and addItemsOrderReverse
 * change the data without notifying the list, so callers must call notifyDataSetChanged
 * themselves; removeAll notifies on its own.
 */
package com.evvalia.twozerotwo.activity.read;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.activity.com.ImageZoomActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogListData;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnItemClickListener;
import com.evvalia.twozerotwo.com.data.CallType;
import com.evvalia.twozerotwo.framework.HandkCalendar;
import com.evvalia.twozerotwo.framework.ViewHolder;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.ThemeUtil;
import com.evvalia.twozerotwo.util.TimeUtil;
import com.evvalia.twozerotwo.util.UBSpannableStringUtil;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.evvalia.twozerotwo.util.picasso.PicassoUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.androidquery.AQuery;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ReadDetailListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, resolve strings and colors, and start activities.
     */
    final private Context context;
	/**
	 * Needed for getApplication when choosing call price text, and as the target of startCall when
	 * the call button is tapped.
	 */
	final private ReadDetailActivity activity;
	
	/**
	 * Backing data, one JSONObject per row, in display order; bindMessage also reads the item
	 * before the current one to decide on date headers.
	 */
	private JSONArray items = null;
	/**
	 * Compared with each item's "to_ids": equal means this user is the recipient, which sets the
	 * bubble side and which buttons appear.
	 */
	private int myId = -1;
	/**
	 * Read once in the constructor, so a later change to the stored value does not reach an
	 * adapter that already exists; the value 20 switches call request rows to their lite strings.
	 */
	private int storedType = -1;
	private int flag = -1;


	/**
	 * Only the value 500 changes behavior, in photo rows: square sizing and link-aware tap
	 * handling.
	 */
	private int mode;
	AdapterEventListener eventListener;
	private AQuery viewHelper;
	private String roomKey;
	
	/**
	 * A null items argument is replaced with an empty array, so getCount and the add methods
	 * always have an array to work on.
	 */
	public ReadDetailListAdapter(Context context, ReadDetailActivity activity, int mode, JSONArray items, int myId, String roomKey, int flag, AdapterEventListener eventListener) {
		this.context = context;
		this.activity = activity;
		if (items == null) {
			items = new JSONArray();
		}
		this.mode = mode;
		this.items = items;
		this.myId = myId;
		this.roomKey = roomKey;
		this.storedType = StoreM.getInt(context, "xnzdxkdzvmccrlphzyzlssynqzg", -1);
		this.flag = flag;
		this.eventListener = eventListener;
	}

	/**
	 * Appends at the end; the list does not refresh until the caller notifies it.
	 */
	public void addItem(JSONObject jsonObject) {
		items.put(jsonObject);
	}
	
	/**
	 * Builds a new array with the given items first, in their given order, followed by the current
	 * items, so older messages can be placed above the loaded ones. For example, given [a, b]
	 * while holding [c, d], the result is [a, b, c, d]. The list is not notified.
	 */
	public void addItemsOrderReverse(JSONArray items) {
		JSONArray newItems = new JSONArray();
		for (int i=0; i<items.length(); i++) {
			newItems.put(items.optJSONObject(i));
		}
		for (int i=0; i<this.items.length(); i++) {
			newItems.put(this.items.optJSONObject(i));
		}
		this.items = newItems;
	}

	@Override
	public int getCount() {
		return items.length();
	}

	/**
	 * Uses the position as the id; -1 is returned only when there are no items.
	 */
	@Override
	public long getItemId(int position) {
		if (items.length() < 1)
			return -1;
		return position;
	}
	
	/**
	 * Returns null when the position is out of range, because JSONArray.get throws JSONException
	 * there and the exception is caught and logged.
	 */
	@Override
	public JSONObject getItem(int position) {
		JSONObject item = null;
		try {
			item = (JSONObject) items.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	
	/**
	 * Returns the live array itself, so changes a caller makes show up in the adapter.
	 */
	public JSONArray getItems() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGeHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_read_detail_list_item, parent, false);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewGeHolder) convertView.getTag();
		}

		final JSONObject item = (JSONObject) items.optJSONObject(position);
		LinearLayout llContent = convertView.findViewById(R.id.ll_content);
		LinearLayout llInfo = convertView.findViewById(R.id.ll_info);

		// A missing "type" reads as -1, so an item without that field is drawn as a message.
		int type = item.optInt("type", -1);
		if (type != 100) {
			llInfo.setVisibility(View.GONE);
			llContent.setVisibility(View.VISIBLE);
			bindMessage(holder, item, position);
		} else {
			llInfo.setVisibility(View.VISIBLE);
			llContent.setVisibility(View.GONE);
			// Info rows share the recycled layout, so a date header left visible by an earlier
			// message bind must be hidden here.
			holder.tvGroupDate.setVisibility(View.GONE);
			bindInfo(holder, item);
		}
		
		viewHelper = new AQuery((Activity)context, convertView);
		
		return convertView;
	}
	
	/**
	 * Looks each child view up once. getView keeps the result as the row's tag so recycled rows
	 * skip findViewById.
	 */
	private ViewGeHolder createHolder(View target) {
		ViewGeHolder holder = new ViewGeHolder();
		holder.llRoot = target.findViewById(R.id.ll_root);
		holder.llContent = target.findViewById(R.id.ll_content);
		holder.llMsg = target.findViewById(R.id.ll_msg);
		holder.tvGroupDate = target.findViewById(R.id.tv_group_date);
		holder.txtDate = target.findViewById(R.id.text_date);
		holder.rlPhoto = target.findViewById(R.id.rl_photo_img);
		holder.ivPhoto = target.findViewById(R.id.iv_photo_img);
		holder.pbPhoto = target.findViewById(R.id.pb_photo_img);
		holder.llEp = target.findViewById(R.id.ll_ep);
		holder.tvEpTitle = target.findViewById(R.id.tv_ep_big_title);
		holder.tvEpImgTitle = target.findViewById(R.id.tv_ep_img_title);
		holder.ivEp = target.findViewById(R.id.iv_ep);
		holder.tvEpInfo = target.findViewById(R.id.tv_ep_info);
		holder.tBtnEp = target.findViewById(R.id.tbtn_ep);
		holder.llVc = target.findViewById(R.id.ll_vc);
		holder.tvVcTitle = target.findViewById(R.id.tv_vc_big_title);
		holder.tvVcImgTitle = target.findViewById(R.id.tv_smail_title);
		holder.ivVc = target.findViewById(R.id.iv_vc);
		holder.tvVcInfo = target.findViewById(R.id.tv_vc_info);
		holder.tBtnVc = target.findViewById(R.id.tbtn_vc);
		holder.txtMsg = target.findViewById(R.id.text_msg);
		holder.llMsgText = target.findViewById(R.id.ll_msg_text);
		holder.llInfo = target.findViewById(R.id.ll_info);
		holder.txtInfo = target.findViewById(R.id.text_info);
		return holder;
	}

    /**
     * Fills every message panel from one item and resets the parts a recycled row may still show.
     * A missing "to_ids" reads as -10, which differs from myId's default of -1, so such a message
     * is drawn as sent when myId was never set.
     */
    private void bindMessage(final ViewGeHolder holder, JSONObject item, int position) {
        int toIds = item.optInt("to_ids", -10);
        final String msg = item.optString("msg", "");
        int midx = item.optInt("midx");

        // "c_dt" is read as UTC; it is converted to device-local time below before calendar days
        // are compared.
        HandkCalendar calendar = new HandkCalendar(HandkCalendar.HandkTimeZone.UTC, item.opt("c_dt"));

        // 날짜 표시설정
        if (position == 0) {
            holder.tvGroupDate.setVisibility(View.VISIBLE);
            holder.tvGroupDate.setText(calendar.getText_yyyyMMdd(context));
        } else {
            // A header shows only when this message falls on a different local calendar day from
            // the previous item. Both year and day-of-year are compared, because day 5 of one year
            // and day 5 of the next would otherwise match. A message at 23:50 followed by one at
            // 00:10 gets a new header.
            Calendar curCal = calendar.getCalendar(HandkCalendar.HandkTimeZone.LOCAL_DEVICE);
            JSONObject jObject = items.optJSONObject(position - 1);
            Calendar prevCal = new HandkCalendar(HandkCalendar.HandkTimeZone.UTC, jObject.opt("c_dt")).getCalendar(HandkCalendar.HandkTimeZone.LOCAL_DEVICE);
            if (curCal.get(Calendar.YEAR) == prevCal.get(Calendar.YEAR)
                    && curCal.get(Calendar.DAY_OF_YEAR) == prevCal.get(Calendar.DAY_OF_YEAR)) {
                holder.tvGroupDate.setVisibility(View.GONE);
            } else {
                holder.tvGroupDate.setVisibility(View.VISIBLE);
                holder.tvGroupDate.setText(calendar.getText_yyyyMMdd(context));
            }
        }

        // 시간표시
        holder.txtDate.setText(calendar.getText_hhmm());
        holder.llMsgText.setVisibility(View.VISIBLE);
        // Clears any link or review click handler left by the last item bound to this recycled
        // row.
        holder.llMsgText.setOnClickListener(null);

        // 초기화
        holder.txtMsg.setText("");
        holder.rlPhoto.setVisibility(View.GONE);
        holder.llEp.setVisibility(View.GONE);
        holder.llVc.setVisibility(View.GONE);

        // The order of the tests matters: a message that passes both the photo test and the link
        // test goes to the photo branch, which is why the photo tap handler checks for a link
        // itself.
        if (!UbigUtil.isFunctionMsg(msg)) {
            // 일반 텍스트 메세지
            holder.txtMsg.setText(msg);
        } else if (UbigUtil.isPhotoMsg(msg)) {
            // 사진 메세지
            holder.llMsgText.setVisibility(View.GONE);
            holder.rlPhoto.setVisibility(View.VISIBLE);
            // When no URL can be read, the placeholder drawable is loaded with no rounded corners.
            final String photoUrl = UbigUtil.getAttachImgUrlByMsg(msg);
            holder.pbPhoto.setVisibility(View.VISIBLE);
            if (mode == 500) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;
                // Makes the photo a square of the shorter screen side minus 40 pixels; on a 1080 x
                // 1920 screen that is 1040 x 1040.
                int size = screenWidth < screenHeight ? screenWidth - 40 : screenHeight - 40;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ivPhoto.getLayoutParams();
                params.width = size;
                params.height = size;
                holder.ivPhoto.setLayoutParams(params);
                RequestCreator requestCreator = null;
                Picasso picasso = PicassoUtil.getPicasso(context);
                if (photoUrl != null) {
                    requestCreator = picasso.load(photoUrl);
                    requestCreator.transform(new RoundedCornersTransformation(20, 20));
                } else {
                    requestCreator = picasso.load(R.drawable.pic_no_image);
                }
                // The progress bar made visible above is hidden when loading succeeds or fails, so
                // it never stays up after either outcome.
                Callback callBack = new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.pbPhoto.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.pbPhoto.setVisibility(View.GONE);
                    }
                };
                // A failed download shows the same placeholder drawable used when there is no URL.
                requestCreator.error(R.drawable.pic_no_image).into(holder.ivPhoto, callBack);
            } else {
                // Loads the same way as the branch above but keeps the layout size of the image
                // view.
                Picasso picasso = PicassoUtil.getPicasso(context);
                RequestCreator requestCreator = null;
                if (photoUrl != null) {
                    requestCreator = picasso.load(photoUrl);
                    requestCreator.transform(new RoundedCornersTransformation(20, 20));
                } else {
                    requestCreator = picasso.load(R.drawable.pic_no_image);
                }
                Callback callBack = new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.pbPhoto.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.pbPhoto.setVisibility(View.GONE);
                    }
                };
                requestCreator.error(R.drawable.pic_no_image).into(holder.ivPhoto, callBack);
            }
            // The tap listener is set again on every bind, so a recycled row always opens this
            // item's photo or link.
            holder.ivPhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UbigUtil.overlapTouch()) {
                        return;
                    }
                    // When mode is 500 and the message also carries a link, the tap opens the link
                    // instead of zooming the image.
                    if (mode == 500) {
                        if (UbigUtil.isWebUrlMsg(msg)) {
                            // Adding 11 skips the "@-!#url@-!#" marker, which is 11 characters
                            // long; the URL runs up to the next "@-!# " after it.
                            int st = msg.indexOf("@-!#url@-!#") + 11;
                            int ed = msg.indexOf("@-!# ", st);
                            String url = msg.substring(st, ed);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                // ActivityNotFoundException is caught so that a device with no app
                                // for the link does not crash.
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No application can open the link.
                            }
                        } else {
                            // Passes the photo URL to ImageZoomActivity together with the
                            // "use_top" flag.
                            Intent intent = new Intent();
                            intent.setClass(context, ImageZoomActivity.class);
                            intent.putExtra("url", photoUrl);
                            intent.putExtra("use_top", true);
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, ImageZoomActivity.class);
                        intent.putExtra("url", photoUrl);
                        intent.putExtra("use_top", true);
                        context.startActivity(intent);
                    }
                }
            });
        } else if (UbigUtil.isWebUrlMsg(msg)) {
            // 웹사이트
            SpannableStringBuilder spannableBuilder = UbigUtil.createWebUrlMsgByFunctionMsg(msg);
            holder.txtMsg.setText(spannableBuilder);
            holder.llMsgText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UbigUtil.overlapTouch()) {
                        return;
                    }
                    // The URL is taken from the first "http" up to the next "@-!# " marker.
                    int st = msg.indexOf("http");
                    int ed = msg.indexOf("@-!# ", st);
                    String url = msg.substring(st, ed);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No application can open the link.
                    }
                }
            });
        } else if (UbigUtil.isEpRequestMsg(msg)) {
            // 번호 교환 요청
            holder.llMsgText.setVisibility(View.GONE);
            holder.llEp.setVisibility(View.VISIBLE);
            // The info text is built from three string resources, and only the middle one is
            // colored blue.
            holder.tvEpTitle.setText(context.getString(R.string.tv_ask_exchange_telnumber));
            holder.tvEpImgTitle.setTextColor(UbigUtil.getColor(context, R.color.red));
            holder.tvEpImgTitle.setText(context.getString(R.string.requested_info));
            holder.ivEp.setImageResource(R.drawable.phone_red);
            String epConsonant = context.getString(R.string.confirm_request_to_exchange_number_consonant);
            String epStr = context.getString(R.string.confirm_request_to_exchange_number, context.getString(R.string.app_name)) + epConsonant + context.getString(R.string.confirm_request_to_exchange_number_last);
            SpannableString str = new SpannableString(epStr);
            str = UBSpannableStringUtil.changeSpannableColor(context, str, R.color.blue, epConsonant);
            holder.tvEpInfo.setText(str);
            holder.tBtnEp.setText(context.getString(R.string.btn_i_consent));
            // Only the recipient of the request sees the consent button; the sender sees the
            // request card without it.
            if (myId == toIds) {
                holder.tBtnEp.setVisibility(View.VISIBLE);
            } else {
                holder.tBtnEp.setVisibility(View.GONE);
            }
            holder.tBtnEp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UbigUtil.overlapTouch()) {
                        return;
                    }
                    // Extracts the number from the request message and passes it to the listener;
                    // the listener's code handles the reply.
                    String phoneNo = UbigUtil.getEncryptPhoneNoByEpRequestMsg(msg);
                    eventListener.onEpResponse(phoneNo);
                }
            });
        } else if (UbigUtil.isEpResponseMsg(msg)) {
            // 번호 교환 요청 수락
            holder.llMsgText.setVisibility(View.GONE);
            holder.llEp.setVisibility(View.VISIBLE);
            String epDecryptedPhoneNo = null;
            // The recipient and the sender each see the other side's number, so a different
            // decrypt call is used for each.
            if (myId == toIds) {
                epDecryptedPhoneNo = UbigUtil.getDecryptResponsePhoneNoByEpResponseMsg(msg);
            } else {
                epDecryptedPhoneNo = UbigUtil.getDecryptRequestPhoneNoByEpResponseMsg(msg);
            }
            // Unlike the request card, the call button here is shown to both sides.
            holder.tBtnEp.setVisibility(View.VISIBLE);
            holder.tvEpTitle.setText(context.getString(R.string.tv_accepted_request));
            holder.tvEpImgTitle.setTextColor(UbigUtil.getColor(context, R.color.green));
            holder.tvEpImgTitle.setText(context.getString(R.string.received_info));
            holder.ivEp.setImageResource(R.drawable.phone_green);
            String epConsonant = context.getString(R.string.confirm_request_to_exchange_number_consonant);
            String epStr = context.getString(R.string.confirm_request_to_exchange_number, context.getString(R.string.app_name)) + epConsonant + context.getString(R.string.confirm_request_to_exchange_number_last);
            SpannableString str = new SpannableString(epStr);
            str = UBSpannableStringUtil.changeSpannableColor(context, str, R.color.blue, epConsonant);
            holder.tvEpInfo.setText(str);
            holder.tBtnEp.setText(context.getString(R.string.btn_tel));
            // epDecryptedPhoneNo is assigned in two branches, so it is not effectively final and
            // the listener cannot capture it directly; this final copy is what the listener
            // captures.
            final String capturedPhoneNo = epDecryptedPhoneNo;
            holder.tBtnEp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UbigUtil.overlapTouch()) {
                        return;
                    }
                    // A "+" is put before the number shown in the dialog title and used by all
                    // three actions.
                    final String phoneNo = "+" + capturedPhoneNo;
                    // The list order sets the dialog positions handled below: 0 copies the number,
                    // 1 opens messaging, 2 opens the dialer.
                    ArrayList<HkDialogListData> dataList = HkDialogListData.createHkDialogListDatas(new String[]{
                            context.getString(R.string.btn_copy_the_number), context.getString(R.string.btn_send_text_message), context.getString(R.string.btn_call)});
                    HkDialog dialog = new HkDialog();
                    dialog.showListDialog(context, true, phoneNo, dataList, new HkDialogOnItemClickListener() {
                        @Override
                        protected void handleItemClick(HkDialog dialog, HkDialogListData data, View view, int position) {
                            switch (position) {
                                case 0:
                                    UbigUtil.copyClipboard(context, phoneNo);
                                    break;
                                case 1:
                                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                    sendIntent.setData(Uri.parse("sms:" + phoneNo));
                                    context.startActivity(sendIntent);
                                    break;
                                case 2:
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + phoneNo));
                                    context.startActivity(intent);
                                    break;
                                default:
                                    break;
                            }
                            // The dialog is dismissed after any item is chosen, including
                            // positions not matched above.
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else if (UbigUtil.isCallRequestMsg(msg)) {
            // 통화 요청
            int price = -1;
            int minPrice = -1;
            String callStr = null;
            String buttonText = null;
            String acceptCallStr = null;
            String timeStr = null;
            holder.llMsgText.setVisibility(View.GONE);
            holder.llVc.setVisibility(View.VISIBLE);
            CallType callType = null;
            int color = -1;
            int ivId = -1;
            // Video and voice requests differ in the price values, time value, strings, CallType,
            // accent color and icon.
            if (UbigUtil.isVideoCallRequestMsg(msg)) {
                price = 330;
                minPrice = 30;
                callStr = context.getString(R.string.video_call);
                acceptCallStr = context.getString(R.string.suggested_video_call, context.getString(R.string.app_name));
                buttonText = context.getString(R.string.btn_make_video_call);
                timeStr = TimeUtil.getTimeTextByCountryLang(context, 70, false, true, true);
                callType = CallType.VIDEO;
                color = R.color.purple2;
                ivId = R.drawable.video_call_purple;
            } else if (UbigUtil.isVoiceCallRequestMsg(msg)) {
                price = 220;
                minPrice = 20;
                callStr = context.getString(R.string.voice_call);
                acceptCallStr = context.getString(R.string.suggested_voice_call, context.getString(R.string.app_name));
                buttonText = context.getString(R.string.btn_make_voice_call);
                timeStr = TimeUtil.getTimeTextByCountryLang(context, 90, false, true, true);
                callType = CallType.VOICE;
                color = R.color.orange_new;
                ivId = R.drawable.voice_call_orange;
            }
            holder.ivVc.setImageResource(ivId);
            holder.tvVcImgTitle.setText(acceptCallStr);
            holder.tvVcImgTitle.setTextColor(UbigUtil.getColor(context, color));
            holder.tvVcTitle.setText(context.getString(R.string.confirm_call_request, callStr));
            // As recipient, a stored type of 20 gives the lite text. Otherwise the button label
            // changes to the tap prompt, and the price text depends on premium status: premium
            // users see only minPrice, an active premium function shows both prices, and all other
            // users see the minPrice text.
            if (myId == toIds) {
                String confirmCallStr = null;
                if (20 == storedType) {
                    confirmCallStr = context.getString(R.string.lite_confirm_call_request, context.getString(R.string.app_name));
                } else {
                    buttonText = context.getString(R.string.confirm_tap_button, callStr);
                    if (((ApplicationClass) activity.getApplication()).isPremium()) {
                        confirmCallStr = context.getString(R.string.confirm_call_request_info_premium, timeStr, UbigUtil.changePriceType(minPrice));
                    } else if (ApplicationClass.getInstance().isActivePremiumFunction()) {
                        confirmCallStr = context.getString(R.string.confirm_call_request_info, timeStr, UbigUtil.changePriceType(price), UbigUtil.changePriceType(minPrice));
                    } else {
                        confirmCallStr = context.getString(R.string.confirm_call_request_info_premium, timeStr, UbigUtil.changePriceType(minPrice));
                    }
                }
                // The middle paragraph is colored blue by matching its text inside the combined
                // string.
                String textInfo = context.getString(R.string.confirm_call_request_info_s1, buttonText, callStr) + "\n\n" + confirmCallStr + "\n\n" + context.getString(R.string.confirm_call_request_info_premium_s1, callStr);
                SpannableString str = new SpannableString(textInfo);
                str = UBSpannableStringUtil.changeSpannableColor(context, str, R.color.blue, confirmCallStr);
                holder.tvVcInfo.setText(str);
                holder.tBtnVc.setVisibility(View.VISIBLE);
                holder.tBtnVc.setText(buttonText);
            } else {
                String confirmCallStr = null;
                if (20 == storedType) {
                    confirmCallStr = context.getString(R.string.lite_confirm_call_request_info, callStr);
                } else {
                    if (((ApplicationClass) activity.getApplication()).isPremium()) {
                        confirmCallStr = context.getString(R.string.accept_call_request_info_premium, callStr, timeStr, UbigUtil.changePriceType(minPrice));
                    } else if (ApplicationClass.getInstance().isActivePremiumFunction()) {
                        confirmCallStr = context.getString(R.string.accept_call_request_info, callStr, timeStr, UbigUtil.changePriceType(price), UbigUtil.changePriceType(minPrice));
                    } else {
                        confirmCallStr = context.getString(R.string.accept_call_request_info_premium, callStr, timeStr, UbigUtil.changePriceType(minPrice));
                    }
                }
                String textInfo = context.getString(R.string.accept_call_request_info_s1, callStr, callStr) + "\n\n" + confirmCallStr + "\n\n" + context.getString(R.string.accept_call_request_info_premium_s1, callStr);
                SpannableString str = new SpannableString(textInfo);
                str = UBSpannableStringUtil.changeSpannableColor(context, str, R.color.blue, confirmCallStr);
                holder.tvVcInfo.setText(str);
                holder.tBtnVc.setVisibility(View.GONE);
            }
            // The message index and call type value are kept as tags on the button. The click
            // handler reads them back from the tapped view and then converts the int back with
            // CallType.valueOf.
            holder.tBtnVc.setTag(R.id.tborder, midx);
            holder.tBtnVc.setTag(R.id.key1, callType.getValue());
            holder.tBtnVc.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UbigUtil.overlapTouch()) {
                        return;
                    }
                    final int midx = (int) v.getTag(R.id.tborder);
                    final CallType type = CallType.valueOf((int) v.getTag(R.id.key1));
                    // ReadDetailActivity.startCall takes over from here.
                    activity.startCall(midx, type);
                }
            });
        } else if (UbigUtil.isReviewRequestMsg(msg)) {
        	// 리뷰 작성 요청
            SpannableStringBuilder spannableBuilder = UbigUtil.createReviewRequestMsgByFunctionMsg(context, msg);
            holder.txtMsg.setText(spannableBuilder);
            holder.llMsgText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UbigUtil.overlapTouch()) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens this app's own store page, built from the runtime package name.
                    intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app store on this device.
                    }
                }
            });
        } else {
        	// Function messages that no branch above matches are shown as text, with each "@-!#"
        	// marker replaced by a space.
        	holder.txtMsg.setText(msg.replaceAll("@-!#", " "));
        }

        // 말풍선 스타일 설정
        if (myId == toIds) {
        	// 받은 메세지
			holder.llContent.setGravity(Gravity.LEFT);
			holder.llMsgText.setBackgroundResource(R.drawable.bg_text_bubble_white);
		} else {
			// 보낸 메세지
			holder.llContent.setGravity(Gravity.RIGHT);
			holder.llMsgText.setBackgroundResource(ThemeUtil.getBG_BUBBLE_SKY_ID(context));
		}
	}

	/**
	 * Replaces the data with an empty array and notifies the list, unlike the add methods.
	 */
	public void removeAll() {
		items = new JSONArray();
		this.notifyDataSetChanged();
	}

	/**
	 * Views are cached per row view by createHolder, and every field stays null until then.
	 */
	class ViewGeHolder extends ViewHolder {
        public LinearLayout llRoot = null;
        public LinearLayout llContent = null;
        public LinearLayout llMsg = null;
        public TextView tvGroupDate = null;
        public TextView txtDate = null;
        public RelativeLayout rlPhoto = null;
        public ImageView ivPhoto = null;
        public ProgressBar pbPhoto = null;
        public LinearLayout llEp = null;
        public TextView tvEpTitle = null;
        public TextView tvEpImgTitle = null;
        public ImageView ivEp = null;
        public TextView tvEpInfo = null;
        public TextView tBtnEp = null;
        public LinearLayout llVc = null;
        public TextView tvVcTitle = null;
        public TextView tvVcImgTitle = null;
        public ImageView ivVc = null;
        public TextView tvVcInfo = null;
        public TextView tBtnVc = null;
        public TextView txtMsg = null;
        public LinearLayout llMsgText = null;
        public LinearLayout llInfo = null;
        public TextView txtInfo = null;
    }

	/**
	 * A missing "content" shows as empty text.
	 */
	private void bindInfo(ViewGeHolder holder, JSONObject item) {
		String info = item.optString("content", "");
		holder.txtInfo.setText(info);
	}

	/**
	 * Implemented by the owner of the adapter to handle consent to a number exchange request.
	 */
	public interface AdapterEventListener {
		/**
		 * Receives the number extracted from the request message by
		 * UbigUtil.getEncryptPhoneNoByEpRequestMsg.
		 */
		public void onEpResponse(String phoneNo);
	}
}
