/*
 * Collects the SQLite schema for the device table and the statements run against it, as string
 * constants built from shared column-name constants. Both open helpers in this package use the
 * table definition to create the table. Callers pass the select, insert, update and delete strings
 * with bind arguments in the order of their question marks.
 */
package com.talretix.lynkn.db;

public final class DB {
	public static final String	DATABASE_NAME			=	"Lynkn.db";
	
	public static final String	DATABASE_LOCAL_NAME		=	"Local.db";
	
	/**
	 * Raising this makes both open helpers' onUpgrade drop and recreate tb_device, discarding
	 * every stored row.
	 */
	public static final int		DATABASE_VERSION		=	1;
	
	public static class table {
		public static final String	tb_device		=	"tb_device";
	
	}
	
	/**
	 * Column names carry a leading underscore, and readers look columns up by these same
	 * constants, so renaming one changes the stored schema and the lookup together.
	 */
	public static class Device {
		public static final String	id				=	"_id";
		public static final String	name			=	"_name";
		public static final String	gid				=	"_gid";
		public static final String	ip				=	"_ip";
		public static final String	port			=	"_port";
		public static final String	username		=	"_username";
		public static final String	passwd			=	"_passwd";
		public static final String	channels		=	"_channels";
		public static final String	alarmSW			=	"_alarmSW";
		public static final String	alarmCount		=	"_alarmCount";
		public static final String	status			=	"_status";
		public static final String	validation		=	"_validation";
		public static final String	version			=	"_version";
		public static final String	type			=	"_type";
		public static final String	descrip			=	"_descrip";
		public static final String	reserve1		=	"_reserve1";
		
		/**
		 * Brackets quote the identifiers. SQLite gives the VARCHAR2 columns text affinity and does
		 * not enforce the stated lengths, and IF NOT EXISTS lets a repeat run pass without error.
		 */
		public static final String	table			=	"CREATE TABLE IF NOT EXISTS [" + DB.table.tb_device + "] " +
														"([" + id + "] INTEGER PRIMARY KEY AUTOINCREMENT," +
														"[" + name + "] VARCHAR2(32)," +
														"[" + gid + "] VARCHAR2(32)," +
														"[" + ip + "] VARCHAR2(64)," +
														"[" + port + "] INTEGER," +
														"[" + username + "] VARCHAR2(32)," +
														"[" + passwd + "] VARCHAR2(32)," +
														"[" + channels + "] INTEGER," +
														"[" + alarmSW + "] INTEGER," +
														"[" + alarmCount + "] INTEGER," +
														"[" + validation + "] INTEGER," +
														"[" + status + "] INTEGER," +
														"[" + version + "] VARCHAR2(8)," +
														"[" + type + "] VARCHAR2(8)," +
														"[" + descrip + "] VARCHAR2(128)," +
														"[" + reserve1 + "] VARCHAR2(32)" +
														")";
		
		
		public static final String	select0			=	"select * from " + DB.table.tb_device;
		/**
		 * The filtered selects take one bind argument for their single placeholder. All of them
		 * return every column, which the cursor readers in DBLocal and DBService require.
		 */
		public static final String	select1			=	"select * from " + DB.table.tb_device + " where " + id + "=?";
		public static final String	select3 		= "select * from " + DB.table.tb_device + " where " + gid + "=?";
		public static final String	select4 		= "select * from " + DB.table.tb_device + " where " + name + "=?";

		public static final String	select5			=	"select * from " + DB.table.tb_device + " where " + status +"=?";

		
		
		/**
		 * Sixteen placeholders in the listed order, where validation comes before status. Passing
		 * null for the id lets the INTEGER PRIMARY KEY AUTOINCREMENT column assign the next key.
		 */
		public static final String	insert0			=	"insert into " + DB.table.tb_device +
															" (" + id + "," + name + "," + gid + "," + ip + "," + port + "," + username + "," + passwd + "," + channels + "," + alarmSW + "," + alarmCount + 
																   "," + validation + "," + status + "," + version + "," + type + "," + descrip + "," + reserve1 +
															") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
		/**
		 * Fifteen set placeholders followed by the id as the sixteenth argument, e.g. {name, gid,
		 * ..., reserve1, id}.
		 */
		public static final String	update0			=	"update " + DB.table.tb_device + " set " + name + "=?," + gid + "=?," + ip + "=?," + port + "=?," +
															username + "=?," + passwd + "=?," + channels + "=?,"+
															alarmSW + "=?," + alarmCount + "=?," +
															validation + "=?," + status + "=?," + version + "=?," +
															type + "=?," + descrip + "=?," + reserve1 + "=?" + 
															" where " + id + "=?";
		
		
		/**
		 * No where clause: sets status on every row of the table.
		 */
		public static final String	update1			= "update " + DB.table.tb_device + " set " + status + "=?";
		public static final String	update2 		= "update " + DB.table.tb_device + " set " + status + "=? where " + gid + "=?";
		/**
		 * update3 to update6 match rows by reserve1, and update7 to update10 match by gid; each
		 * takes the new value first and the key second.
		 */
		public static final String	update3 		= "update " + DB.table.tb_device + " set " + name + "=? where " + reserve1 + "=?";
		public static final String	update4 		= "update " + DB.table.tb_device + " set " + username + "=? where " + reserve1 + "=?";
		public static final String	update5 		= "update " + DB.table.tb_device + " set " + passwd + "=? where " + reserve1 + "=?";
		public static final String	update6 		= "update " + DB.table.tb_device + " set " + channels + "=? where " + reserve1 + "=?";
		public static final String	update7 		= "update " + DB.table.tb_device + " set " + name + "=? where "+ gid+"=?";
		public static final String	update8 		= "update " + DB.table.tb_device + " set " + username + "=? where "+gid+"=?";
		public static final String	update9 		= "update " + DB.table.tb_device + " set " + passwd + "=? where "+gid+"=?";
		public static final String	update10 		= "update " + DB.table.tb_device + " set " + channels + "=? where "+gid+"=?";

		/**
		 * delete1 removes all rows that share a gid, since gid has no unique constraint.
		 */
		public static final String	delete0			=	"delete from " + DB.table.tb_device + " where " + id + "=?";
		public static final String	delete1			=	"delete from " + DB.table.tb_device + " where " + gid + "=?";
	}
}
