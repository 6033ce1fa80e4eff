/*
 * Base for two SQLite tables with the same columns. onDatabaseCreate builds the table under the
 * name the subclass passes, saveSubwayInfoList flattens a parent-id map into rows, and
 * delAllSubway empties the table. The table has no key or unique column, so saving the same map
 * twice stores every row twice; clearing with delAllSubway first keeps one copy.
 */
package com.quavozo.treasure.extdata.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavozo.treasure.extdata.SubwayData;

import java.util.List;
import java.util.Map;

import support.vx.app.ext.database.DatabaseData;

/**
 * 地铁信息表: rows of SubwayData.SubwayInfo under a parent id (a city id for lines, a line id for
 * stations). Lines and stations each have their own table of this shape.
 * */
abstract class SubwayInfoDatabase implements DatabaseData.Database {
	// 列描述
	public static final String RAW_PARENT_ID = "parentId";
	public static final String RAW_ID = "id";
	public static final String RAW_NAME = "name";
	public static final String RAW_POSITION = "position";

	private final SQLiteOpenHelper mDBHelper;
	private final String mTableName;

	SubwayInfoDatabase(SQLiteOpenHelper dbHelper, String tableName) {
		mDBHelper = dbHelper;
		mTableName = tableName;
	}

	@Override
	public void onDatabaseCreate(SQLiteDatabase db, int version) {
		// Only position may be null, and parentId is stored as text, so it keeps the map key
		// exactly as given.
		db.execSQL("create table " + mTableName + " (" +
				RAW_PARENT_ID + " varchar(10) not null," +
				RAW_ID + " integer not null," +
				RAW_NAME + " varchar(20) not null," +
				RAW_POSITION + " varchar(40))");
	}

	/**
	 * Upgrades leave the table unchanged.
	 */
	@Override
	public void onDatabaseUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {

	}

	/**
	 * Failures are printed and swallowed, as in OpenCityDatabase.
	 */
	public void delAllSubway() {
		try {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			db.delete(mTableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * key为父id, value为地铁信息列表; all rows are written in one transaction.
	 */
	void saveSubwayInfoList(Map<String, List<SubwayData.SubwayInfo>> map) {
		try {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// If an insert throws, endTransaction runs without setTransactionSuccessful and every
			// row of this call is rolled back. SQLiteDatabase.insert returns -1 on a constraint
			// failure instead of throwing, so such a row is skipped while the rest commit.
			db.beginTransaction();
			try {
				for (Map.Entry<String, List<SubwayData.SubwayInfo>> entry : map.entrySet()) {
					for (SubwayData.SubwayInfo info : entry.getValue()) {
						ContentValues values = new ContentValues();
						// Example: {"10": [a, b], "11": [c]} becomes three rows, a and b with
						// parentId "10" and c with parentId "11".
						values.put(RAW_PARENT_ID, entry.getKey());
						values.put(RAW_ID, info.i);
						values.put(RAW_NAME, info.n);
						values.put(RAW_POSITION, info.p);
						db.insert(mTableName, null, values);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
