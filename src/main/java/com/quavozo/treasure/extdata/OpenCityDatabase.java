/*
 * Stores open-city records in one SQLite table through a SQLiteOpenHelper supplied by the caller,
 * as one of the DatabaseData databases. The table is created in onDatabaseCreate. Rows are written
 * one at a time from OpenCityData.City fields and read back into new City objects. Read and write
 * failures are caught and printed, so callers get no error; a failed read returns whatever rows
 * were collected before the failure.
 */
package com.quavozo.treasure.extdata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.ext.database.DatabaseData;

/**
 * 开通城市
 * */
public class OpenCityDatabase implements DatabaseData.Database {
	// 列描述
	public interface TabCityInfo {
		public static final String TABNAME = "db_openCity";
		public static final String RAW_ID = "id";
		public static final String RAW_NAME = "name";
		public static final String RAW_PY = "py";
		public static final String RAW_SZ = "sz";
		public static final String RAW_POSITION = "position";
	}

	/**
	 * The table has no key or unique constraint, so saving a city twice stores two rows. Id and
	 * name are declared not null.
	 */
	private static final String SQL_CREATE_TABLE =
			"create table " +
					TabCityInfo.TABNAME +
					" (" +
					TabCityInfo.RAW_ID + " varchar(10) not null," +
					TabCityInfo.RAW_NAME + " varchar(20) not null," +
					TabCityInfo.RAW_PY + " varchar(10)," +
					TabCityInfo.RAW_SZ + " varchar(10)," +
					TabCityInfo.RAW_POSITION + " varchar(10))";
	private final SQLiteOpenHelper mDBHelper;

	public OpenCityDatabase(SQLiteOpenHelper dbHelper) {
		mDBHelper = dbHelper;
	}

	@Override
	public void onDatabaseCreate(SQLiteDatabase db, int version) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void onDatabaseUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {

	}
	public void delAllOpenCities(){
		try {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			db.delete(TabCityInfo.TABNAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each city is inserted separately with no transaction, so a failure partway leaves the
	 * earlier rows saved.
	 */
	public void saveOpenCities(List<OpenCityData.City> cities){
		for(OpenCityData.City city : cities){
			saveOpenCity(city);
		}
	}
	public List<OpenCityData.City> getOpenCities(){
		List<OpenCityData.City> cities = new ArrayList<>();
		Cursor cursor = null;
		try {
			// A writable handle is also used for this read-only query. Rows come back without an
			// ORDER BY, so their order is not defined here.
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			cursor = db.query(TabCityInfo.TABNAME, null, null, null, null, null, null);
			while(cursor.moveToNext()) {
				OpenCityData.City city = new OpenCityData.City();
				city.id = cursor.getString(cursor.getColumnIndex(TabCityInfo.RAW_ID));
				city.name = cursor.getString(cursor.getColumnIndex(TabCityInfo.RAW_NAME));
				city.py = cursor.getString(cursor.getColumnIndex(TabCityInfo.RAW_PY));
				city.sz = cursor.getString(cursor.getColumnIndex(TabCityInfo.RAW_SZ));
				city.p = cursor.getString(cursor.getColumnIndex(TabCityInfo.RAW_POSITION));
				cities.add(city);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed even when reading fails partway.
			if (cursor != null) {
				cursor.close();
			}
		}
		return cities;
	}
	public void saveOpenCity(OpenCityData.City city) {
		try {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			db.insert(TabCityInfo.TABNAME, null, toContentValues(city));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only these five fields are stored; City.p goes into the position column and comes back from
	 * it in getOpenCities.
	 */
	private ContentValues toContentValues(OpenCityData.City city){
		ContentValues values = new ContentValues();
		values.put(TabCityInfo.RAW_ID, city.id);
		values.put(TabCityInfo.RAW_NAME, city.name);
		values.put(TabCityInfo.RAW_PY, city.py);
		values.put(TabCityInfo.RAW_SZ, city.sz);
		values.put(TabCityInfo.RAW_POSITION, city.p);
		return values;
	}

}
