/*
 * Helpers for AQuery ajax callbacks. aqAjaxError reports any status other than 200 with a log line
 * and a long toast. aqProgressDialog builds an indeterminate progress dialog to show while a
 * request runs.
 */
package com.evvalia.twozerotwo.util;

import com.androidquery.callback.AjaxStatus;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public class AQueryUtil {


    /**
     * 결과 값 Status Code에 대한 값 처리.
     * (200 결과 값 이외에 대한 처리.)
     */
    public static boolean aqAjaxError(AjaxStatus status, Context context)
    {
        // Returns false only for 200, so the caller goes on to handle the result. True means the
        // error has already been shown to the user.
        if(status.getCode() == 200)
        {
            return false;
        }

        // Codes -101, 404 and 500 each get their own message string. Any other code also logs the
        // code itself and shows a general message.
        if(status.getCode() == -101)
        {
            Log.e("ALL", "aq Ajax error[msg] " + status.getMessage());
            SToast.show(context, context.getString(2131886344), 1);
        }
        else if(status.getCode() == 404)
        {
            Log.e("ALL", "aq Ajax error[msg]" + status.getMessage());
            SToast.show(context, context.getString(2131886345), 1);
        }
        else if(status.getCode() == 500)
        {
            Log.e("ALL", "aq Ajax error[msg]" + status.getMessage());
            SToast.show(context, context.getString(2131886346), 1);
        }
        else
        {
            Log.e("ALL", "aq Ajax error[msg]" + status.getMessage());
            Log.e("ALL", "aq Ajax error[code]" + status.getCode());
            SToast.show(context, context.getString(2131886343), 1);
        }

        return true;
    }

    /**
     * 에이젝스 프로그레스 다이얼로그.
     */
    public static ProgressDialog aqProgressDialog(Context context)
    {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setIndeterminate(true);
        // The back button can dismiss the dialog, but a touch outside it cannot.
        pd.setCancelable(true);
        pd.setInverseBackgroundForced(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(context.getString(2131886342));
        return pd;
    }
}
