/*
 * Keeps one process-wide SQLiteDatabase opened through DbOpenHelper and exposes it both as a
 * string key/value store over the kv table and through the generic DbOperations methods.
 * getInstance builds the singleton and rebuilds it, closing the old connection, whenever the
 * database file is missing. Inserts, updates, deletes, execSql, put and the transaction calls
 * synchronise on the shared LOCK, while selectData, queryValue and tableExists run without it. put
 * chooses between update and insert by first checking whether the key exists, and reads return the
 * first stored v for a key or null.
 */
package com.evvotix.yoyo.common.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.common.util.Logger;

import java.io.File;
import java.io.IOError;

/**
 * 这个类用的单例模式
 * LOCK在函数中用于给对象上锁。
 *
 * 这个类用于操作sqlite数据库
 */
public class PreferenceStore implements DbOperations {

    public static final String TAG = "SqliteHelper";
    /**
     * Zero-length array used only as a monitor; the writes below and the replacement of the
     * singleton take it so they do not interleave on the shared connection.
     */
    private static final byte[] LOCK = new byte[0];

    private static volatile PreferenceStore instance = null;

    /**
     * Static, so the current instance and any replaced instance share it; closeDatabase sets it to
     * null and the constructor opens it again.
     */
    private static SQLiteDatabase database = null;

    /**
     * 创建DbOpenHelper对象，要对数据库进行操作就要用到他
     */
    private PreferenceStore(Context context) {
        // Opens only when there is no open connection, so a new instance reuses a connection that
        // is still open. getReadableDatabase normally returns a writable connection and falls back
        // to read-only when the disk cannot be written.
        if (database == null || !database.isOpen()) {
            DbOpenHelper openHelper = new DbOpenHelper(context, DbContract.DB_NAME, null, DbContract.DB_VERSION);
            database = openHelper.getReadableDatabase();
        }
    }

    /**
     * 当且时仅当数据库实例或者数据库文件不存在的时候才创建
     */
    public static PreferenceStore getInstance(Context context) {
        synchronized (PreferenceStore.class) {
            // Example: the first call, with instance null, creates it; a later call after the yoyo
            // file was deleted closes the old connection, so the constructor opens the database
            // again and SQLiteOpenHelper recreates the file.
            if (instance == null || !databaseExists(context)) {
                synchronized (LOCK) {
                    if (instance != null) {
                        instance.closeDatabase();
                    }
                    instance = new PreferenceStore(context.getApplicationContext());
                }
            }
            return instance;
        }
    }


    public static boolean databaseExists(Context context) {
        // Reports whether the yoyo file exists in the databases folder under the path from
        // AppSettings.getDataDirPath; getInstance uses the result to decide on a rebuild.
        String path = AppSettings.getDataDirPath(context) + "databases" + File.separator;
        File file = new File(path + DbContract.DB_NAME);
        return file.exists();
    }

