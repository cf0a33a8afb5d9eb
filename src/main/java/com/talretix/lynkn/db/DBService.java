/*
 * Gives the same SQL pass-through and device-row reading as the local wrapper, but on the Lynkn.db
 * database, a separate file with the same tb_device schema from DB. The constructor obtains a
 * writable handle through its open helper. Queries hand back HashMaps keyed by DB.Device column
 * names or single column values, and each query method closes its own cursor. Callers must not use
 * an instance after close, since the handle is then null.
 */
package com.talretix.lynkn.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBService {
	
	private DBHelper			helper	=	null;
	private SQLiteDatabase		db		=	null;
	
	public DBService(Context context) {
		
		this.helper = new DBHelper(context);
		this.db = helper.getWritableDatabase();
	}
	
	public DBService(String path) {
		
		// Here helper stays null and onCreate never runs, so the file at path must already contain
		// tb_device.
		this.db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}
	
	public void executeSQL(String sql) {
		db.execSQL(sql);
	}
	
	public void executeSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}
	
	public Cursor query(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}
	
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
		
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Finalization runs at an unpredictable time, so callers should still call close
		// themselves.
		close();
		
		super.finalize();
	}
	
	public void clear(String table) {
		executeSQL("delete from " + table);
	}
	
	public class	DBHelper	extends	SQLiteOpenHelper {
		
		public DBHelper(Context context) {
			
			super(context, DB.DATABASE_NAME, null, DB.DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when Lynkn.db is first created.
			db.execSQL(DB.Device.table);
			
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// Any version increase wipes the device rows: the table is dropped and rebuilt empty,
			// with no data carried over.
			if (oldVersion < newVersion) {
				dropTable(db, DB.table.tb_device);
				onCreate(db);
			}
		}
		
		private void dropTable(SQLiteDatabase db, String table) {
			db.execSQL("drop table if exists " + table);
		}
	}
	
	private void queryDevice(HashMap<String, Object> data, Cursor c) {
		data.put(DB.Device.id, c.getInt(c.getColumnIndexOrThrow(DB.Device.id)));
		data.put(DB.Device.name, c.getString(c.getColumnIndexOrThrow(DB.Device.name)));
		data.put(DB.Device.gid, c.getString(c.getColumnIndexOrThrow(DB.Device.gid)));
		data.put(DB.Device.ip, c.getString(c.getColumnIndexOrThrow(DB.Device.ip)));
		data.put(DB.Device.port, c.getInt(c.getColumnIndexOrThrow(DB.Device.port)));
		data.put(DB.Device.username, c.getString(c.getColumnIndexOrThrow(DB.Device.username)));
		data.put(DB.Device.passwd, c.getString(c.getColumnIndexOrThrow(DB.Device.passwd)));
		data.put(DB.Device.channels, c.getInt(c.getColumnIndexOrThrow(DB.Device.channels)));
		data.put(DB.Device.alarmSW, c.getInt(c.getColumnIndexOrThrow(DB.Device.alarmSW)));
		data.put(DB.Device.alarmCount, c.getInt(c.getColumnIndexOrThrow(DB.Device.alarmCount)));
		data.put(DB.Device.validation, c.getInt(c.getColumnIndexOrThrow(DB.Device.validation)));
		data.put(DB.Device.status, c.getInt(c.getColumnIndexOrThrow(DB.Device.status)));
		data.put(DB.Device.version, c.getString(c.getColumnIndexOrThrow(DB.Device.version)));
		data.put(DB.Device.type, c.getInt(c.getColumnIndexOrThrow(DB.Device.type)));
		data.put(DB.Device.descrip, c.getString(c.getColumnIndexOrThrow(DB.Device.descrip)));
		data.put(DB.Device.reserve1, c.getString(c.getColumnIndexOrThrow(DB.Device.reserve1)));
	}
	
	public HashMap<String, Object> queryDevice(String sql, String[] selectionArgs) {
		Cursor c = query(sql, selectionArgs);
		HashMap<String, Object> data = null;
		
		// moveToNext on a fresh cursor lands on the first row, and any further rows are ignored.
		if (c.moveToNext()) {
			data = new HashMap<String, Object>();
			queryDevice(data, c);
		}
		c.close();
		
		return data;
	}
	
	public void queryDevice(ArrayList<HashMap<String, Object>> emptyList, String sql, String[] selectionArgs) {
		System.out.println("xxxxxxxxxxxxxxxxx");
		Cursor c = query(sql, selectionArgs);
		
		// The caller's list is cleared first, so it holds only this query's rows, and ends up
		// empty when the cursor has none.
		emptyList.clear();
		
		while (c.moveToNext()) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			queryDevice(data, c);
			// devices with a positive status go to the front
			int status=c.getInt(c.getColumnIndexOrThrow(DB.Device.status));
			if(status>0){
				emptyList.add(0,data);
			}else{
				emptyList.add(data);
			}
		}
		
		c.close();
	}

	public void queryDevice(ArrayList<HashMap<String, Object>> emptyList, String sql, String[] selectionArgs, String uid) {
		Cursor c = query(sql, selectionArgs);

		emptyList.clear();

		// Example: statuses 3, 0, 5 give the order 5, 3, 0, as positive rows are prepended and
		// zero or negative ones appended.
		while (c.moveToNext()) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			queryDevice(data, c);
			int status=c.getInt(c.getColumnIndexOrThrow(DB.Device.status));
			if(status>0){
				emptyList.add(0,data);
			}else{
				emptyList.add(data);
			}
		}
	System.out.println("emptyList ==== ***");
		c.close();
	}

	public String queryDevno(String sql, String[] selctionArgs) {
		Cursor cursor = db.rawQuery(sql, selctionArgs);
		String devno = null;

		while (cursor.moveToNext()) {
			// getColumnIndex returns -1 when gid is not selected, which makes getString throw;
			// otherwise the last row's gid is kept.
			devno = cursor.getString(cursor.getColumnIndex(DB.Device.gid));

		}
		cursor.close();

		return devno;
	}

	public int queryState(String sql,String[] selctionArgs){
		
		Cursor cursor=db.rawQuery(sql,selctionArgs);
		int state=0;
	while (cursor.moveToNext()) {
		cursor.getString(cursor.getColumnIndex(DB.Device.gid));
				
		 // Status starts at 0, so an empty result and a stored status of 0 look the same to the
		 // caller.
		 state=cursor.getInt(cursor.getColumnIndex(DB.Device.status));
		}
		cursor.close();
		
		return state;
		
		
	}

} // end class DBService
