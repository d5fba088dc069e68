/*
 * Stores saved login accounts and system parameters in a local SQLite database through an
 * SQLiteOpenHelper. The nested helper creates both tables and inserts six default parameter rows
 * when the database file is first created. Callers must call open() before any query or update,
 * because every method uses the handle open() obtains, and call close() afterwards. Account rows
 * map to User objects with 1/0 integers as booleans, and getParameterValue converts the stored
 * text to a type chosen by the parameter name.
 */
package com.fenrivio.inode.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenrivio.inode.entity.Parameter;
import com.fenrivio.inode.entity.User;

import java.util.ArrayList;
import java.util.List;

public class DBManagerAdapter {
	
	/**
	 * 创建USER INFO表
	 */
	public static final String CREATE_TABLE_USER_INFO = "CREATE TABLE TBL_USER_INFO("
			+ "ID INTEGER PRIMARY KEY," 
			+ "USER_NAME TEXT UNIQUE NOT NULL," 
			+ "PASS_WORD TEXT," 
			+ "DOMAIN TEXT," 
			+ "IS_UPLOAD_VERSION INTEGER," 
			+ "IS_AUTO_LOGIN INTEGER);";
	
	/**
	 * 创建SYS PARAMETER表
	 */
	public static final String CREATE_TABLE_PARAMETER = "CREATE TABLE TBL_SYS_PARAMETER("
			+ "PARAMETER_ID INTEGER PRIMARY KEY,"
			+ "PARAMETER_NAME TEXT NOT NULL,"
			+ "VALUE_TYPE INTEGER NOT NULL,"
			+ "VALUE TEXT NOT NULL,"
			+ "UNIT TEXT," 
			+ "MAXIUM TEXT," 
			+ "MINIUM TEXT,"
			+ "DESCRIPTION TEXT NOT NULL);";
	
