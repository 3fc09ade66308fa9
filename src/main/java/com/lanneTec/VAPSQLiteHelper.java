/*
 * Creates and versions the SQLite database that holds profiles: a profiles table of names and a
 * profile_params table with each profile's serialized settings as a blob. On first creation it
 * inserts one default profile named FixedProfileName and stores a serialized default Profile for
 * it. An upgrade drops both tables and rebuilds them through onCreate, so any version change
 * discards every stored profile.
 */
package com.lanneTec;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanneTec.settings.Profile;

import util.Array;

public class VAPSQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "vap.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
	 * wipes its data.
	 */
	private static final int DATABASE_VERSION = 28;
	/**
	 * TaskListActivity disables modify and delete whenever this name is selected.
	 */
	public static final String FixedProfileName = "Стандартная";
	
	public VAPSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createQuery;
		
		//create profiles table
		createQuery="create table profiles (_id integer primary key autoincrement, profile_name text not null);";
		db.execSQL(createQuery);
		//create profile params table
		createQuery="create table profile_params (profile_id INTEGER references tasks(_id) on delete cascade, params BLOB);";
		db.execSQL(createQuery);
		
		
		// set default profile
		String insertQuery="insert into profiles (profile_name) values ('"+FixedProfileName+"');";
		db.execSQL(insertQuery);
		// The table was just created, so the highest rowid is the default row; profile_id stays -1
		// if the cursor has no row.
		String selectQuery="select rowid from profiles order by rowid desc limit 1";
		Cursor c = db.rawQuery(selectQuery, null);
		long profile_id=-1;
		if (c != null) {
			if (c.moveToFirst()) {
				profile_id=c.getLong(0); //The 0 is the col index, we only have 1 col, so the 0th index.
			}
			c.close();
		}
		Profile defProfile=new Profile();
		defProfile.name=FixedProfileName;
		// Serialized bytes go into an SQL hex blob literal of the form x'…'.
		insertQuery="insert into profile_params (profile_id, params) values (" + profile_id + ", x\'" + Array.getHex(SerializerClass.serializeObject(defProfile)) +"\');";
		db.execSQL(insertQuery);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(VAPSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS profiles");
		db.execSQL("DROP TABLE IF EXISTS profile_params");
		onCreate(db);
	}
}
