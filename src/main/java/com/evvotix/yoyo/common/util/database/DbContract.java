/*
 * Holds the SQLite schema as string constants: the database name and version, and one nested class
 * per table with its name, column names, CREATE TABLE IF NOT EXISTS statement and select
 * statements whose ? placeholders callers bind. Each CREATE statement is built by joining the
 * column constants, so renaming a column constant changes the schema and every query that uses it.
 * The nested classes implement BaseColumns, which only adds the _ID and _COUNT name constants;
 * none of the CREATE statements here declares an _id column.
 */
package com.evvotix.yoyo.common.util.database;

import android.provider.BaseColumns;

/**
 * sqlite数据库建表
 */
public class DbContract {

    public static final String DB_NAME = "yoyo";

    /**
     * Passed to the open helper as the schema version; raising it makes SQLiteOpenHelper call
     * onUpgrade on an existing database instead of onCreate.
     */
    public static final int DB_VERSION = 1;

    public static final class KvTable  implements BaseColumns {
        public static final String TABLE_NAME = "kv";

        public static final String COLUMN_KEY = "k";
        public static final String COLUMN_VALUE = "v";

        /**
         * Key and value are both plain TEXT with no unique constraint, so one row per key holds
         * only as long as writers check before inserting.
         */
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
                + COLUMN_KEY + " TEXT ," + COLUMN_VALUE + " TEXT )";

        public static final String SELECT_ALL = "select * from " + TABLE_NAME;
    }

    public static final class MsgboxTable implements BaseColumns {
        public static final String TABLE_NAME = "msgbox";

        public static final String COLUMN_FROM_IMID = "from_imid";
        public static final String COLUMN_MID = "mid";
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_JSON = "json";

        /**
         * Columns are uid, from_imid, mid, status defaulting to the text '0', time and json. The
         * time default is a fixed number: System.currentTimeMillis() is read once when this class
         * is initialised and written into the statement as a literal.
         */
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " +
                COLUMN_UID + " TEXT ," + COLUMN_FROM_IMID + " TEXT ," + COLUMN_MID + " TEXT ," + COLUMN_STATUS
                + " TEXT default '0'," + COLUMN_TIME + " INTEGER default " + System.currentTimeMillis() + ","
                + COLUMN_JSON + " TEXT )";

        /**
         * Both selects return the rows of one uid and from_imid pair in ascending time; the second
         * also filters on status, which is stored as TEXT, so it is bound as a string such as "0".
         */
        public static final String SELECT_BY_UID_FROM = "select * from " + TABLE_NAME + " where uid=? and from_imid=? order by time ASC";
        public static final String SELECT_BY_UID_FROM_STATUS = "select * from " + TABLE_NAME + " where uid=? and from_imid=? and status=? order by time ASC";

    }

    public static final class UserTable implements BaseColumns {
        public static final String TABLE_NAME = "user";
        /**
         * Uses the UserTable column constants declared below; they are compile-time constant
         * strings, so their declaration order does not change the built statement.
         */
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " +
                UserTable.COLUMN_UID + " TEXT ," + UserTable.COLUMN_IMID + " TEXT ,"  + UserTable.COLUMN_JSON + " TEXT )";

        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_IMID = "imid";
        public static final String COLUMN_JSON = "json";

        public static final String SELECT_BY_IMID = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_IMID + " = ?";
        public static final String SELECT_BY_UID = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_UID + " = ?";
        public static final String SELECT_ALL = "SELECT * FROM " + TABLE_NAME;
    }

    public static final class FriendTable implements BaseColumns {
        public static final String TABLE_NAME = "friend";
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
                + FriendTable.COLUMN_HOSTID + " TEXT ," + FriendTable.COLUMN_UID + " TEXT ,"
                + FriendTable.COLUMN_JSON + " TEXT )";

        /**
         * Each ALTER adds one column to an existing friend table; SQLite rejects it with a
         * duplicate column error if the table already has that column.
         */
        public static final String ALTER_ADD_UID = "ALTER TABLE " + TABLE_NAME + " add " + FriendTable.COLUMN_UID + " TEXT";

        public static final String ALTER_ADD_HOSTID = "ALTER TABLE " + TABLE_NAME + " add " + FriendTable.COLUMN_HOSTID + " TEXT";

        public static final String COLUMN_HOSTID = "hostid";
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_JSON = "json";

        public static final String SELECT_BY_HOSTID = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_HOSTID + " = ?";
    }

    public static final class FriendNewsTable implements BaseColumns {
        public static final String TABLE_NAME = "friend_news";
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
                + FriendNewsTable.COLUMN_UID + " TEXT ," + FriendNewsTable.COLUMN_JSON + " TEXT )";

        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_JSON = "json";

        /**
         * The table name is written literally here rather than through TABLE_NAME, so the two have
         * to be changed together.
         */
        public static final String SELECT_JSON = "select json from friend_news";
        public static final String SELECT_BY_UID = "select * from friend_news where uid = ?";
    }
}
