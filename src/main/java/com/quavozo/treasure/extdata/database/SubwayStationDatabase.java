/*
 * Stores subway stations in the shared table layout under the name db_subwayStation, and each
 * row's parent id is the id of the line the station lies on.
 */
package com.quavozo.treasure.extdata.database;

import android.database.sqlite.SQLiteOpenHelper;

import com.quavozo.treasure.extdata.SubwayData;

import java.util.List;
import java.util.Map;

/**
 * 地铁站, keyed by line id
 * */
public class SubwayStationDatabase extends SubwayInfoDatabase {
	public static final String TABNAME = "db_subwayStation";

	public SubwayStationDatabase(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABNAME);
	}

	public void saveSubwayStationList(Map<String, List<SubwayData.SubwayInfo>> stations) {
		saveSubwayInfoList(stations);
	}
}
