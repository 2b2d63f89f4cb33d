package com.evvalia.twozerotwo.activity.submain;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.framework.HandkCalendar;
import com.evvalia.twozerotwo.util.ColorUtil;
import com.evvalia.twozerotwo.util.ThemeUtil;
import com.evvalia.twozerotwo.util.TimeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.androidquery.AQuery;

public class ReadListAdapter extends BaseAdapter {

	private Context context = null;
	private JSONArray items = null;

	private boolean ownerView = false;
	AQuery helper;

	/**
	 * A null array becomes an empty one, so getCount returns 0 and the loops below run no times.
	 */
	public ReadListAdapter(Context _context, JSONArray jsonArray, boolean _ownerView) {
		context = _context;
		if (jsonArray == null) {
			items = new JSONArray();
		} else {
			items = jsonArray;
		}
		helper = new AQuery(context);

		ownerView = _ownerView;
	}

	class ViewHolder {
		public TextView txtUser = null;
		public TextView txtDate = null;
		public TextView txtMsg = null;
		public ImageView ivFlag = null;
	}

	private ViewHolder createViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.txtUser = (TextView) v.findViewById(R.id.txtUser);
		holder.txtDate = (TextView) v.findViewById(R.id.txtDate);
		holder.txtMsg = (TextView) v.findViewById(R.id.txtMsg);
		holder.ivFlag = (ImageView) v.findViewById(R.id.ivFlag);
		return holder;
	}

	/**
	 * 메세지 읽음처리한 메세지를 읽음 상태로 변경해준다.
	 * */
	public void changeRead(String msgNo) {

		try {
			for (int i = 0; i < items.length(); i++) {

				JSONObject obj = items.optJSONObject(i);
				String __msgNo = obj.optString("msg_no", "-1");

				// A message without msg_no reads as "-1" and never matches, so passing "-1" marks
				// nothing.
				if (!"-1".equals(__msgNo)) {
					// Only the first match is marked read. Later entries with the same number stay
					// as they were.
					if (msgNo.equals(__msgNo)) {
						obj.put("read", true);
						items.put(i, obj);
						break;
					}
				}
			}

			// This refreshes the list even when no message matched.
			notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * msgNo에 해당하는 메세지를 찾아서 리스트에서 제거해준다
	 * */
	public void removeItem(String msgNo) {

		// This builds a new array, so an array got earlier from getItems still holds the removed
		// message.
		JSONArray tempArr = new JSONArray();
		for (int i = 0; i < items.length(); i++) {

			JSONObject obj = items.optJSONObject(i);
			String __msgNo = obj.optString("msg_no", "-1");

			// Entries without msg_no are always kept.
			if ("-1".equals(__msgNo)) {
				tempArr.put(obj);

			} else {

				if (msgNo.equals(__msgNo)) {
					continue;
				} else {
					tempArr.put(obj);
				}
			}
		}

		this.items = tempArr;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject obj = null;

		try {
			obj = (JSONObject) items.get(position - 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift after removeItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder holder = null;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_sub_read, parent, false);
			holder = createViewHolder(v);
			v.setTag(holder);
		} else {
			// A recycled row without a tag gets a new holder for this call only. It is not stored
			// back with setTag.
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = createViewHolder(v);
			}
		}

		JSONObject item = items.optJSONObject(position);

		String favType = item.optString("fav_type", "");
		int lastFromIds = item.optInt("last_from_ids", -1);

		int opponentIds = item.optInt("opponent_ids", -1);
		int toIds = item.optInt("to_ids", -10);
		String majMsg = item.optString("msg", "");

		int sendType = item.optInt("send_type", 100);

		String opponentInfo = null;

		final int T_GENDER = item.optInt("t_gender", -1);
		final int T_AGE = item.optInt("t_age", -1);

		final int F_GENDER = item.optInt("f_gender", -1);
		final int F_AGE = item.optInt("f_age", -1);
		final String T_LOCAL = item.optString("t_local", "");
		final String F_LOCAL = item.optString("f_local", "");

		// A send type of 500 always gets the broadcast label. For 501, the flag label shows only
		// outside the owner view. Otherwise the label comes from the opponent fields.
		if (sendType == 500) {
			opponentInfo = context.getString(R.string.user_mgr_all_casting);
		} else if (sendType == 501 && !ownerView) {
			opponentInfo = context.getString(R.string.user_mgr_female_flag);
		} else {

			opponentInfo = UbigUtil.getOpponentInfoToShort(context, favType, opponentIds, toIds, T_GENDER, T_AGE,
					F_GENDER, F_AGE, T_LOCAL, F_LOCAL);

		}

		holder.txtUser.setText(opponentInfo);

		boolean isRead = item.optBoolean("read", false);

		if (isRead) {

			// Read rows show c_dt taken as UTC. Unread rows show a "not read" label in place of a
			// time.
			HandkCalendar hkCal = new HandkCalendar(HandkCalendar.HandkTimeZone.UTC, item.opt("c_dt"));
			holder.txtDate.setText(TimeUtil.getDateTextForChatList(context, hkCal));
			holder.txtDate.setTextColor(UbigUtil.getColor(context, R.color.gray));

		} else {

			holder.txtDate.setText(context.getString(R.string.message_not_read));
			// This casts the context to Activity, so any adapter that can show an unread row must
			// be built with an Activity.
			holder.txtDate.setTextColor(ColorUtil.getColorPrimaryDark((Activity) context));

		}

		if (UbigUtil.isFunctionMsg(majMsg)) {

			if (UbigUtil.isPhotoMsg(majMsg)) {

				holder.txtMsg.setText(context.getString(R.string.submain_photoMsg));

			} else if (UbigUtil.isWebUrlMsg(majMsg)) {

				holder.txtMsg.setText(UbigUtil.removeWebUrlUniqCode(majMsg));

			} else if (UbigUtil.isEpRequestMsg(majMsg)) {

				holder.txtMsg.setText(context.getString(R.string.epreq_f_msg));

			} else if (UbigUtil.isEpResponseMsg(majMsg)) {

				holder.txtMsg.setText(context.getString(R.string.epres_f_msg));

			} else if (UbigUtil.isCallRequestMsg(majMsg)) {

				String kind = null;

				if (UbigUtil.isVideoCallRequestMsg(majMsg)) {
					kind = context.getString(R.string.videocall);
				} else if (UbigUtil.isVoiceCallRequestMsg(majMsg)) {
					kind = context.getString(R.string.voicecall);
				}

				holder.txtMsg.setText(context.getString(R.string.callreq_f_msg, kind));

			} else if (UbigUtil.isReviewRequestMsg(majMsg)) {

				holder.txtMsg.setText(UbigUtil.transMsgByReviewRequestFunctionMsg(context, majMsg));

			} else {
				// Other function messages show with each "@-!#" replaced by a space.
				holder.txtMsg.setText(majMsg.replaceAll("@-!#", " "));
			}

		} else {
			holder.txtMsg.setText(majMsg);
		}

		// ///// 어디에 해당하는지에 따라 이미지 표시해주는 부분 /////
		boolean t_deleted = item.optBoolean("t_del", false);

		// A last sender equal to the opponent means a received message. When t_del is set, both
		// cases use the same red image.
		if (lastFromIds == opponentIds && !t_deleted) { // to_ids

			holder.ivFlag.setImageResource(ThemeUtil.getIMG_ARROW_RECEIVE_ID(context)); // 받은쪽지

		} else if (lastFromIds == opponentIds && t_deleted) { // to_ids

			holder.ivFlag.setImageResource(R.drawable.sub_read_right_red); // 받은쪽지함에서 삭제한 쪽지

		} else if (lastFromIds != opponentIds && !t_deleted) { // from_ids

			holder.ivFlag.setImageResource(R.drawable.sub_read_left_blue); // 보낸쪽지

		} else if (lastFromIds != opponentIds && t_deleted) { // from_ids

			holder.ivFlag.setImageResource(R.drawable.sub_read_right_red); // 받은쪽지함에서 삭제한 쪽지

		}

		return v;
	}

	public JSONArray getItems() {
		return items;
	}

	public void setItems(JSONArray items) {
		this.items = items;
	}

}
