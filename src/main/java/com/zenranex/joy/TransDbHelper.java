/*
 * Keeps the local SQLite file trans.db with four tables: trans for TransInf purchase records,
 * MycardTable for MyCardInf orders, equipment_information for a device id and AccountData for
 * account JSON strings. getInstance hands out one shared helper, and every method opens the
 * database through SQLiteOpenHelper when called. The two purchase tables are keyed by order id.
 * The device and account tables have no key, so isInsertDeviceId and insertAccount read first to
 * avoid duplicates.
 */
package com.zenranex.joy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.utils.JoySdkLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "trans.db";
    // 账号数据表
    public static final String ACCOUNT_TABLE = "AccountData";
    // 设备表
    public static final String EQUIPMENT_INFORMATION_TABLE = "equipment_information";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file instead of
     * onCreate.
     */
    public static final int DATABASE_VERSION = 2;
    public static TransDbHelper transDbHelper = null;

    /**
     * The first Context passed builds the shared instance; later calls return it and ignore their
     * argument. The second null check inside the lock stops two threads that both saw null from
     * each building one.
     */
    public static TransDbHelper getInstance(Context mContext) {
        if (transDbHelper == null) {
            synchronized (TransDbHelper.class) {
                if (transDbHelper == null) {
                    transDbHelper = new TransDbHelper(mContext);
                }
            }
        }
        return transDbHelper;
    }

    /**
     * Because orderid is the primary key, inserting a second row with the same id fails inside
     * db.insert, which returns -1 instead of throwing, so the first row stays.
     */
    private String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS trans (orderid TEXT PRIMARY KEY, sku TEXT,type TEXT, price TEXT, priceAmountMicros TEXT, priceCurrencyCode TEXT, title TEXT, description TEXT, ext TEXT, googlePurchaseData TEXT, googleSignature TEXT, googleOrder TEXT  )";
    /**
     * orderid holds MyCardInf.order, and ext holds the middle-server order.
     */
    private String SQL_CREATE_MYCARD = "CREATE TABLE if not exists MycardTable (orderid TEXT PRIMARY KEY,productid TEXT, message TEXT, mycardauth TEXT, mycardtradeseq TEXT, ext TEXT  )";
    private String SQL_CREATE_EQUIPMENT_INFORMATION = "CREATE TABLE if not exists equipment_information (deviceId VARCHAR  )";
    //存储账号信息的字段
    private String SQL_CREATE_ACCOUNT = "CREATE TABLE if not exists AccountData (data VARCHAR  )";

    public TransDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_MYCARD);
        db.execSQL(SQL_CREATE_EQUIPMENT_INFORMATION);
        db.execSQL(SQL_CREATE_ACCOUNT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creates MycardTable, AccountData and equipment_information when missing; IF NOT EXISTS
        // leaves existing tables and rows as they are, and trans is not touched here.
        if (newVersion != oldVersion) {
            db.execSQL(SQL_CREATE_MYCARD);
            db.execSQL(SQL_CREATE_ACCOUNT);
            db.execSQL(SQL_CREATE_EQUIPMENT_INFORMATION);
        }
    }

    /**
     * The empty override means that opening a file with a higher version than DATABASE_VERSION
     * does nothing, instead of the SQLiteOpenHelper default, which throws.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Writes every TransInf field to the column of the same name, except order, which goes to
     * orderid.
     */
    public void insert(final TransInf transInf) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("orderid", transInf.order);
        values.put("sku", transInf.sku);
        values.put("type", transInf.type);
        values.put("price", transInf.price);
        values.put("priceAmountMicros", transInf.priceAmountMicros);
        values.put("priceCurrencyCode", transInf.priceCurrencyCode);
        values.put("title", transInf.title);
        values.put("description", transInf.description);
        values.put("ext", transInf.ext);
        values.put("googlePurchaseData", transInf.googlePurchaseData);
        values.put("googleSignature", transInf.googleSignature);
        values.put("googleOrder", transInf.googleOrder);
        db.insert("trans", null, values);
        db.close();
    }

    /**
     * Called by MyCardPay once the pay-order reply is parsed; each field goes to the column of the
     * same name, except order, which goes to orderid.
     */
    public void insert(final MyCardInf myCardInf) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("orderid", myCardInf.order);
        values.put("productid", myCardInf.productid);
        values.put("message", myCardInf.message);
        values.put("mycardauth", myCardInf.mycardauth);
        values.put("mycardtradeseq", myCardInf.mycardtradeseq);
        values.put("ext", myCardInf.ext);
        db.insert("MycardTable", null, values);
        db.close();
    }

    /***
     * 删除表格
     ***/
    public void drop(String tableName) {
        // tableName is pasted into the SQL text, so it must be a plain table name. A dropped table
        // comes back only when onCreate or onUpgrade runs, so reads and writes to it fail until
        // then.
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(sql);
        db.close();
    }

    public void deleteTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where-clause deletes every row but keeps the table, unlike drop.
        db.delete(tableName, null, null);
        db.close();
    }

    /**
     * Deletes the trans row whose orderid equals transInf.order; if no row matches, nothing is
     * deleted.
     */
    public void remove(TransInf transInf) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Define 'where' part of query.
        String selection = "orderid = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {transInf.order};
        // Issue SQL statement.
        db.delete("trans", selection, selectionArgs);
        db.close();
    }

    /**
     * A null argument does nothing; otherwise the match is on order, the value insert stored as
     * orderid.
     */
    public void removeMyCard(MyCardInf myCardInf) {
        if (myCardInf != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            String selection = "orderid = ?";
            String[] selectionArgs = {myCardInf.order};
            // Issue SQL statement.
            db.delete("MycardTable", selection, selectionArgs);
            db.close();
        }
    }

    /**
     * Reads every trans row into a new TransInf. The order is not fixed, because sortOrder is
     * null, and an empty table gives an empty list.
     */
    public List<TransInf> select() {
        SQLiteDatabase db = this.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {"orderid", "sku", "type", "price",
                "priceAmountMicros", "priceCurrencyCode", "title",
                "description", "ext", "googlePurchaseData",
                "googleSignature", "googleOrder"};

        // How you want the results sorted in the resulting Cursor
        String sortOrder = null;

        Cursor c = db.query("trans", // The table to query
                projection, // The array of columns to return
                null, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                sortOrder // The sort order
        );

        List<TransInf> transInfs = new ArrayList<TransInf>();
        while (c.moveToNext()) {
            TransInf transInf = new TransInf();
            transInf.order = c.getString(c.getColumnIndex("orderid"));
            transInf.sku = c.getString(c.getColumnIndex("sku"));
            transInf.type = c.getString(c.getColumnIndex("type"));
            transInf.price = c.getString(c.getColumnIndex("price"));
            transInf.priceAmountMicros = c.getString(c
                    .getColumnIndex("priceAmountMicros"));
            transInf.priceCurrencyCode = c.getString(c
                    .getColumnIndex("priceCurrencyCode"));
            transInf.title = c.getString(c.getColumnIndex("title"));
            transInf.description = c.getString(c.getColumnIndex("description"));
            transInf.ext = c.getString(c.getColumnIndex("ext"));
            transInf.googlePurchaseData = c.getString(c
                    .getColumnIndex("googlePurchaseData"));
            transInf.googleSignature = c.getString(c
                    .getColumnIndex("googleSignature"));
            transInf.googleOrder = c.getString(c.getColumnIndex("googleOrder"));

            transInfs.add(transInf);
        }
        c.close();
        db.close();
        return transInfs;
    }

    /**
     * mycard列表
     */
    public List<MyCardInf> selectMycardList() {
        // Read by MyCardPay.myCardPaySingleLeak; each row becomes a MyCardInf, with order filled
        // back from orderid.
        SQLiteDatabase db = this.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {"orderid", "productid", "message", "mycardauth",
                "mycardtradeseq", "ext"};

        // How you want the results sorted in the resulting Cursor
        String sortOrder = null;

        Cursor c = db.query("MycardTable", // The table to query
                projection, // The array of columns to return
                null, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                sortOrder // The sort order
        );

        List<MyCardInf> myCardInfs = new ArrayList<MyCardInf>();
        while (c.moveToNext()) {
            MyCardInf myCardInf = new MyCardInf();
            myCardInf.order = c.getString(c.getColumnIndex("orderid"));
            myCardInf.productid = c.getString(c.getColumnIndex("productid"));

            myCardInf.ext = c.getString(c.getColumnIndex("ext"));
            myCardInf.message = c.getString(c.getColumnIndex("message"));
            myCardInf.mycardauth = c.getString(c.getColumnIndex("mycardauth"));
            myCardInf.mycardtradeseq = c.getString(c
                    .getColumnIndex("mycardtradeseq"));

            myCardInfs.add(myCardInf);
        }
        System.out.println("myCardInfs:" + myCardInfs.toString());
        c.close();
        db.close();
        return myCardInfs;
    }

    /**
     * Looks up by sku, not by order id, and reads only the first matching row. With no match it
     * returns a fresh TransInf whose fields keep their "" defaults rather than null.
     */
    public TransInf select(TransInf transInf1) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {"orderid", "sku", "type", "price",
                "priceAmountMicros", "priceCurrencyCode", "title",
                "description", "ext", "googlePurchaseData",
                "googleSignature", "googleOrder"};

        // How you want the results sorted in the resulting Cursor
        String sortOrder = null;
        // Filter results WHERE sku matches
        String selection = "sku = ?";
        String[] selectionArgs = {transInf1.sku};
        Cursor c = db.query("trans", // The table to query
                projection, // The array of columns to return
                selection, // The columns for the WHERE clause
                selectionArgs, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                sortOrder // The sort order
        );

        TransInf transInf = new TransInf();
        if (c.moveToNext()) {
            transInf.order = c.getString(c.getColumnIndex("orderid"));
            transInf.sku = c.getString(c.getColumnIndex("sku"));
            transInf.type = c.getString(c.getColumnIndex("type"));
            transInf.price = c.getString(c.getColumnIndex("price"));
            transInf.priceAmountMicros = c.getString(c
                    .getColumnIndex("priceAmountMicros"));
            transInf.priceCurrencyCode = c.getString(c
                    .getColumnIndex("priceCurrencyCode"));
            transInf.title = c.getString(c.getColumnIndex("title"));
            transInf.description = c.getString(c.getColumnIndex("description"));
            transInf.ext = c.getString(c.getColumnIndex("ext"));
            transInf.googlePurchaseData = c.getString(c
                    .getColumnIndex("googlePurchaseData"));
            transInf.googleSignature = c.getString(c
                    .getColumnIndex("googleSignature"));
            transInf.googleOrder = c.getString(c.getColumnIndex("googleOrder"));

        }
        c.close();
        db.close();
        return transInf;
    }

    /**
     * Adds a row on every call; the table has no key, so isInsertDeviceId checks before calling
     * this.
     */
    public void insertDeviceId(String deviceId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("deviceId", deviceId);
        db.insert("equipment_information", null, cv);
        db.close();
    }

    /**
     * 数据库插入账号信息
     *
     * @param data {"accountid":"", "accountType":"", "accountName":"",
     *             "loginDate":""}
     */
    public synchronized void insertAccount(String data) {
        JoySdkLogger.d("data:" + data);
        List<String> accountList = new ArrayList<>();
        try {
            if (!"".equals(data) && data != null) {
                List<String> list = selectAccount();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        accountList.add(accountIdOf(list.get(i)));
                    }
                    if (!accountList.contains(accountIdOf(data))) {
                        insertDataAccount(data);
                    }
                    return;
                } else {
                    insertDataAccount(data);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the accountid value as text, or "" when data is not JSON or lacks the key.
     * insertAccount therefore treats two such records as the same account.
     */
    private String accountIdOf(String data) {
        String accountId = "";
        try {
            JSONObject json = new JSONObject(data);
            accountId = json.getString("accountid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accountId;
    }


    /**
     * Writes without a duplicate check, so callers go through insertAccount. The log line reads
     * the whole table back after the write.
     */
    private synchronized void insertDataAccount(String data) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("data", data);
        db.insert("AccountData", null, cv);

        db.close();
        Log.d("ttt", "" + selectAccount());
    }

    /**
     * 数据库查询账号信息
     */
    public List<String> selectAccount() {
        List<String> list = new ArrayList<String>();
        try {
            // The database is not closed here. A failure returns the rows read so far.
            SQLiteDatabase db = this.getWritableDatabase();

            Cursor cursor = db.query("AccountData", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("data")));
            }
            cursor.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 删除表
     */
    public synchronized void dropTable(String tableName) {
        String sql = "DROP TABLE IF EXISTS " + tableName;
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL(sql);
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks all rows and keeps the last deviceId the cursor returns; it returns null when the
     * table is empty or the query throws.
     */
    public String selectDeviceId() {
        String deviceId = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.query("equipment_information", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
            }
            cursor.close();
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Stores insertDeviceId only when the stored id is null or empty, then reads back. E.g. with
     * "abc" stored and "xyz" passed it returns "abc"; with an empty table it returns "xyz".
     */
    public String isInsertDeviceId(String insertDeviceId) {
        System.out.println("是否存在设备id，不存在存储，存在就取:" + insertDeviceId);
        String storedDeviceId = selectDeviceId();
        if (storedDeviceId == null || "".equals(storedDeviceId)) {
            insertDeviceId(insertDeviceId);
        }
        return selectDeviceId();
    }

    /**
     * 删除账号
     *
     * @param accountId
     */
    public List<String> removeAccount(String accountId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A record goes when the accountid in its data JSON, read as text like accountIdOf, is
        // accountId.
        String selection = "CAST(json_extract(data, '$.accountid') AS TEXT) = ?";
        String[] selectionArgs = {accountId};
        db.delete("AccountData", selection, selectionArgs);
        db.close();
        return selectAccount();
    }
}
