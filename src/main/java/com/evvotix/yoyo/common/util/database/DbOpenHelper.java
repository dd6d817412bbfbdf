/*
 * Creates and opens the yoyo SQLite database through SQLiteOpenHelper. On first creation onCreate
 * runs the kv, msgbox and user CREATE statements from DbContract. onOpen only reads the version,
 * and onUpgrade only logs the old and new version numbers.
 */
package com.evvotix.yoyo.common.util.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Debug;

import com.evvotix.yoyo.common.util.Logger;

/**
 * 使用sqlite数据库来管理数据
 * 说白了就是创建表，执行sql语句。
 * 除了创建表表之外，还有查询操作。查询完了形成游标。
 */
public class DbOpenHelper extends SQLiteOpenHelper {
	public static final String TAG = "DBOpenHelper";

	public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	
	/**
	 * Looks in sqlite_master for an entry named tableName whose stored CREATE text contains
	 * columnName anywhere, so a substring of a longer column name also matches; a query error is
	 * logged and reported as false.
	 */
	private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
		boolean isExist = false;

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
					new String[] { tableName, "%" + columnName + "%" });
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

	//新建数据库，执行建表操作,这里新建了三种表。
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(DbContract.KvTable.CREATE_SQL);
		db.execSQL(DbContract.MsgboxTable.CREATE_SQL);
		db.execSQL(DbContract.UserTable.CREATE_SQL);

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		db.getVersion();

	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug("yoyo", TAG + "=onUpgrade()==start...=time=" + Debug.threadCpuTimeNanos() + "=oldVersion=" + oldVersion + "=newVersion=" + newVersion);


		Logger.debug("zhangsan", TAG + "=onUpgrade()==end...=time=" + Debug.threadCpuTimeNanos());
	}

}
