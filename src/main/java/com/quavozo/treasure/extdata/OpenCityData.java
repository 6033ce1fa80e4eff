/*
 * Keeps the opened-city list and a name-to-city index for lookups. The list is loaded with Gson
 * from a bundled JSON asset in onCreate. The asset's "v" is stored as a version that persists
 * through the settings callbacks. setOpenCities indexes hot cities first and then the grouped
 * cities, so a name found in both resolves to the grouped entry.
 */
package com.quavozo.treasure.extdata;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.ext.ExternalSupportData;
import support.vx.lang.Available;
import support.vx.util.AssetsUtil;

/**
 * 已开通地区
 * */
public class OpenCityData extends ExternalSupportData implements Available {

	private static final String ASSETS_PATH = "config/openCity.json";

	public static class OpenCities {
		public int v;
		public List<City> hotCity;
		public List<OpenCity> openCity;
	}

	public static class OpenCity {
		public String sz;
		public String position;
		public List<City> city;
	}

	public static class City {
		public String id;
		public String name;
		public String py;
		public String sz;
		public String p;
	}

	private OpenCities mOpenCities;
	private static final String OPEN_CITY_VERSION = "open_city_version";
	private int mOpenCityVersion;

	@Override
	public void onCreate() {
		try {
			String openCityJson = AssetsUtil.readAllAsString(ASSETS_PATH, this, null);
			Type type = new TypeToken<OpenCities>() {
			}.getType();
			// If the read or parse fails, the error is only printed, and neither the version nor
			// the index is set.
			mOpenCities = new Gson().fromJson(openCityJson, type);
			setOpenCityVersion(mOpenCities.v);
			setOpenCities(mOpenCities);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestoreSettings(SharedPreferences settings) {
		super.onRestoreSettings(settings);
		mOpenCityVersion = settings.getInt(OPEN_CITY_VERSION, 0);
	}

	@Override
	public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
		super.onSaveSettings(settingsEditor);
		settingsEditor.putInt(OPEN_CITY_VERSION, mOpenCityVersion);
	}

	public void setOpenCityVersion(int version) {
		mOpenCityVersion = version;
		notifySettingsChanged();
	}

	public int getOpenCityVersion() {
		return mOpenCityVersion;
	}

	/**
	 * Adds to mCityMap without clearing it, so names from an earlier call stay in the index.
	 */
	public void setOpenCities(OpenCities openCities) {
		mOpenCities = openCities;
		// 存储到mCityMap
		List<OpenCityData.City> hotCity = mOpenCities.hotCity;
		if (hotCity != null) {
			for (City city : hotCity) {
				mCityMap.put(city.name, city);
			}
		}
		List<OpenCityData.OpenCity> openCityList = mOpenCities.openCity;
		if (openCityList != null) {
			for (OpenCity openCity : openCityList) {
				List<OpenCityData.City> cityList = openCity.city;
				if (cityList != null) {
					for (City city : cityList) {
						// Each grouped city takes its group's sz, overwriting any sz it had in the
						// JSON.
						city.sz = openCity.sz;
						mCityMap.put(city.name, city);
					}
				}
			}
		}
	}

	/**
	 * Although declared after the methods, this initializer runs during construction, so the map
	 * already exists when onCreate calls setOpenCities.
	 */
	private Map<String, City> mCityMap = new HashMap<String, City>();

	@Override
	public boolean isAvailable() {
		return true;
	}

	public OpenCityData.City getCity(String cityName) {
		// Returns null both for a null name and for a name that is not indexed.
		return cityName == null ? null : mCityMap.get(cityName);
	}

	public OpenCities getOpenCities() {
		return mOpenCities;
	}

	/**
	 * Only hotCity is searched. Returns null if the id is not there, or if there is no hotCity list.
	 */
	public String getPositionByCityId(String cityId){
		if (mOpenCities == null || mOpenCities.hotCity == null) {
			return null;
		}
		for (City city : mOpenCities.hotCity) {
			if(city.id.equals(cityId)){
				return city.p;
			}
		}
		return null;
	}
}
