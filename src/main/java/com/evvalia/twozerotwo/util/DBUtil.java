/*
 * Keeps local SQLite records of push messages (table push_msg_info) and banner ads (table
 * banner_ad) through DBAdapter. Each method opens its own adapter, runs a query or a write wrapped
 * in beginTransaction, setTransactionSuccessful and endTransaction, logs any SQLException through
 * CLog and closes the adapter, so the methods share only database rows and no in-memory state. A
 * push_msg_info row holds 0/1 flags read, push, reply and del plus millisecond timestamps msg_time
 * and u_time. Server sync, push receipt and reading a message change these flags; isNewMsg and
 * getNotificationMsgData read them. Removal takes two steps: deletePushMsgInfo sets del=1 and
 * deleteGarbageMsg later drops the row.
 */
package com.evvalia.twozerotwo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.data.NotificationMsgData;
import com.evvalia.twozerotwo.com.data.PushMsgInfo;
import com.evvalia.twozerotwo.pref.store.StoreIDS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBUtil {

    /**
     * DB의 읽지 않은 메세지 중 기준 기간 내의 메세지가 하나라도 있는지 확인한다.
     * @return boolean true면 읽지 않은 새 메세지가 있음, false면 없음
     */
    public static boolean isNewMsg(Context context){
        DBAdapter dbHandler = new DBAdapter(context, "push_msg_info");
        dbHandler.open();

        // Only rows that are unread, not deleted and not replied are scanned; the result is true
        // as soon as any one of them falls inside its window.
        Cursor cursor = dbHandler.selectTable(new String[]{"msg_no", "midx", "push", "read", "msg_time"},
                "read = 0 AND del = 0 and reply = 0 ",null, null, null, null);
        boolean newMsgBadge = false;

        if (cursor.moveToFirst()) {
            do {
                String msgNo = cursor.getString(0);
                int midx = cursor.getInt(1);
                long getMsgTime = cursor.getLong(4);

                long curTimeInMillis = TimeUtil.getCurTimeInMillis();

                //시간 차이
                long msgMidxTime = TimeUtil.differenceDate(curTimeInMillis, getMsgTime);

                //midx 값에 따라 기준 기간이 다르다.
                if(midx == 1){
                    // Rows with midx 1 count only when the difference is at most 1; every other
                    // midx allows up to 3. For example, a difference of 2 sets the badge for a
                    // midx 2 row but not for a midx 1 row.
                    if(msgMidxTime <= 1) {
                        // The loop does not stop at a match, so later rows cannot clear the flag
                        // once it is true.
                        newMsgBadge = true;
                    }
                }else{
                    if(msgMidxTime <= 3) {
                        newMsgBadge = true;
                    }
                }

            } while (cursor.moveToNext());
        }
        // The cursor is closed before the adapter that produced it.
        cursor.close();
        dbHandler.close();

        return newMsgBadge;
    }

    /**
     * Inserts one banner_ad row per array element, missing keys defaulting to idx -1 and empty
     * strings. Each row gets its own transaction, so a row that fails is logged and skipped
     * without undoing rows already inserted.
     */
    public static void insertBannerAdList(Context context, JSONArray bannerAdJa) {
        DBAdapter dbHandler = new DBAdapter(context, "banner_ad");
        dbHandler.open();

        for(int i=0; i<bannerAdJa.length(); i++) {
            JSONObject json = bannerAdJa.optJSONObject(i);

            ContentValues values = new ContentValues();
            values.put("idx", json.optInt("idx", -1));
            values.put("img_url", json.optString("img_url", ""));
            values.put("link_url", json.optString("link_url", ""));

            try{
                dbHandler.beginTransaction();
                dbHandler.insertTable(values);
                dbHandler.setTransactionSuccessful();
            }catch (SQLException e){
                CLog.d( "Sqlite error : " + e.getMessage());
                // The finally block still runs endTransaction before the loop continues with the
                // next element.
                continue;
            }finally {
                dbHandler.endTransaction();
            }

        }
        dbHandler.close();

    }

    public static void deleteBannerAd(Context context) {
        DBAdapter dbHandler = new DBAdapter(context, "banner_ad");
        dbHandler.open();

        try{
            dbHandler.beginTransaction();
            // The condition 1=1 matches every row, so the whole banner_ad table is emptied.
            dbHandler.deleteTable("1=1");
            dbHandler.setTransactionSuccessful();
        }catch (SQLException e){
            CLog.d( "Sqlite error : " + e.getMessage());
        }finally {
            dbHandler.endTransaction();
        }
        dbHandler.close();

    }

    /**보관용 배너광고 리스트를 무작위 순서로 가져오는 메소드*/
    public static JSONArray getRanBannerAdJa(Context context) {
        DBAdapter dbHandler = new DBAdapter(context, "banner_ad");
        dbHandler.open();
        JSONArray ja = new JSONArray();

        // The last argument is the order-by clause; SQLite's random() shuffles the rows, so each
        // call can return a different order. An empty table yields an empty array.
        Cursor cursor = dbHandler.selectTable(new String[]{"idx", "img_url", "link_url"}, null, null, null, null, "random()");

        int idx; String imgUrl; String linkUrl;
        if (cursor.moveToFirst()) {
            do {
                idx = cursor.getInt(0);
                imgUrl = cursor.getString(1);
                linkUrl = cursor.getString(2);

                JSONObject jo = new JSONObject();
                try {
                    jo.put("idx", idx);
                    jo.put("img_url", imgUrl);
                    jo.put("link_url", linkUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ja.put(jo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHandler.close();

        return ja;
    }

    /**
     * Marks a message as read, choosing between insert and update from the stored row. If several
     * rows share msg_no, the loop leaves the values of the last one.
     */
    public static void checkAndSavePushMsgInfoForReadDt(Context context, String msgNo, int midx){
        DBAdapter dbHandler = new DBAdapter(context, "push_msg_info");
        dbHandler.open();

        Cursor cursor = dbHandler.selectTable(new String[]{"msg_no", "midx", "push", "read"}, "msg_no = ?"
                , new String[]{msgNo}, null, null, null);

        if (cursor.moveToFirst()) {
            int lastMidx;
            int push;
            int read;
            do {
               lastMidx = cursor.getInt(1);
               push = cursor.getInt(2);
               read = cursor.getInt(3);
            } while (cursor.moveToNext());

            // A different midx rewrites the row as read with push 0 and a fresh msg_time. For
            // example, stored midx 1 and incoming 2 gives midx 2, read 1, push 0 and msg_time now.
            if(lastMidx != midx){
                try{
                    dbHandler.beginTransaction();
                    insertOrReplacePushMsgInfoForReadDt(dbHandler,false, msgNo, midx, 0, true);
                    dbHandler.setTransactionSuccessful();
                }catch (SQLException e){
                    CLog.d( "Sqlite error : " + e.getMessage());
                }finally {
                    dbHandler.endTransaction();
                }
            }else{
                // Same midx and still unread: the row becomes read, keeping its push value and its
                // msg_time. Same midx and already read: nothing is written.
                if(read == 0) {

                    try{
                        dbHandler.beginTransaction();
                        insertOrReplacePushMsgInfoForReadDt(dbHandler, false, msgNo, midx, push, false);
                        dbHandler.setTransactionSuccessful();
                    }catch (SQLException e){
                        CLog.d( "Sqlite error : " + e.getMessage());
                    }finally {
                        dbHandler.endTransaction();
                    }
                }
            }
        }else{
            // No row yet, so a new read row is inserted with push 0 and the current time.
            try{
                dbHandler.beginTransaction();
                insertOrReplacePushMsgInfoForReadDt(dbHandler, true, msgNo, midx, 0, true);
                dbHandler.setTransactionSuccessful();
            }catch (SQLException e){
                CLog.d( "Sqlite error : " + e.getMessage());
            }finally {
                dbHandler.endTransaction();
            }
        }
        cursor.close();
        dbHandler.close();
    }

    /**
     * Writes a row that is always read=1, reply=0 and del=0. insert chooses insertTable, otherwise
     * every row whose msg_no equals msgNo is updated. msgTime decides whether msg_time is set to
     * now; when false the column is left out of the values, so an update keeps the stored time.
     */
    public static void insertOrReplacePushMsgInfoForReadDt(DBAdapter dbHandler, boolean insert, String msgNo, int midx, int push, boolean msgTime){
        ContentValues values = new ContentValues();
        values.put("msg_no", msgNo);
        values.put("midx", midx);
        values.put("read", 1);
        values.put("push", push);
        values.put("reply", 0);
        values.put("del", 0);
        if(msgTime){
            values.put("msg_time", TimeUtil.getCurTimeInMillis());
        }
        // SQLException is caught and logged here, so it does not reach the caller's own catch
        // block.
        try{
            dbHandler.beginTransaction();
            if(insert){
                dbHandler.insertTable(values);
            }else{
                dbHandler.updateTable(values, "msg_no", msgNo);
            }

            dbHandler.setTransactionSuccessful();
        }catch (SQLException e){
            CLog.d( "Sqlite error : " + e.getMessage());
        }finally {
            dbHandler.endTransaction();
        }
    }

    /**해당 메세지 번호의 메세지 정보를 가져온다. 없으면 null*/
    public static PushMsgInfo getPushMsgInfoForReadDt(Context context, String msgNo){
        DBAdapter dbHandler = new DBAdapter(context, "push_msg_info");
        dbHandler.open();

        Cursor cursor = dbHandler.selectTable(new String[]{"msg_no", "midx", "push", "read"}, "msg_no = ?"
                , new String[]{msgNo}, null, null, null);

        PushMsgInfo info;
        if (cursor.moveToFirst()) {
            do {
                // A new object is built for each matching row, so with duplicate msg_no values the
                // last row wins.
                info = new PushMsgInfo();
                info.setMsgNo(cursor.getString(0));
                info.setmIdx(cursor.getInt(1));
                info.setRead(cursor.getInt(3));
            } while (cursor.moveToNext());
        }else{
            info = null;
        }
        cursor.close();
        dbHandler.close();

        return info;
    }


    /**
     * 해당 메세지 번호에 해당하는 메세지를 삭제처리한다. 데이터는 바로 삭제하지 않는다
     * 삭제 처리된 메세지는 deleteGarbageMsg에서 하루가 지나면 완전히 삭제된다.
     */
    public static void deletePushMsgInfo(Context context, String msgNo){
        DBAdapter dbHandler = new DBAdapter(context, "push_msg_info");
        dbHandler.open();

        ContentValues values = new ContentValues();
        values.put("del", 1);
        // u_time holds when the soft delete happened; deleteGarbageMsg compares it with a cutoff
        // one day before the current time.
        values.put("u_time", TimeUtil.getCurTimeInMillis());

        try{
            dbHandler.beginTransaction();
            dbHandler.updateTable(values, "msg_no", msgNo);
            dbHandler.setTransactionSuccessful();
        }catch (SQLException e){
            CLog.d( "Sqlite error : " + e.getMessage());
        }finally {
            dbHandler.endTransaction();
        }


        dbHandler.close();
    }

    /**
     * Read-only dump that logs every row with all eight columns, formatting msg_time and u_time
     * through TimeUtil.
     */
    public static void debugAllShowMsg(Context context){
        DBAdapter dbHandler = new DBAdapter(context, "push_msg_info");
        dbHandler.open();
        String msgNo ;
        int lastMidx ;
        int push ;
        int read ;
        int reply ;
        int del ;
        long msgTime ;
        long uTime ;

        Cursor cursor = dbHandler.selectTable(new String[]{"msg_no", "midx", "push", "read", "reply", "del", "msg_time",
                "u_time"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                msgNo = cursor.getString(0);
                lastMidx = cursor.getInt(1);
                push = cursor.getInt(2);
                read = cursor.getInt(3);
                reply = cursor.getInt(4);
                del = cursor.getInt(5);
                msgTime = cursor.getLong(6);
                uTime = cursor.getLong(7);
                CLog.d("===테이블 모든 데이터== msgNo:" +msgNo+ " midx" +lastMidx+ " push:" +push+ " read:"+read+ " reply: "+reply+ " del:"+del+ " msg_time:"+ TimeUtil.strDateTime(TimeUtil.getCalendarByTimeInMillis(msgTime))+" u_time:"+ TimeUtil.strDateTime(TimeUtil.getCalendarByTimeInMillis(uTime)));


            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHandler.close();
    }

    /**
     * 서버에서 받은 메세지 목록을 로컬 DB의 데이터와 비교해 각 메세지의 읽음 여부를 설정한다.
     * 로컬 데이터가 있을 때만 동작하며, 서버 목록에 없는 로컬 메세지는 정리한다.
     */
    public static JSONArray getAllPushMsgInfoForRead(Context context, JSONArray ja){
        DBAdapter dbHandler = new DBAdapter(context, "push_msg_info");
        dbHandler.open();

        // Local rows keyed by msg_no; if msg_no repeats, the last row read replaces earlier ones.
        Map<String,PushMsgInfo> dataList = new HashMap<>();

        //데이터 로드
        Cursor cursor = dbHandler.selectTable(new String[]{"msg_no", "midx", "read"}, null, null, null, null, null);
        // With an empty table nothing below runs: ja comes back unchanged, no server message is
        // inserted and no "read" key is added.
        if (cursor.moveToFirst()) {//로컬데이터가 있으면 실행
            do {
                PushMsgInfo map = new PushMsgInfo();
                String msgNo = cursor.getString(0);
                map.setMsgNo(msgNo);
                map.setmIdx(cursor.getInt(1));
                map.setRead(cursor.getInt(2));
                dataList.put(msgNo, map);

            } while (cursor.moveToNext());

            // Grows into a comma-separated list of quoted message numbers with a trailing comma,
            // used by the pruning delete below.
            String msgNoList ="";
            try {
                // The stored value defaults to -1 and the server field l_to_ids defaults to -2, so
                // a missing value on one side never equals a missing value on the other.
                int isNew = StoreIDS.get(context, -1);
                for(int i=0; i< ja.length(); i++){
                    JSONObject obj = ja.optJSONObject(i);
                    int ids = obj.optInt("l_to_ids", -2);
                    String msgNo = obj.optString("msg_no", "-1");
                    int midx= obj.optInt("midx", -1);
                    // sqlEscapeString wraps the value in single quotes and doubles any quote
                    // inside it, so numbers 12 and 15 build '12','15',. Every element is added,
                    // including those whose l_to_ids does not match, so their local rows survive
                    // pruning.
                    msgNoList += DatabaseUtils.sqlEscapeString(msgNo)+",";//메세지번호 목록 문장을 만든다.


                    //현재 디바이스 인지확인
                    if(isNew == ids){
                        //해당 메세지가 이전 최신 데이터에 해당하나?
                        PushMsgInfo data = dataList.get(msgNo);
                        if(data == null){//해당 메세지가 최신 데이터에 해당하지않으면 새로운 메세지를 표현
                            // An unknown message is shown as unread and stored as an unread row
                            // with push 0, stamped with the current time.
                            obj.put("read", false);
                            ContentValues values = new ContentValues();
                            values.put("msg_no", msgNo);
                            values.put("midx", midx);
                            values.put("read", 0);
                            values.put("push", 0);
                            values.put("reply", 0);
                            values.put("del", 0);
                            values.put("msg_time", TimeUtil.getCurTimeInMillis());

                            try{
                                dbHandler.beginTransaction();
                                dbHandler.insertTable(values);
                                dbHandler.setTransactionSuccessful();
                            }catch (SQLException e){
                                CLog.d( "Sqlite error : " + e.getMessage());
                            }finally {
                                dbHandler.endTransaction();
                            }

                        }else{//해당 되면 체크해서 적용해준다.
                            // A larger server midx resets the row to unread with a fresh msg_time.
                            // This branch sets no "read" key on obj, so the element keeps whatever
                            // "read" value it already had.
                            if(midx > data.getmIdx()){ //중간에 새로운 메세지가 업데이트 되었다면.
                                ContentValues values = new ContentValues();
                                values.put("msg_no", msgNo);
                                values.put("midx", midx);
                                values.put("read", 0);
                                values.put("push", 0);
                                values.put("reply", 0);
                                values.put("del", 0);
                                values.put("msg_time", TimeUtil.getCurTimeInMillis());

                                try{
                                    dbHandler.beginTransaction();
                                    dbHandler.updateTable(values, "msg_no", msgNo);
                                    dbHandler.setTransactionSuccessful();
                                }catch (SQLException e){
                                    CLog.d( "Sqlite error : " + e.getMessage());
                                }finally {
                                    dbHandler.endTransaction();
                                }

                            }else if(data.getRead() == 1){ //디바이스 내에서 읽은 메세지인지
                                obj.put("read", true);
                            }else{
                                obj.put("read", false);
                            }
                        }
                    }else {//isNew와 서버로 부터 가져온 디바이스가 다른경우 읽음 처리한다.
                        obj.put("read", true);
                    }
                    // Writes the changed object back at the same index, so the returned array is
                    // the same one that was passed in.
                    ja.put(i,obj);
                }
            } catch ( JSONException e) {
                e.printStackTrace();
            }

            // 서버 목록에 있는 메세지만 로컬에 보관한다.
            try{
                dbHandler.beginTransaction();
                // An empty server list deletes only rows that are unread and not deleted, rather
                // than every row.
                if("".equals(msgNoList)){
                    dbHandler.deleteTable(" read = 0 AND del = 0");
                }else {
                    // substring drops the trailing comma, turning '12','15', into '12','15'; every
                    // local row whose msg_no is not in that list is deleted, whatever its flags.
                    dbHandler.deleteTable("msg_no  NOT IN(" + msgNoList.substring(0, msgNoList.lastIndexOf(",")) + ")");
                }
                dbHandler.setTransactionSuccessful();
            }catch (SQLException e){
                CLog.d( "Sqlite error : " + e.getMessage());
            }finally {
                dbHandler.endTransaction();
            }
        }

        cursor.close();
        dbHandler.close();

        return ja;
    }

    /**
     * 서버로부터 푸시를 요청 받은 메세지 정보를 가져와 디비에 저장한다.
     * false: 이미 받은 푸시메세지
     * true : 새로운 메세지
     */
    public static boolean gcmReceiverPushMsg(Context context, String msgNo, int midx){
        DBAdapter dbHandler = new DBAdapter(context, "push_msg_info");
        dbHandler.open();

        // Stays true only when no row with this msg_no exists, choosing insert over update below.
        boolean insert = true;
        Cursor cursor = dbHandler.selectTable(new String[]{"msg_no", "midx", "push", "read"}, "msg_no = ?"
                , new String[]{msgNo}, null, null, null);

        // With duplicate rows the loop leaves lastMidx at the last row's midx.
        if (cursor.moveToFirst()) {
            int lastMidx;
            do {

                lastMidx = cursor.getInt(1);
            } while (cursor.moveToNext());

            //현재 midx값과 db midx가 같을 때도 포함한다.
            if(midx <= lastMidx){// 최신 midx 값이 아닐때
                // This update sets push=1 and writes the incoming midx even when it is smaller,
                // but leaves read and msg_time as stored. For example, stored midx 3 and incoming
                // 2 gives midx 2 and push 1, and the method returns false.
                ContentValues values = new ContentValues();
                values.put("msg_no", msgNo);
                values.put("midx", midx);
                values.put("push", 1);
                values.put("reply", 0);
                values.put("del", 0);
                try{
                    dbHandler.beginTransaction();
                    dbHandler.updateTable(values, "msg_no", msgNo);
                    dbHandler.setTransactionSuccessful();
                }catch (SQLException e){
                    CLog.d( "Sqlite error : " + e.getMessage());
                }finally {
                    dbHandler.endTransaction();
                }

                // The early return skips the cleanup at the end, so the cursor and adapter are
                // closed here.
                cursor.close();
                dbHandler.close();
                return false;
            }else{//최신 midx 값일때
                // A larger midx falls through to the shared write as an update of the existing
                // row.
                insert = false;
            }
        }
        cursor.close();

        // read 0 and a fresh msg_time make the message count in isNewMsg and
        // getNotificationMsgData.
        ContentValues values = new ContentValues();
        values.put("msg_no", msgNo);
        values.put("midx", midx);
        values.put("push", 1);
        values.put("read", 0);
        values.put("reply", 0);
        values.put("del", 0);
        values.put("msg_time", TimeUtil.getCurTimeInMillis());

        try {
                dbHandler.beginTransaction();
                if (insert) {//새로운 메세지번호일때 로직한다. 새로받은 데이터 값이다.
                    dbHandler.insertTable(values);
                } else {
                    dbHandler.updateTable(values, "msg_no", msgNo);
                }
                dbHandler.setTransactionSuccessful();
            }catch (SQLException e){
                CLog.d( "Sqlite error : " + e.getMessage());
            }finally {
                dbHandler.endTransaction();
            }


        dbHandler.close();

        // Returned for both a new msg_no and a larger midx on an existing one.
        return true;
    }

    /**
     * 해당 메세지 번호의 메세지를 읽음 처리하고 시간 정보를 갱신한다.
     *
     * @param msgJson 메세지 정보 데이터 (msg_no, midx)*/
    public static void replyPushMsgInfo(Context context, JSONObject msgJson){

        // optString yields an empty string when a key is absent; midx is kept as a string and
        // stored as given.
        String localMsgNo = msgJson.optString("msg_no");
        String midx = msgJson.optString("midx");

        DBAdapter dbHandler = new DBAdapter(context, "push_msg_info");
        dbHandler.open();

        // Sets read=1 and push=1, clears reply and del, and stamps both u_time and msg_time with
        // the current time.
        ContentValues values = new ContentValues();
        values.put("u_time", TimeUtil.getCurTimeInMillis());
        values.put("midx", midx);
        values.put("read", 1);
        values.put("push", 1);
        values.put("reply", 0);
        values.put("del", 0);
        values.put("msg_time", TimeUtil.getCurTimeInMillis());

        try{
            dbHandler.beginTransaction();
            // This is only an update; if no row has this msg_no, nothing is written.
            dbHandler.updateTable(values, "msg_no", localMsgNo);
            dbHandler.setTransactionSuccessful();
        }catch (SQLException e){
            CLog.d( "Sqlite error : " + e.getMessage());
        }finally {
            dbHandler.endTransaction();
        }
        dbHandler.close();
    }

    /**메세지 시간이 4일 이전이거나 없는 정보와, 삭제 처리 후 하루가 지난 정보를 삭제한다.*/
    public static void deleteGarbageMsg(Context context){
        DBAdapter dbHandler = new DBAdapter(context, "push_msg_info");
        dbHandler.open();

        // Both cutoffs are derived from the same current time, so the one-day and four-day bounds
        // are consistent with each other.
        long cal = TimeUtil .getCurTimeInMillis();

        Long todayTimeInMillis = TimeUtil.getCalendarByAddDate(cal, -1).getTimeInMillis();
        Long msgTimeInMillis = TimeUtil.getCalendarByAddDate(cal, -4).getTimeInMillis();

        try{
            dbHandler.beginTransaction();
            // Deletes rows whose msg_time is older than the four-day cutoff or null, plus
            // soft-deleted rows whose u_time is older than the one-day cutoff. For example, at day
            // 10 noon a row with msg_time day 6 11:00 goes, while a del=1 row with u_time day 9
            // 13:00 stays. A del=1 row with null u_time is kept by the second condition.
            dbHandler.deleteTable("("+
                    "(msg_time < "+ msgTimeInMillis + ") OR msg_time is null"+
                    ") OR ("+
                    "del=1 AND u_time < " + todayTimeInMillis +
                    ")");
            dbHandler.setTransactionSuccessful();
        }catch (SQLException e){
            CLog.d( "Sqlite error : " + e.getMessage());
        }finally {
            dbHandler.endTransaction();
        }
        dbHandler.close();
    }


   /**
     * 노티 바에 표시할 메세지 정보를 만든다. 표시할 메세지가 없으면 오류 표시용 데이터를 반환한다.
     */
    public static NotificationMsgData getNotificationMsgData(Context context){
        DBAdapter dbHandler = new DBAdapter(context, "push_msg_info");
        dbHandler.open();
        String msgNo ;
        int lastMidx ;
        int push ;

        NotificationMsgData notiMsgData = null;

        // Selects pushed, unread, undeleted, unreplied rows, newest msg_time first, so the first
        // line of bigText is the latest message.
        Cursor cursor = dbHandler.selectTable(
                new String[]{"msg_no", "midx", "push", "read", "reply", "del", "msg_time", "u_time"},
                "push = 1 AND " +
                    "read = 0 AND "+
                    "del = 0 AND "+
                    "reply = 0",
                null,
                null,
                null,
                "msg_time DESC"
        );

        if (cursor.moveToFirst()) {
            String shortTitle = context.getString(R.string.app_main_title);

            String bigTitle = context.getString(R.string.app_main_title);
            String bigText = "";

            // count equals the number of rows; lineFeed is empty for the first row and a newline
            // afterwards. Rows with midx 1 then 2 give card_info_title, a newline, then
            // card_info_exchange_title.
            int count =0;
            String lineFeed = "";
            do {
                count++;
                if(count>1){
                    lineFeed = "\n";
                }
                msgNo = cursor.getString(0);
                lastMidx = cursor.getInt(1);
                push = cursor.getInt(2);
                if(lastMidx == 1) {
                    bigText = bigText + lineFeed+ context.getString(R.string.card_info_title);
                }else{
                    bigText = bigText + lineFeed+ context.getString(R.string.card_info_exchange_title);
                }
            } while (cursor.moveToNext());

            // The short text is always card_info_title, whatever midx the rows have.
            String shortText = context.getString(R.string.card_info_title);

            notiMsgData = new NotificationMsgData();
            notiMsgData.setShortTitle(shortTitle);
            notiMsgData.setShortText(shortText);
            notiMsgData.setNumber(count);
            notiMsgData.setBigTitle(bigTitle);
            notiMsgData.setBigText(bigText);
            notiMsgData.setSummaryText("쪽지 " + count+"건");
        }
        cursor.close();
        dbHandler.close();

        // With no matching rows, placeholder data is returned whose number -1 sets it apart from a
        // real count, which is at least 1.
        if(notiMsgData == null){
            notiMsgData = new NotificationMsgData();
            notiMsgData.setShortTitle("테스트 오류 발생");
            notiMsgData.setShortText("테스트 오류 발생");
            notiMsgData.setNumber(-1);
            notiMsgData.setBigTitle("테스트 오류 발생");
            notiMsgData.setBigText("테스트 오류 발생");
            notiMsgData.setSummaryText("테스트 오류 발생");
        }

        return notiMsgData;
    }

}