    /**
     * 将键和值插入到kv数据库中
     */
    private long insertKv(String key, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DbContract.KvTable.COLUMN_KEY, key);
        contentValues.put(DbContract.KvTable.COLUMN_VALUE, value);
        synchronized (LOCK) {
            // insert returns the new row id, or -1 when SQLite rejects the row.
            return database.insert(DbContract.KvTable.TABLE_NAME, null, contentValues);
        }
    }

    /**
     * 更新kv数据库
     */
    private int updateKv(String key, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DbContract.KvTable.COLUMN_VALUE, value);
        contentValues.put(DbContract.KvTable.COLUMN_KEY, key);

        synchronized (LOCK) {
            // Changes every row whose k equals key and returns the number changed; k is written
            // again with the same value.
            return database.update(DbContract.KvTable.TABLE_NAME, contentValues, DbContract.KvTable.COLUMN_KEY + " = ?", new String[]{key});
        }
    }

    /**
     * 关闭数据库
     */
    private void closeDatabase() {
        // Setting the shared field to null is what lets the constructor's null check open a fresh
        // connection right after.
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }

    /**
     * 检查是否存在特定的键值对
     */
    private boolean kvExists(String key) {
        boolean isExist = false;
        try {
            // Any row with this key counts; the empty catch turns a failed query into "not
            // present", which makes put insert.
            Cursor cursor = database.rawQuery("SELECT * FROM kv WHERE k = ? ", new String[]{key});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isExist = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

        return isExist;
    }

    /**
     * 这个函数可以尝试检查数据库中特定的字段是否存在
     */
    private boolean columnExists(String tableName, String columnName) {
        boolean isExist = false;

        Cursor cursor = null;
        try {
            // Same sqlite_master text match as in DbOpenHelper: true when the table's CREATE
            // statement contains columnName as a substring.
            cursor = database.rawQuery("select * from sqlite_master where name = ? and sql like ?",
                    new String[]{tableName, "%" + columnName + "%"});
            if (null != cursor && cursor.moveToFirst()) {
                isExist = true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "checkColumnExists2..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return isExist;
    }


    @Override
    public int updateData(String table, ContentValues values, String whereClause, String[] whereArgs) {
        Logger.debug(TAG, "----------------------------------------- updateData: table: " + table);
        synchronized (LOCK) {
            int ret = 0;
            try {
                // Errors are logged and reported as 0 rows changed, the same result as a where
                // clause that matched nothing.
                ret = database.update(table, values, whereClause, whereArgs);
            } catch (SQLiteException ex) {
                Logger.error(TAG, ex.toString());
            }
            return ret;
        }
    }

    @Override
    public int deleteData(String tableName, String whereClause, String[] whereArgs) {
        Logger.debug(TAG, "----------------------------------------- deleteData: table: " + tableName);
        synchronized (LOCK) {
            int ret = 0;
            try {
                ret = database.delete(tableName, whereClause, whereArgs);
            } catch (SQLiteException ex) {
                Logger.info(TAG, ex.toString());
            }
            return ret;
        }
    }

    @Override
    public long insertData(String tableName, ContentValues contentValues) {
        Logger.debug(TAG, "----------------------------------------- insertData: table: " + tableName);
        synchronized (LOCK) {
            // Starts at 0, so a thrown SQLiteException returns 0, while a row rejected by insert
            // itself returns -1.
            long ret = 0;
            try {
                ret = database.insert(tableName, null, contentValues);
            } catch (SQLiteException ex) {
                Logger.info(TAG, ex.toString());
            }
            return ret;
        }
    }



    @Override
    public Cursor selectData(String sql, String[] selectionArgs) {
        Logger.debug(TAG, "----------------------------------------- selectData: sql: " + sql);
        Cursor cursor = null;

        try {
            // The caller owns the returned cursor and has to close it; null comes back when the
            // query throws.
            cursor = database.rawQuery(sql, selectionArgs);
        } catch (SQLiteException ex) {
            Logger.info(TAG, ex.toString());
        }
        return cursor;
    }


    public String getOrDefault(String key, String defaultValue) {
        String value = queryValue(key);
        // An empty stored string counts as missing, so getOrDefault("k", "x") returns "x" both
        // when k is absent and when it was stored as "".
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        return defaultValue;
    }


    /**
     * beginTransaction, setTransactionSuccessful and endTransaction wrap the shared connection's
     * own transaction calls; callers pair them in that order, and only a success mark before the
     * end commits. Each holds LOCK only for its single call, not across the whole transaction.
     */
    public void beginTransaction() {
        synchronized (LOCK) {
            database.beginTransaction();
        }
    }

    @Override
    public void execSql(String execSQL) {
        Logger.debug(TAG, "----------------------------------------- execSQL: sql: " + execSQL);
        try {
            synchronized (LOCK) {
                database.execSQL(execSQL);
            }
        } catch (Exception e) {
            Logger.verbose(TAG, e.toString());
        }
    }

    /**
     * 通过键值查询数据库
     */
    public String queryValue(String key) {
        String value = null;
        try {
            // If several rows share key k, the first row the query returns supplies the value.
            Cursor cursor = database.rawQuery("SELECT v FROM kv WHERE k = ? ", new String[]{key});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure, including a missing kv table, reads the same as a missing key: null.
            return null;
        }
        return value;
    }

    public void endTransaction() {
        synchronized (LOCK) {
            database.endTransaction();
        }
    }


    public void put(String key, String value) {
        // A null or empty key is rejected before the database is touched; the value may be null.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("the argument key can not be null or empty");
        }
        try {
            synchronized (LOCK) {
                // The check and the write happen under one hold of LOCK, so two puts of the same
                // key cannot both find it missing and insert twice.
                if (kvExists(key)) {
                    updateKv(key, value);
                } else {
                    insertKv(key, value);
                }
            }
        } catch (Exception e) {
            // Errors are printed and otherwise dropped; the caller gets no signal that the value
            // was not stored.
            e.printStackTrace();
        } catch (IOError e) {

        }
    }


    public String get(String key) {
        return queryValue(key);
    }

    public String getString(String key) {
        return queryValue(key);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void setTransactionSuccessful() {
        synchronized (LOCK) {
            database.setTransactionSuccessful();
        }
    }


    /**
     * 判断表格是否存在
     */
    public boolean tableExists(String tabName) {
        boolean ret = false;
        Logger.debug(TAG, "----------------------------------------- tabIsExist: " + tabName);

        Cursor cursor = null;
        if (null != tabName) {
            try {
                String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
                // The name is trimmed before binding, so " kv " matches the kv table; count(*)
                // always yields one row, and its value decides the result.
                cursor = database.rawQuery(sql, new String[]{tabName.trim()});
                if (cursor != null && cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        ret = true;
                    }
                }
            } catch (Exception e) {
                ret = false;
                return ret;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return ret;
    }


}
