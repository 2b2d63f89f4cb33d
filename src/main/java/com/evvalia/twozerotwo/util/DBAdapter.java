package com.evvalia.twozerotwo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Each instance works on the single table given at construction. open() must run before any other
 * instance method, since db and dbHelper stay null until then.
 */
public class DBAdapter {
    public static final String TABLE_PUSH_MSG_INFO = "push_msg_info";
    // 배너 광고
    public static final String TABLE_BANNER_AD = "banner_ad";
    /**
     * msg_no is the primary key, so insertOrReplaceTable with an existing msg_no replaces that
     * whole row.
     */
    public static final String SQL_CREATE_PUSH_MSG_INFO = "create table IF NOT EXISTS " + TABLE_PUSH_MSG_INFO +
            " (msg_no text primary key, midx integer, push integer default 0, read integer default 0, reply integer default 0, del integer default 0" +
            ", msg_time integer, u_time integer)";
    public static final String SQL_CREATE_BANNER_AD = "create table IF NOT EXISTS " + TABLE_BANNER_AD +
            " (idx integer primary key, img_url text, link_url  text)";
    private static String DATABASE_DIR = "/data/data/com.evvalia.twozerotwo/databases/";
    private final Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private String tableName = "";

    /**
     * Constructor
     *
     * @param _context 어플리케이션 Context
     */
    public DBAdapter(Context _context, String _tableName) {
        context = _context;
        tableName = _tableName;
    }

    static String getDatabasePath() {
        return DATABASE_DIR;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * 모든 테이블의 데이타를 DELETE 로 삭제
     */
    public void deleteAllTableData() {
        // This method opens and closes its own connection and clears both tables whatever
        // tableName is. Afterwards db is closed, so call open() again before reusing this
        // instance.
        open();
        // push_msg_info 삭제
        db.execSQL("DELETE FROM " + TABLE_PUSH_MSG_INFO);
        // banner_ad 삭제
        db.execSQL("DELETE FROM " + TABLE_BANNER_AD);

        close();
    }

    /**
     *  @param _field 삭제할 필드명
     *  @param _values 삭제할 필드의 데이터
     *  */
    public boolean deleteTable(String _field, long _values) {
        // A long lands as a number literal. For example, ("idx", 5) deletes where idx=5. Returns
        // true only if at least one row was removed.
        return db.delete(tableName, _field + "=" + _values, null) > 0;
    }

    public boolean deleteTable(String _whereClause) {
        return db.delete(tableName, _whereClause, null) > 0;
    }

    /**
     * @param _whereClause 삭제할 필드명
     * @param _values 삭제할 필드의 데이터
     * */
    public boolean deleteTable(String _whereClause, String _values) {
        // The value is pasted in unquoted, so text must carry its own quotes. For example,
        // ("msg_no", "'a1'") deletes where msg_no='a1'.
        return db.delete(tableName, _whereClause + "=" + _values, null) > 0;
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public String getTABLE_NAME() {
        return tableName;
    }

    public long insertOrReplaceTable(ContentValues _values) {
        // Returns the row id, or -1 on error.
        return db.insertWithOnConflict(tableName, null, _values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long insertTable(ContentValues _values) {
        return db.insert(tableName, null, _values);
    }

    /**
     * 테이블 열기
     *
     * @return this DBAdapter instance
     */
    public synchronized DBAdapter open() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = new DatabaseHelper(context);

        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = dbHelper.openDataBaseForPreVer();
        }

        return this;
    }

    public Cursor selectTable(String[] _columns, String _selection, String[] _selectionArgs, String _groupBy, String _having, String _orderBy) {
        return db.query(tableName, _columns, _selection, _selectionArgs, _groupBy, _having, _orderBy);
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    /**
     * Same unquoted pasting as deleteTable. Returns true only if at least one row changed.
     */
    public boolean updateTable(ContentValues _args, String _field, String _values) {
        return db.update(tableName, _args, _field + "=" + _values, null) > 0;
    }

    // -- Embedded class - DatabaseHelper --//

    /**
     * SQLiteOpenHelper 를 상속받아서 SQLiteDatabase 객체의 생성 및 업그레이드를 관리한다.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private Context appContext;
        public SQLiteDatabase database;

        DatabaseHelper(Context context) {
            // 상속받은 SQLiteOpenHelper 클래스의 생성자 호출
            // 두번째 인자 : 데이타베이스 파일명
            // 네번째 인자 : 데이타베이스 버전 --> 업그레이드 시 이 숫자를 변경하면 된다.
            super(context, "tzt", null, 2020111402);
            appContext = context;
        }

        /**
         * Check whether or not the database exists. If it exist, it cannot create
         * databases since I can't overwrite it
         *
         * @return Returns true or false, indicating whether or not the database exist
         */
        private boolean databaseExists() {
            String myPath = DBAdapter.getDatabasePath() + "tzt";
            File file = new File(myPath);

            return file.exists();
        }

        /**
         * Copy the asset over to the location where the database is in the system so
         * that can be opened
         *
         * @throws IOException Error creating or writing the file
         */
        private void copyDatabaseFromAssets() throws IOException {
            // Open your local database as the input stream
            InputStream myInput = appContext.getAssets().open("tzt");

            // Path to the just created empty database
            String outFileName = DBAdapter.getDatabasePath() + "tzt";

            // Open the empty database as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            // Transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;

            // read returns -1 at end of stream, which ends the loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
        }

        /**
         * Creates an empty database on the system and rewrites it with your own database.
         */
        public void createDataBaseForPreVer() {
            boolean dbExist = databaseExists();

            if (dbExist) {
                CLog.d("preVer : Database already exists");
                // your database exist don't do anything
            } else {
                // The helper creates the database file and its directory first. The asset copy
                // then overwrites that empty file.
                getReadableDatabase();

                try {
                    copyDatabaseFromAssets();
                } catch (IOException e) {
                    CLog.d("preVer : Copying error");
                    // my database doesn't exist Copying error
                    throw new Error("Error copying database!");
                }
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // 새로운 테이블을 위한 생성 쿼리를 실행한다.
            db.execSQL(SQL_CREATE_PUSH_MSG_INFO);
            db.execSQL(SQL_CREATE_BANNER_AD);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < newVersion) {
                // 기존 테이블을 삭제하고
                // 새 테이블를 위한 생성 쿼리 실행
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_PUSH_MSG_INFO);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANNER_AD);
                onCreate(db);
            }
        }

        public SQLiteDatabase openDataBaseForPreVer() {
            String myPath = DBAdapter.getDatabasePath() + "tzt";

            // The opened database is cached only for this helper, and open() makes a new helper
            // each call.
            if (database == null) {
                createDataBaseForPreVer();

                // Open the database
                database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            }

            return database;
        }
    }
}
