/*
 * Registers three table handlers with the DatabaseData base: subway lines, subway stations and
 * open cities. The getters below return null until the base class has called
 * onAppendDatabaseInstance.
 */
package com.quavozo.treasure.extdata;

import com.quavozo.treasure.extdata.database.SubwayLineDatabase;
import com.quavozo.treasure.extdata.database.SubwayStationDatabase;

import java.util.List;

import support.vx.app.ext.database.DatabaseData;

public class AppDatabaseData extends DatabaseData {

	private SubwayLineDatabase mSubwayLineDatabase;
	private SubwayStationDatabase mSubwayStationDatabase;
	private OpenCityDatabase mOpenCityDatabase;

	public AppDatabaseData(String dbName, int dbVersion) {
		super(dbName, dbVersion);
	}

	/**
	 * Each handler is built on the helper from getSQLiteOpenHelper() and then added to the list
	 * that the base class passed in.
	 */
	@Override
	protected void onAppendDatabaseInstance(List<Database> databases) {
		// 这里可以加入数据库实例
		mSubwayLineDatabase = new SubwayLineDatabase(getSQLiteOpenHelper());
		mSubwayStationDatabase = new SubwayStationDatabase(getSQLiteOpenHelper());
		mOpenCityDatabase = new OpenCityDatabase(getSQLiteOpenHelper());
		databases.add(mSubwayLineDatabase);
		databases.add(mSubwayStationDatabase);
		databases.add(mOpenCityDatabase);
	}

	/**
	 * These return null if called before onAppendDatabaseInstance has filled the fields.
	 */
	public SubwayLineDatabase getSubwayLineDatabase() {
		return mSubwayLineDatabase;
	}
	public SubwayStationDatabase getSubwayStationDatabase() {
		return mSubwayStationDatabase;
	}
	public OpenCityDatabase getOpenCityDatabse() {
		return mOpenCityDatabase;
	}
}
