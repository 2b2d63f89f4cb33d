/*
 * Lets the user report a question or answer message: the intent supplies the message and the
 * reported user, each reason button sets a numeric reportType and opens a dialog for a written
 * reason, and confirming it posts the report. sendReport builds its parameters from the common set
 * plus the report fields, posts them to saveReport.json, and shows a progress bar until a callback
 * arrives. A response holding a "result" object counts as success and closes the screen with
 * RESULT_OK; other outcomes show a toast and leave it open for another try.
 */
package com.evvalia.twozerotwo.activity.com;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.UbigUtil;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 신고
 */
public class ReportRequestActivity extends UbigNoActionBarActivity {
    AQuery viewBinder;

    /**
     * Message kind from the intent; "A" and "H" choose the title wording in onCreate.
     */
    String msgType;
    /**
     * Id of the reported user; -1 when the intent lacks it.
     */
    int reportedIds;
    String msgNo;
    String countryCode;

    /**
     * -1 means no reason chosen yet; mOnClick sets one of the reason codes below before opening
     * the dialog.
     */
    int reportType = -1; //신고타입

    /**
     * Reason codes sent as report_type: 110, 120 and 130 belong to the report_ buttons, 220, 230
     * and 250 to the suggest_ buttons.
     */
    private final int reasonCode110 = 110;
    private final int reasonCode120 = 120;
    private final int reasonCode130 = 130;

    private final int reasonCode220 = 220;
    private final int reasonCode230 = 230;
    private final int reasonCode250 = 250;

    public void mOnClick(View v) {
        // A tap is dropped when UbigUtil.overlapTouch reports true.
        if (UbigUtil.overlapTouch())
            return;

        switch (v.getId()) {
            case R.id.report_innapropriate:
                reportType = reasonCode110;
                showReportDialog();
                break;
            case R.id.report_obscenity:
                reportType = reasonCode120;
                showReportDialog();
                break;
            case R.id.report_invade:
                reportType = reasonCode130;
                showReportDialog();
                break;
            case R.id.suggest_obscene:
                reportType = reasonCode220;
                showReportDialog();
                break;
            case R.id.suggest_rude:
                reportType = reasonCode230;
                showReportDialog();
                break;
            case R.id.suggest_invade:
                reportType = reasonCode250;
                showReportDialog();
                break;

        }

    }

    private void showReportDialog() {
        // Without a chosen reason a guide dialog is shown instead of the report dialog.
        if (reportType == -1) {
            UbigUtil.infoDialog(ctx, getString(R.string.tit_guide), getString(R.string.msg_report_type_not_chk));
            return;
        }

        HkDialog dialog = new HkDialog();
        dialog.showViewComReportDialog(ctx, getString(R.string.back_show_yn), new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View v, HkDialog dialog, Bundle bundle) {
                // A null bundle leaves the dialog open and sends nothing.
                if (bundle == null) {
                    return;
                }

                // Line breaks are removed so the reason goes out as one line; replaceAll reads the
                // separator as a regular expression, which matches a plain newline literally.
                String reason = bundle.getString("reason").replaceAll(System.getProperty("line.separator"), "");

                sendReport(reason);

                // The dialog is dismissed right after the request is queued, before any reply
                // arrives.
                dialog.dismiss();
            }
        });

    }

    /**
     * Adds the report fields on top of COMDATA's common parameters; reporter_ids comes from
     * StoreIDS with -1 as its fallback argument.
     */
    private Map buildReportParams(String letter) {
        Map<String, Object> map = COMDATA.getComParam(ctx);
        map.put("reported_ids", reportedIds);//피신고자ID
        map.put("reporter_ids", StoreIDS.get(ctx, -1));//신고자ID
        map.put("msg_no", msgNo);
        map.put("report_type", reportType);
        map.put("country_code", countryCode);
        map.put("reason", letter);
        return map;
    }

    private void sendReport(String letter) {
        // Returns early when UbigUtil.isConnectedNetwork reports no connection; the typed reason
        // is not kept.
        if (!UbigUtil.isConnectedNetwork(ctx, true)) {
            return;
        }

        Retrofit retrofit = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx);
        RetrofitService service = retrofit.create(RetrofitService.class);

        Map params = buildReportParams(letter);

        // Posted with postWithAuth; the reply is parsed into an org.json JSONObject.
        Call<org.json.JSONObject> call = service.postWithAuth("saveReport.json", params);

        ProgressBar progressBar = (ProgressBar) ((AQuery) viewBinder.id(R.id.progress_bar)).getView();
        RetrofitUtil.showProgressBar(progressBar);

        // Retrofit delivers these callbacks on the main thread on Android, so they can update
        // views and finish the screen directly. Each callback hides the progress bar first.
        call.enqueue(new Callback<org.json.JSONObject>() {

            @Override
            public void onResponse(Call<org.json.JSONObject> call, Response<org.json.JSONObject> response) {
                RetrofitUtil.hideProgressBar((ProgressBar) ((AQuery) viewBinder.id(R.id.progress_bar)).getView());
                org.json.JSONObject result = response.body();

                // A missing body, as Retrofit gives for an error status, shows the unknown-error
                // toast.
                if (result == null) {
                    SToast.show(ctx, getString(R.string.err_unknown), 0);
                    return;
                }

                // A body without a "result" object is treated as service unavailable.
                if (result.optJSONObject("result") == null){
                    SToast.show(ctx, getString(R.string.err_service_unavailable), 0);
                    return;
                }

                SToast.show(ctx, getString(R.string.msg_sent), 0);
                setResult(RESULT_OK);
                finish();

            }

            @Override
            public void onFailure(Call<org.json.JSONObject> call, Throwable t) {
                RetrofitUtil.hideProgressBar((ProgressBar) ((AQuery) viewBinder.id(R.id.progress_bar)).getView());
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(ctx, getString(R.string.msg_network_error), 0);
            }

        });
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_report_request);

        initToolbarWithHomeIcon(getString(R.string.tit_report), R.drawable.ic_back);

        viewBinder = new AQuery(this);

        Intent intent = getIntent();

        msgType = intent.getStringExtra("msg_type");
        reportedIds = intent.getIntExtra("reported_ids", -1);
        msgNo = intent.getStringExtra("msg_no");
        countryCode = intent.getStringExtra("country_code");

        String typeName;
        // "A" titles the screen as an answer and "H" as a question; anything else, including a
        // missing type, uses the combined label built as question_answer(answer,question) from the
        // localized strings.
        if ("A".equals(msgType)) {//답변
            typeName = getString(R.string.answer);
        } else if ("H".equals(msgType)) {//문의
            typeName = getString(R.string.question);
        } else {
            typeName = getString(R.string.question_answer) + "(" + getString(R.string.answer) + "," + getString(R.string.question) + ")";
        }

        // report_title is a format string whose argument is the chosen type name.
        String title = getString(R.string.report_title, typeName);
        ((AQuery) viewBinder.id(R.id.report_title)).text(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow closes the screen without sending anything.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
