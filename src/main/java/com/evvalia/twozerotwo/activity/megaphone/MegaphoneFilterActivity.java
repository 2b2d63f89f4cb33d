/*
 * Lets the user pick up to five filter tags and returns them to the caller. onCreate reads a
 * stored country code and, when it is non-empty, requestCityList fetches getCityList.json. The
 * reply's city names plus eight fixed age ranges are appended to allKeywords, and
 * addKeywordButtons turns each entry into a toggle button in a FlowLayout. Each button keeps its
 * selected state in its view tag, while selectedKeywords holds the matching allKeywords objects.
 * The toolbar confirm item sends selectedKeywords back as a JSON string extra with RESULT_OK; the
 * home icon finishes without setting a result.
 */
package com.evvalia.twozerotwo.activity.megaphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.FlowLayout;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.ColorUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.UbigUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MegaphoneFilterActivity extends UbigNoActionBarActivity {
    /**
     * Values written into each keyword's "type" field: city entries get TAG_TYPE_LOCAL and the
     * fixed age ranges get TAG_TYPE_AGE.
     */
    public final static int TAG_TYPE_LOCAL = 10; // 지역(시)
    public final static int TAG_TYPE_AGE = 20; // 제한된 나이대
    public final static int TAG_TYPE_AUTH = 30; // 권한 부여 받은 태그
    /**
     * View tag values marking a keyword button as unselected or selected; the click listener reads
     * the tag to decide which way to toggle.
     */
    private final int unselectedTag = 100;
    private final int selectedTag = 200;
    /**
     * Every keyword offered, cities first and then age ranges; it is appended to in the city-list
     * reply and read when buttons are built and when a selection is added.
     */
    private final JSONArray allKeywords = new JSONArray();
    /**
     * Chosen keywords, at most five. It holds the same JSONObject instances found in allKeywords
     * and is replaced by a new array on each deselection, which is why it is not final.
     */
    private JSONArray selectedKeywords = new JSONArray();
    /**
     * Group and item ids of the confirm menu item; onOptionsItemSelected matches them to tell that
     * item apart from the home button.
     */
    protected final int menuGroupId = Menu.FIRST;
    protected final int defaultTagType = Menu.NONE;
    protected final int menuItemId = 100;

    private AQuery views;
    private Context context = this;

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(2131492906);
        initToolbarWithHomeIcon(getString(2131886656), 2131231047);

        views = new AQuery(this);

        // Without a stored country code no request is made. The keyword area then stays empty, and
        // confirming only shows a toast.
        String countryCode = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");
        if (countryCode.equals("")) return;
        requestCityList(countryCode);
    }

    /**
     * Adds country_code to the common parameter map returned by COMDATA.getComParam.
     */
    private Map buildCityParams(String countryCode) {
        Map<String, Object> comParam = COMDATA.getComParam(context);
        comParam.put("country_code", countryCode);
        return comParam;
    }

    /**
     * Despite the parameter name, the value is the country code and is sent as country_code; the
     * call uses postWithAuth.
     */
    protected void requestCityList(String keyword) {
        if (!UbigUtil.isConnectedNetwork(context, true)) return;

        RetrofitService comService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
        Call<JSONObject> networkCall = comService.postWithAuth("getCityList.json", buildCityParams(keyword));
        // The progress bar is shown before enqueue and hidden first in both callbacks, so it never
        // stays visible after a reply or failure.
        RetrofitUtil.showProgressBar((ProgressBar) views.id(R.id.pb_state).getView());
        networkCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                RetrofitUtil.hideProgressBar((ProgressBar) views.id(R.id.pb_state).getView());
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(context, getString(2131886343), 0);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar((ProgressBar) views.id(R.id.pb_state).getView());
                JSONObject body = response.body();
                if (body == null) {
                    SToast.show(context, getString(2131886493), 0);
                    return;
                }
                // A body without a resultList array is treated as a malformed reply: an error
                // toast is shown and no buttons are built.
                JSONArray resultListJA = body.optJSONArray("resultList");
                if (resultListJA == null) {
                    SToast.show(context, getString(2131886492), 0);
                    return;
                }

                try {
                    // Each city's "name" becomes one keyword object holding the name and type 10;
                    // a missing name yields an empty keyword, which is shown as a bare "#".
                    for (int i = 0; i < resultListJA.length(); i++) {
                        JSONObject jo = resultListJA.optJSONObject(i);
                        JSONObject keywordJO = new JSONObject();
                        String keywordName = jo.optString("name", "");
                        keywordJO.put("keyword", keywordName);
                        keywordJO.put("type", TAG_TYPE_LOCAL);
                        allKeywords.put(keywordJO);
                    }

                    // Eight fixed age ranges follow the cities. The keyword is min and max joined
                    // by an underscore, and both bounds are kept as strings, e.g. keyword "18_22",
                    // min "18", max "22", type 20.
                    JSONObject age_1 = new JSONObject();
                    age_1.put("keyword", "18_22");
                    age_1.put("min", "18");
                    age_1.put("max", "22");
                    age_1.put("type", TAG_TYPE_AGE);
                    allKeywords.put(age_1);

                    JSONObject age_2 = new JSONObject();
                    age_2.put("keyword", "22_25");
                    age_2.put("min", "22");
                    age_2.put("max", "25");
                    age_2.put("type", TAG_TYPE_AGE);
                    allKeywords.put(age_2);

                    JSONObject age_3 = new JSONObject();
                    age_3.put("keyword", "25_30");
                    age_3.put("min", "25");
                    age_3.put("max", "30");
                    age_3.put("type", TAG_TYPE_AGE);
                    allKeywords.put(age_3);

                    JSONObject age_4 = new JSONObject();
                    age_4.put("keyword", "30_35");
                    age_4.put("min", "30");
                    age_4.put("max", "35");
                    age_4.put("type", TAG_TYPE_AGE);
                    allKeywords.put(age_4);

                    JSONObject age_5 = new JSONObject();
                    age_5.put("keyword", "35_40");
                    age_5.put("min", "35");
                    age_5.put("max", "40");
                    age_5.put("type", TAG_TYPE_AGE);
                    allKeywords.put(age_5);

                    JSONObject age_6 = new JSONObject();
                    age_6.put("keyword", "40_50");
                    age_6.put("min", "40");
                    age_6.put("max", "50");
                    age_6.put("type", TAG_TYPE_AGE);
                    allKeywords.put(age_6);

                    JSONObject age_7 = new JSONObject();
                    age_7.put("keyword", "50_60");
                    age_7.put("min", "50");
                    age_7.put("max", "60");
                    age_7.put("type", TAG_TYPE_AGE);
                    allKeywords.put(age_7);

                    JSONObject age_8 = new JSONObject();
                    age_8.put("keyword", "60_79");
                    age_8.put("min", "60");
                    age_8.put("max", "79");
                    age_8.put("type", TAG_TYPE_AGE);
                    allKeywords.put(age_8);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                addKeywordButtons();
            }
        });

    }

    /**
     * Adds one button per allKeywords entry in array order, labeled "#" plus the keyword and
     * tagged unselected. The background is cast to GradientDrawable, so the drawable resource must
     * be a shape.
     */
    private void addKeywordButtons() {
        FlowLayout mFlowLayout = (FlowLayout) findViewById(R.id.fl_keyword_list);
        for (int i = 0; i < allKeywords.length(); i++) {
            JSONObject jo = allKeywords.optJSONObject(i);
            Button button = new Button(this);
            button.setText("#" + jo.optString("keyword", ""));
            button.setTag(unselectedTag);
            button.setTextColor(UbigUtil.getColor(this, 2131100682));
            button.setBackground(UbigUtil.getDrawable(context, 2131230850));
            ((GradientDrawable) button.getBackground()).setColor(UbigUtil.getColor(context, 2131100732));
            button.setTextColor(UbigUtil.getColor(context, 2131100680));
            button.setTextAppearance(context, 2131952809);
            button.setIncludeFontPadding(false);
            button.setPadding(20, 20, 20, 20);

            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(20, 20);
            button.setLayoutParams(lp);
            // Toggles the keyword between selected and unselected; at most five can be selected
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unselected button is refused with a dialog once five keywords are chosen;
                    // otherwise it is recolored as selected and its keyword added. A selected
                    // button is restored to the default look and its keyword removed.
                    int tag = (int) v.getTag();
                    if (tag == unselectedTag) {
                        if (selectedKeywords.length() >= 5) {
                            UbigUtil.infoDialog(context, getString(2131886161));
                        } else {
                            TextView button = (Button) v;
                            // Turns the label back into the keyword by removing '#', e.g. "#18_22"
                            // becomes "18_22".
                            String keyword = button.getText().toString().replace("#", "");
                            // Tag and colors change before the duplicate check, so a keyword that
                            // is already present still shows as selected but is not added a second
                            // time.
                            v.setTag(selectedTag);
                            ((GradientDrawable) v.getBackground()).setColor(ColorUtil.getColorPrimary(MegaphoneFilterActivity.this));
                            button.setTextColor(UbigUtil.getColor(context, 2131100732));
                            boolean isAddedAbready = false;
                            for (int i = 0; i < selectedKeywords.length(); i++) {
                                JSONObject jo = selectedKeywords.optJSONObject(i);
                                String tempKeyword = jo.optString("keyword", "");
                                if (keyword.equals(tempKeyword)) {
                                    isAddedAbready = true;
                                    break;
                                }
                            }
                            if (isAddedAbready) return;

                            // Appends the first allKeywords object whose keyword equals the label,
                            // so two cities with the same name map to the same entry.
                            for (int i = 0; i < allKeywords.length(); i++) {
                                JSONObject jo = allKeywords.optJSONObject(i);
                                String tempKeyword = jo.optString("keyword", "");
                                if (keyword.equals(tempKeyword)) {
                                    selectedKeywords.put(jo);
                                    break;
                                }
                            }

                        }
                    } else if (tag == selectedTag) {
                        TextView button = (Button) v;
                        String keyword = button.getText().toString().replace("#", "");
                        v.setTag(unselectedTag);
                        // A fresh drawable from the resource replaces the background before
                        // recoloring, which puts back the unselected look.
                        v.setBackground(UbigUtil.getDrawable(context, 2131230850));
                        ((GradientDrawable) v.getBackground()).setColor(UbigUtil.getColor(context, 2131100732));
                        button.setTextColor(UbigUtil.getColor(context, 2131100680));

                        // Removal rebuilds the array without any entry matching this keyword and
                        // then swaps it in. For example, with 18_22 and 22_25 selected,
                        // deselecting 18_22 leaves only 22_25.
                        JSONArray tempJA = new JSONArray();
                        for (int i = 0; i < selectedKeywords.length(); i++) {
                            JSONObject jo = selectedKeywords.optJSONObject(i);
                            String tempKeyword = jo.optString("keyword", "");
                            if (!keyword.equals(tempKeyword)) {
                                tempJA.put(jo);
                            }
                        }
                        selectedKeywords = tempJA;
                    }
                }
            });

            mFlowLayout.addView(button);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Confirm action with an empty title and a fixed icon, always shown in the toolbar; its
        // group and item ids route it in onOptionsItemSelected.
        menu.add(menuGroupId, menuItemId, 0, "").setIcon(2131231048).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                if (item.getGroupId() == menuGroupId) {
                    switch (item.getItemId()) {
                        case menuItemId:
                            // At least one keyword is required. The extra "ja_data" holds the
                            // array as text, such as
                            // [{"keyword":"18_22","min":"18","max":"22","type":20}]. With nothing
                            // selected, only a toast appears and the screen stays open.
                            if (selectedKeywords.length() > 0) {
                                Intent intent = new Intent();
                                intent.putExtra("ja_data", selectedKeywords.toString());
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                SToast.show(context, getString(2131886163), 0);
                            }
                            break;
                        default:
                            break;
                    }

                }

                // Every item except home also reaches the superclass handler, including the
                // confirm item after finish() has been called above.
                return super.onOptionsItemSelected(item);
        }
    }

    public void mOnClick(View v) {

        switch (v.getId()) {
            default:
                break;
        }
    }
}
