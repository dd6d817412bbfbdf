/*
 * Declares the raw SQLite operations a store has to offer: a parameterised select that returns a
 * Cursor, update, insert and delete with where clauses, and execution of a plain SQL statement.
 */
package com.evvotix.yoyo.common.util.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 对sqlite数据库进行操作的接口
 * 对数据库操作一定会用到contentvalues、cursor
 */
public interface DbOperations { 
	public Cursor selectData(String sql, String[] selectionArgs) ;
	public int updateData(String table,ContentValues values,
			String whereClause,String[] whereArgs);
	public long insertData(String tableName,ContentValues values);
	public int deleteData(String tableName,String whereClause,
			String[] whereArgs);
	void execSql(String execSQL);

}
