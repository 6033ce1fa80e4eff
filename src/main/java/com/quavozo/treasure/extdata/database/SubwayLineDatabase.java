/*
 * Stores subway lines in the shared table layout under the name db_subwayLine, and each line's
 * parent id is the id of its city.
 */
package com.quavozo.treasure.extdata.database;

import android.database.sqlite.SQLiteOpenHelper;

import com.quavozo.treasure.extdata.SubwayData;

import java.util.List;
import java.util.Map;

/**
 * 地铁线路, keyed by city id
 * */
public class SubwayLineDatabase extends SubwayInfoDatabase {
	public static final String TABNAME = "db_subwayLine";

	public SubwayLineDatabase(SQLiteOpenHelper dbHelper) {
		super(dbHelper, TABNAME);
	}

	public void saveSubwayLineList(Map<String, List<SubwayData.SubwayInfo>> lines) {
		saveSubwayInfoList(lines);
	}
}
