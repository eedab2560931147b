/*
 * Declares the SQLite schema for the local clientdata.db file, with its user, message and job
 * tables, and manages the connection to it. The public column-name constants are the same strings
 * used in the CREATE TABLE statements. open() builds the helper and gets a writable database, and
 * close() releases it, so open() must be called first: close() dereferences the helper that only
 * open() creates. Changing DB_VERSION from the version already on the device makes the helper drop
 * and recreate all three tables.
 */
package com.melnebex.hseq.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseAdapter {
	/**
	 * Any change to this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
	 * deletes every stored row.
	 */
	private static final int DB_VERSION = 5;
	// table name
	private static final String DB_TABLE_USER = "user";
	private static final String DB_TABLE_MESSAGE = "message";
	private static final String DB_TABLE_JOB = "job";
	private static final String DB_NAME = "clientdata.db";
	
	//  user table parameters
	public static final String USER_ID = "user_id";
	public static final String USER_LOGIN_ID = "user_login_id";
	public static final String USER_PASSWORD = "password";
	public static final String USER_PARTYID = "party_id";
	//  message table parameters
	public static final String MESSAGE_ID = "message_id";
	public static final String MESSAGE_COMMUNICATION_EVENT_ID = "communication_event_id";
	public static final String MESSAGE_PARTY_ID_TO= "party_id_to";
	public static final String MESSAGE_PARTY_ID_FROM= "party_id_from";
	public static final String MESSAGE_CONTENT = "content";
	public static final String MESSAGE_SUBJECT = "subject";
	public static final String MESSAGE_TIME = "time";
	public static final String MESSAGE_SENDER_FIRST_NAME = "sender_first_name";
	public static final String MESSAGE_SENDER_LAST_NAME = "sender_last_name";
	public static final String MESSAGE_RECEIVER_FIRST_NAME = "receiver_first_name";
	public static final String MESSAGE_RECEIVER_LAST_NAME = "receiver_last_name";
	public static final String MESSAGE_TYPE = "type";
	public static final String MESSAGE_PARENT_COMMUNICATION_EVENT_ID = "parent_communication_event_id";
	public static final String MESSAGE_ROLE_STATUS_ID = "role_status_id";
	public static final String MESSAGE_MARK = "mark";
	public static final String MESSAGE_RECEIPT = "receipt";
	
	//  job table parameters
	public static final String JOB_ID = "job_id";
	public static final String JOB_VISITID = "visit_id";
	public static final String JOB_STARTSATTIME = "starts_at_time";
	public static final String JOB_FIXED = "fixed";
	public static final String JOB_POSTCODE = "postcode";
	public static final String JOB_ADDRESS1 = "address1";
	public static final String JOB_LOGDATE = "logdate";
	public static final String JOB_STATUS = "status";
	public static final String JOB_JSON = "json";
	
	/**
	 * INTEGER PRIMARY KEY makes user_id an alias of SQLite's rowid, so it is assigned
	 * automatically when an insert leaves it out. SQLite does not enforce the VARCHAR lengths, so
	 * longer values are stored in full.
	 */
	private static final String DB_CREATE_USER = "CREATE TABLE IF NOT EXISTS "
		+ DB_TABLE_USER 
		+ " ("+USER_ID +" INTEGER PRIMARY KEY,"
		+ ""+USER_LOGIN_ID +" VARCHAR(32),"
		+ ""+USER_PASSWORD +" VARCHAR(16),"
		+ ""+USER_PARTYID +" VARCHAR(16))";
		
		/**
		 * The time column is INTEGER, which suits numeric timestamps. The mark and receipt columns
		 * are also INTEGER, because SQLite has no boolean type.
		 */
		private static final String DB_CREATE_MESSAGE = "CREATE TABLE  IF NOT EXISTS "
		+ DB_TABLE_MESSAGE 
		+ " ("+MESSAGE_ID+" INTEGER PRIMARY KEY,"
		+ ""+MESSAGE_COMMUNICATION_EVENT_ID+" VARCHAR(64),"
		+ ""+MESSAGE_PARTY_ID_FROM+" VARCHAR(16),"
		+ ""+MESSAGE_PARTY_ID_TO+" VARCHAR(16),"
		+ ""+MESSAGE_CONTENT+" varchar(512),"
		+ ""+MESSAGE_SUBJECT+" varchar(128),"
		+ ""+MESSAGE_TIME+" INTEGER,"
		+ ""+MESSAGE_SENDER_FIRST_NAME+" VARCHAR(32),"
		+ ""+MESSAGE_SENDER_LAST_NAME+" VARCHAR(32),"
		+ ""+MESSAGE_RECEIVER_FIRST_NAME+" VARCHAR(32),"
		+ ""+MESSAGE_RECEIVER_LAST_NAME+" VARCHAR(32),"
		+ ""+MESSAGE_TYPE+" VARCHAR(16),"
		+ ""+MESSAGE_PARENT_COMMUNICATION_EVENT_ID+" VARCHAR(16),"
		+ ""+MESSAGE_ROLE_STATUS_ID+" VARCHAR(16),"
		+ ""+MESSAGE_MARK+" INTEGER,"
		+ ""+MESSAGE_RECEIPT+" INTEGER)"; 
		
		
		/**
		 * The json column has no length, so whole serialized job objects can be kept beside the
		 * indexed fields.
		 */
		private static final String DB_CREATE_JOB = "CREATE TABLE IF NOT EXISTS "
		+ DB_TABLE_JOB 
		+ " ("+JOB_ID+" INTEGER PRIMARY KEY,"
		+ ""+ JOB_VISITID+" VARCHAR(32),"
		+ ""+ JOB_STARTSATTIME+" INTEGER,"
		+ ""+ JOB_FIXED+" INTEGER,"
		+ ""+ JOB_POSTCODE +" VARCHAR(32),"
		+ ""+ JOB_ADDRESS1+" VARCHAR(128),"
		+ ""+ JOB_LOGDATE+" INTEGER,"
		+ ""+ JOB_STATUS+" VARCHAR(32),"
		+ ""+ JOB_JSON+" VARCHAR)";
	
	private Context mContext = null;
	/**
	 * Set by open() and holds the writable connection that getWritableDatabase returns.
	 */
	private SQLiteDatabase mSQLiteDatabase = null;
	private DatabaseHelper mDatabaseHelper = null;
	
	public DataBaseAdapter(Context context) {
		this.mContext = context;
	}
	
	public void open() throws SQLException {
		mDatabaseHelper = new DatabaseHelper(mContext);
		// getWritableDatabase is the call that creates the file and runs onCreate or onUpgrade
		// when needed. It can throw SQLException if the database cannot be opened.
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		// Closing the helper also closes the database that open() returned.
		mDatabaseHelper.close();
	}
		
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DB_CREATE_USER);
			db.execSQL(DB_CREATE_MESSAGE);
			db.execSQL(DB_CREATE_JOB);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_MESSAGE);
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_USER);
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_JOB);
			onCreate(db);
		}
	}
}
