package com.lanneTec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanneTec.settings.Profile;

import java.util.ArrayList;

/**
 * Инкапсуляция доступа к данным приложения на основе БД SQLite
 *
 */
public class SettingsModel {
	/**
	 * Представляет базу данных SQLite. Все доступы к базе (запросы/обновление/...) производятся через
	 * открытую ссылку на базу данных.
	 */
	private SQLiteDatabase database;
	/**
	 * Класс, представляющий возможность управления доступом к базе SQLite
	 */
	private VAPSQLiteHelper dbHelper;

	/**
	 * Доступ к базе данных через контекст приложения
	 * 
	 * @param context Контекст приложения
	 */
	public SettingsModel(Context context) {
		dbHelper = new VAPSQLiteHelper(context);
	}

	/**
	 * Открыть доступ к базе данных для чтения и записи
	 * 
	 * @throws SQLException
	 * @see VAPSQLiteHelper
	 */
	public void open() throws SQLException {
		// open must be called before any query; until then database is null.
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Закрыть базу данных
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Запрос имён всех профилей
	 * 
	 * @return Список имён профилей
	 */
	public ArrayList<String> getAllTasks(){
		ArrayList<String> res = new ArrayList<String>();
		// Names come back sorted ascending.
		Cursor c = database.query("profiles",new String[]{"profile_name"}, null, null, null, null, "profile_name ASC");
		c.moveToFirst();
		while(!c.isAfterLast()){
			res.add(c.getString(0));
			c.moveToNext();
		}
		c.close();
		
		return res;
	}

	/**
	 * Обновление/Создание новой задачи
	 * 
	 * @return В случае успешности выполнения метода - true, иначе false
	 */
	public boolean insertPrefTask(Profile task){
		// Profiles are matched by name, so saving under an existing name overwrites that profile.
		Cursor c = database.query("profiles", new String[]{"_id"}, "profile_name=?", new String[]{String.valueOf(task.name)}, null, null, null);
		if(c.getCount()>0){
			c.close();
			return updateProfile(task.name, task);
		}
		else{
			c.close();
			ContentValues values = new ContentValues();
			values.put("profile_name", task.name);
			// A profile takes two rows: the name in profiles, and the serialized Profile in
			// profile_params keyed by that row's _id. insert returns -1 on failure.
			long rowId = database.insert("profiles", null, values);
			if(rowId==-1) return false;
			else{
				values.clear();
				values.put("profile_id", rowId);
				values.put("params", SerializerClass.serializeObject(task));
				database.insert("profile_params", null, values);
			}
		}
			
		
		return true;
	}
		
	/**
	 * Получить профиль по его имени
	 * 
	 * @param name Имя искомого профиля
	 * @return Профиль в случае нахождения, либо null
	 */
	public Profile loadProfile(String name){
		Profile profile = null;
		Cursor c = database.query("profiles", new String[] {"_id"}, "profile_name=?", new String[]{String.valueOf(name)}, null, null, null);
		if(c.getCount()==0) {
			c.close();
			return profile;
		}
		c.moveToFirst();
		int profile_id = c.getInt(0);
		c.close();
		
		c = database.query("profile_params",new String[]{"params"}, "profile_id="+profile_id, null, null, null, null);
		if(c.getCount()!=0){
			c.moveToFirst();
			// Null if the blob cannot be deserialized.
			profile = (Profile)SerializerClass.deserializeObject(c.getBlob(0));
		}
		c.close();
		
		return profile;
	}
	
	/**
	 * Обновить данные о профиле
	 * 
	 * @param name имя модифицируемого профиля
	 * @return Значение true в случае успешного обновления, false в противном случае (если профиля не существует)
	 */
	public boolean updateProfile(String name, Profile profile){
		Cursor c = database.query("profiles", new String[] {"_id"}, "profile_name=?", new String[]{String.valueOf(name)}, null, null, null);
		if(c.getCount()==0) {
			c.close();
			return false;
		}
		c.moveToFirst();
		int profile_id = c.getInt(0);
		c.close();
		
		ContentValues values = new ContentValues();
		// The row is found by the old name and both tables are updated by _id, so a rename keeps
		// the stored params linked.
		values.put("profile_name", profile.name);
		database.update("profiles", values, "_id="+profile_id, null);
		values.clear();
		
		values.put("params", SerializerClass.serializeObject(profile));
		database.update("profile_params", values, "profile_id="+profile_id, null);
		
		return true;
	}
	
	/**
	 * Удалить профиль
	 * 
	 * @param name Имя удаляемого профиля
	 * @return Значение true в случае удачного удаления, false в противном случае /иначе говоря, удаляемого профиля не было в базе/
	 */
	public boolean deleteProfile(String name){
		int affected = database.delete("profiles", "profile_name=?", new String[]{String.valueOf(name)});
		return affected!=0;
	}
	

	/**
	 * Очистка базы данных
	 */
	public void Clear() {
		database.execSQL("delete from profiles");
	}
}
