/*
 * Lists goods fetched from the server and opens a chosen one in WebViewForGoodsActivity. onCreate
 * attaches an empty GoodsRecyclerAdapter, then loadGoods posts the common parameters plus a
 * country code and market to getGoodsListForMobile.json. A non-empty resultList replaces the
 * adapter's data, and an empty one shows goods_list_empty. Tapping a row passes its title and
 * link_url to the web view, and the t_btn_1 button opens a mail dialog with an application
 * template.
 */
package com.evvalia.twozerotwo.activity.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.activity.com.WebViewForGoodsActivity;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.UbigUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.androidquery.AQuery;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsActivity extends UbigNoActionBarActivity {

    private RecyclerView recyclerView;
    /**
     * Package-visible; it is the same instance as recyclerView.getAdapter(), which the callbacks
     * use instead.
     */
    GoodsRecyclerAdapter adapter;
    private AQuery stateView;
    private Context context = this;

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_goods);
        initToolbarWithHomeIcon("이공이 혜택", R.drawable.back);
        stateView = new AQuery(this);

        recyclerView = (RecyclerView) findViewById(R.id.goods_list);
        // An adapter is set before the request so the list is valid and empty until setData runs.
        adapter = new GoodsRecyclerAdapter(this.context);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadGoods();
    }

    /**
     * 상품 목록을 가져옵니다.
     */
    private void loadGoods() {
        // With no network the method returns before the spinner is shown and the list stays empty.
        if(!UbigUtil.isConnectedNetwork(context, true)) return;

        RetrofitService service = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
        Call<JSONObject> retv = service.postWithAuth("getGoodsListForMobile.json", buildGoodsParams());
        ProgressBar pb = (ProgressBar) stateView.id(R.id.progress_root).getView();
        // The spinner is hidden first thing in both callbacks, so it clears on success and on
        // failure.
        RetrofitUtil.showProgressBar(pb);
        retv.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                RetrofitUtil.hideProgressBar((ProgressBar) stateView.id(R.id.progress_root).getView());
                CLog.d("network error reason:"+t.getMessage());
                SToast.show(context, getString(R.string.cmn_msg_network_error), 0);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar((ProgressBar) stateView.id(R.id.progress_root).getView());
                JSONObject jobj = (JSONObject) response.body();

                // A null body, from an error status or an empty reply, shows a response error; a
                // body without resultList shows a processing error; in both cases the list keeps
                // its previous contents.
                if ( jobj == null ) {
                    SToast.show(context, getString(R.string.cmn_msg_response_error), 0);
                } else if ( jobj.optJSONArray("resultList") == null ){
                    SToast.show(context, getString(R.string.cmn_msg_processing_error), 0);
                } else {
                    JSONArray apnt = jobj.optJSONArray("resultList");
                    // Empty results show goods_list_empty and leave the adapter untouched;
                    // otherwise the array replaces the adapter's data wholesale.
                    if ( apnt.length() == 0 ) {
                        ((AQuery) stateView.id(R.id.goods_list_empty)).visible();
                    } else {
                        ((AQuery) stateView.id(R.id.goods_list_empty)).gone();
                        ((GoodsRecyclerAdapter) recyclerView.getAdapter()).setData(apnt);
                    }
                }
            }
        });
    }

    private Map buildGoodsParams() {
        Map<String,Object> params = COMDATA.getComParam(context);
        // The country code is read from StoreM under that key and sent as an empty string when
        // nothing is stored; market is always google.
        params.put("country_code", StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", ""));
        params.put("market", "google");
        return params;
    }

    public void mOnClick(View v) {
        // When UbigUtil.overlapTouch() returns true the tap is dropped before any button is
        // handled.
        if(UbigUtil.overlapTouch())
            return;

        switch (v.getId()) {
            case R.id.t_btn_1:
                // Opens a mail dialog prefilled with a numbered form for applying to have a
                // benefit listed.
                UbigUtil.goGMailDialog(context, "이공 혜택 등록 신청",
                        "아래 내용을 작성하세요.\n(서비스,제품,모임등의 명칭은 상품으로 명시합니다.)\n=====\n"
                                +"1.상품의 홈페이지 또는 SNS 주소:\n"
                                +"2.상품 이름:\n"
                                +"3.상품의 구체적인 설명:\n"
                                +"4.대표자의 이름:\n"
                                +"5.대표자의 전화번호(또는 담당자의 전화번호):\n"
                                +"6.사업자 등록이 되어 있는 경우 사업자번호:\n"
                                +"7.연락받을 이메일:\n"
                                +"8.이공이러들을 위한 혜택:\n"
                                +"(혜택은 구체적이며 상세하게 작성하세요.)\n"
                                +"=====\n\n"
                                +"위 내용을 검토한 후 등록 가능에 대한 내용을 연락받을 이메일로 답변드립니다.");
                break;
        }
    }

    /**
     * Holds the goods as a JSONArray; because it extends the raw RecyclerView.Adapter, binding
     * needs the cast and forward below.
     */
    public class GoodsRecyclerAdapter extends RecyclerView.Adapter {
        Context context;
        private JSONArray items;

        public GoodsRecyclerAdapter(Context context) {
            this.context = context;
            // Starting from an empty array keeps getItemCount at zero until setData supplies
            // results.
            this.items = new JSONArray();
        }

        public JSONObject getItem(int position) {
            return (JSONObject) items.optJSONObject(position);
        }

        @Override
        public int getItemCount() {
            return this.items.length();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The framework calls this untyped override; the cast routes to the typed overload,
            // which holds because onCreateViewHolder only returns GoodsViewholder.
            onBindViewHolder((GoodsViewholder)holder, position);
        }

        public void setData(JSONArray items) {
            this.items = items;
            // The array is adopted as given, not copied, and every row is rebound.
            notifyDataSetChanged();
        }

        public void onBindViewHolder(@NonNull GoodsViewholder viewHolder, @SuppressLint("RecyclerView") int position) {
            // A missing title or info shows as an empty string.
            JSONObject listObj = this.items.optJSONObject(position);
            viewHolder.tvTitle.setText(listObj.optString("title", ""));
            viewHolder.tvDt.setText(listObj.optString("info",""));
        }

        @NonNull
        @Override
        public GoodsViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.row_goods_info, parent, false);
            return new GoodsViewholder(view);
        }
    }

    public class GoodsViewholder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvDt;

        public GoodsViewholder(@NonNull View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.title);
            tvDt = (TextView) view.findViewById(R.id.info);
            // Each row gets a pressed-state background and its own click listener when the holder
            // is created.
            view.setBackgroundResource(R.drawable.selector_listview_button);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the row maps to the current data even
                    // after setData replaces it.
                    JSONObject item = (JSONObject) ((GoodsRecyclerAdapter) recyclerView.getAdapter()).getItem(GoodsViewholder.this.getAbsoluteAdapterPosition());
                    Intent intent = new Intent();
                    // The web view receives title and link_url, each an empty string when absent.
                    intent.setClass(GoodsActivity.this.context, WebViewForGoodsActivity.class);
                    intent.putExtra("title", item.optString("title",""));
                    intent.putExtra("link_url", item.optString("link_url",""));
                    GoodsActivity.this.startActivity(intent);
                }
            });
        }
    }

    //*****************************************************************
    //  options menu initialize functions

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home icon finishes the activity; other items fall through to the base
        // class.
        switch ( item.getItemId() ) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