	//database
	public static final int DATABASE_VERSON = 3;
	public static final String DATABASE_NAME = "iNodePortal.db";
	//context
	private Context context;
	public static class MySQLiteHelper extends SQLiteOpenHelper {
		public MySQLiteHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSON);
		}
		/**
		 * 初次创建数据库时会调用
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Both tables are created before the inserts that fill TBL_SYS_PARAMETER; onCreate
			// runs once per database file, so these rows are the defaults that getParameterValue
			// later reads.
			db.execSQL(CREATE_TABLE_USER_INFO);
			db.execSQL(CREATE_TABLE_PARAMETER);
			String sql = "INSERT INTO TBL_SYS_PARAMETER (PARAMETER_ID, PARAMETER_NAME, VALUE_TYPE, VALUE, UNIT, MAXIUM, MINIUM, DESCRIPTION) VALUES (10, 'LOG_LEVEL', 1, '2', NULL, '5', '0', 'Log Level')";
			db.execSQL(sql);
			sql = "INSERT INTO TBL_SYS_PARAMETER (PARAMETER_ID, PARAMETER_NAME, VALUE_TYPE, VALUE, UNIT, MAXIUM, MINIUM, DESCRIPTION) VALUES (11, 'LOG_STORE_TIME', 1, '5', 'day', '11', '1', 'Log Lifetime')";
			db.execSQL(sql);
			sql = "INSERT INTO TBL_SYS_PARAMETER (PARAMETER_ID, PARAMETER_NAME, VALUE_TYPE, VALUE, UNIT, MAXIUM, MINIUM, DESCRIPTION) VALUES (12, 'AUTO_REFRESH_SERVER_IP', 1, '1', NULL, '1', '0', 'Enable server ip auto refresh')";
			db.execSQL(sql);		
            // An empty string satisfies the NOT NULL constraint on VALUE, where NULL would make
            // the insert fail.
            sql = "INSERT INTO TBL_SYS_PARAMETER (PARAMETER_ID, PARAMETER_NAME, VALUE_TYPE, VALUE, UNIT, MAXIUM, MINIUM, DESCRIPTION) VALUES (13, 'PORTAL_TRANSFER_IP', 3, '', NULL, '', '', 'Portal transfer ip')";
			db.execSQL(sql);	
			sql = "INSERT INTO TBL_SYS_PARAMETER (PARAMETER_ID, PARAMETER_NAME, VALUE_TYPE, VALUE, UNIT, MAXIUM, MINIUM, DESCRIPTION) VALUES (14, 'AUTO_START', 1, '1', NULL, '1', '0', 'Enable iNode auto start when terminal start')";
			db.execSQL(sql);		
			sql = "INSERT INTO TBL_SYS_PARAMETER (PARAMETER_ID, PARAMETER_NAME, VALUE_TYPE, VALUE, UNIT, MAXIUM, MINIUM, DESCRIPTION) VALUES (15, 'NOTIFY_STORE_TIME', 1, '5', 'day', '30', '1', 'Notify Info Lifetime')";
			db.execSQL(sql);
		}

		/**
		 * 更新数据库时调用,版本高的时候才会调用
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
	
	private SQLiteDatabase mSQLiteDatabase=null;
	private SQLiteOpenHelper dbHelper;
	
	public DBManagerAdapter(Context context){
		this.context=context;
	}
	/**
	 * Builds a new helper on each call and opens the database for writing; all the query and
	 * update methods below share this handle.
	 */
	public void open(){
		dbHelper=new MySQLiteHelper(context);
		mSQLiteDatabase=dbHelper.getWritableDatabase();
	}
	
	/**
	 * Closes through the helper created by open(), so open() must have run first.
	 */
	public void close(){
		dbHelper.close();
	}
	
	/**
	 * 查找所有用户名称
	 * @return
	 */
	public List<String> queryAllUserNames() {
		List<String> userNames =new ArrayList<String>();
		String sql = "SELECT USER_NAME FROM TBL_USER_INFO ORDER BY ID";
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if(cursor.moveToFirst()) {
			do {
				String userName = cursor.getString(0);
				userNames.add(userName);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return userNames;
	}
	
	/**
	 * 根据userName查找用户
	 * @param userName
	 * @return
	 */
	public User queryUserByName(String userName) {
		User user = null;
		String sql = "SELECT ID, USER_NAME, PASS_WORD, DOMAIN, IS_UPLOAD_VERSION, IS_AUTO_LOGIN "
				+ " FROM TBL_USER_INFO WHERE USER_NAME = ?";
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] {userName});
		if(cursor.moveToFirst()) {
			user = new User(
					cursor.getLong(0),
					cursor.getString(1),
					cursor.getString(2),
					cursor.getString(3),
					cursor.getInt(4) == 1 ? true : false,
					cursor.getInt(5) == 1 ? true : false				
			);
		}
		cursor.close();
		return user;
	}
	/**
	 * get lastest saved user info
	 * @return
	 */
	public User queryCurrentUser(){
		 User user = null;
	     String sql = "SELECT ID, USER_NAME, PASS_WORD, DOMAIN, IS_UPLOAD_VERSION, IS_AUTO_LOGIN "
					+ " FROM TBL_USER_INFO ";
	     Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
	     
	     if(cursor.moveToFirst()) {
				user = new User(
						cursor.getLong(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getInt(4) == 1 ? true : false,
						cursor.getInt(5) == 1 ? true : false				
				);
			}
			cursor.close();
			return user;
	}
	/**
	 * 查找自动登录用户
	 * @return
	 */
	public User queryAutoLoginUser() {
		User user = null;
		String sql = "SELECT ID, USER_NAME, PASS_WORD, DOMAIN, IS_UPLOAD_VERSION, IS_AUTO_LOGIN "
				+ " FROM TBL_USER_INFO WHERE IS_AUTO_LOGIN = 1";
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if(cursor.moveToFirst()) {
			user = new User(
					cursor.getLong(0),
					cursor.getString(1),
					cursor.getString(2),
					cursor.getString(3),
					cursor.getInt(4) == 1 ? true : false,
					true			
			);
		}
		cursor.close();
		return user;
	}
	
	/**
	 * 根据用户名称删除用户
	 * @param userName
	 * @return
	 */
	public int deleteUserByName(String userName) {
		return mSQLiteDatabase.delete("TBL_USER_INFO", "USER_NAME=?", new String[] { userName });
	}
	/**
	 * delete all saved user except anonymous user.
	 * @return
	 */
	public int deleteNonAnonymousUsers() {
		// Keeps only rows whose USER_NAME is exactly "anonymous"; SQLite compares the text
		// case-sensitively here. Returns the number of rows deleted.
		return mSQLiteDatabase.delete("TBL_USER_INFO", "USER_NAME!=?", new String[] {"anonymous"});
	}

	/**
	 * delete all saved users.
	 * @return
	 */
	public int deleteAllUsers(){
		return mSQLiteDatabase.delete("TBL_USER_INFO", null, null);
	}
	/**
	 * save user info . if any user info has been saved, replace with it.
	 * @param user
	 */
	public void updateUser(User user) {
		this.deleteAllUsers();
		this.addUser(user);
	}
	
	/**
	 * update user info by user name in account manage
	 * @param user
	 * @return
	 */
	public int updateUserByUserName(User user) {		
		ContentValues content = new ContentValues();     
        content.put("PASS_WORD", user.getPassword());
        content.put("DOMAIN", user.getDomain());
        content.put("IS_UPLOAD_VERSION", user.isUploadVersion() ? 1 : 0);
        content.put("IS_AUTO_LOGIN", user.isAutoLogin() ? 1 : 0);
		return mSQLiteDatabase.update("TBL_USER_INFO", content, "USER_NAME=?", new String[] {user.getUserName()});		
	}
	
	/**
	 * 添加一个新用户
	 */
	public long addUser(User user){
		ContentValues content = new ContentValues();      
        content.put("USER_NAME", user.getUserName());
        content.put("PASS_WORD", user.getPassword());
        content.put("DOMAIN", user.getDomain());
        content.put("IS_UPLOAD_VERSION", user.isUploadVersion() ? 1 : 0);
        content.put("IS_AUTO_LOGIN", user.isAutoLogin() ? 1 : 0);
		return mSQLiteDatabase.insert("TBL_USER_INFO", null, content);
	}

	/**
	 * get parameter value by parameter name
	 */
	public Object getParameterValue(String parameterName) {
		Parameter parameter = null;
		String sql = "SELECT PARAMETER_ID, PARAMETER_NAME, VALUE_TYPE, VALUE, "
				+ "UNIT, MAXIUM, MINIUM, DESCRIPTION "
				+ "FROM TBL_SYS_PARAMETER WHERE PARAMETER_NAME = ?";
		Cursor cursor = mSQLiteDatabase.rawQuery(sql,
				new String[] { parameterName });
		if (cursor.moveToFirst()) {
			parameter = new Parameter(cursor.getLong(0),
					cursor.getString(1), cursor.getInt(2),
					cursor.getString(3), cursor.getString(4),
					cursor.getString(5), cursor.getString(6),
					cursor.getString(7));
		}
		cursor.close();
		if (parameter != null) {
			if ("LOG_LEVEL".equals(parameterName)) {
				// Integer.valueOf throws NumberFormatException if the stored text is not a whole
				// number.
				return Integer.valueOf(parameter.getValue());
			} else if ("LOG_STORE_TIME".equals(parameterName)) {
				return Integer.valueOf(parameter.getValue());
			} else if ("AUTO_REFRESH_SERVER_IP".equals(parameterName)) {
				return "1".equals(parameter.getValue());
			} else if ("PORTAL_TRANSFER_IP".equals(parameterName)) {
				return parameter.getValue();
			} else if ("AUTO_START".equals(parameterName)) {
				return "1".equals(parameter.getValue());
			} else if ("NOTIFY_STORE_TIME".equals(parameterName)) {
				return parameter.getValue();
			}
		}
		return null;
	}
	
	/**
	 * set parameter value
	 * @param parameterName
	 * @param value
	 * @return
	 */
	public int setParameterValue(String parameterName, String value) {
		ContentValues content = new ContentValues();     
        content.put("VALUE", value);
        return mSQLiteDatabase.update("TBL_SYS_PARAMETER", content, "PARAMETER_NAME=?", new String[] {parameterName});		
	}
	
	
}
