/*
 * Provides subway line and station lists from a bundled JSON asset parsed with Gson, and refreshes
 * a database copy from a server API. getCityLines looks up map l by city id, and getStations looks
 * up map s by line id. updateSubwayData sends the stored version to SubwayApi. A successful,
 * non-empty reply is written to the line and station tables on a background thread, and its
 * version is recorded. Only onCreate writes mSubway, so lookups read the asset data and not the
 * database.
 */
package com.quavozo.treasure.extdata;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.SubwayApi;
import com.quavozo.treasure.extdata.database.SubwayLineDatabase;
import com.quavozo.treasure.extdata.database.SubwayStationDatabase;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import support.vx.app.ext.ExternalSupportData;
import support.vx.lang.Available;
import support.vx.thread.ThreadPoolFactory;
import support.vx.util.AssetsUtil;
import support.vx.util.EmptyUtil;

public class SubwayData extends ExternalSupportData implements Available {
	private static final String ASSETS_PATH = "config/subway.json";
	private static final String FILE_NAME = "subway.json";
	private static final String SUBWAY_VERSION = "subway_version";
	private Subway mSubway;
	private int mSubwayVersion;
	/**
	 * l: key为城市id, s: key为线路id, value为地铁信息列表
	 * */
	public class Subway{
		public int v;
		public Map<String, List<SubwayInfo>> l;
		public Map<String, List<SubwayInfo>> s;
		
		@Override
		public String toString() {
			return "Subway [l=" + l + ", s=" + s + "]";
		}
	}
	/**
	 * 地铁站信息
	 */
	public static class SubwayInfo {
		public int i;//id
		public String n;//name
		public String p;//位置
		
		@Override
		public String toString() {
			return "SubwayInfo [i=" + i + ", n=" + n + ", p=]";
		}
	}

	@Override
	public void onCreate() {
		try {
			String json = AssetsUtil.readAllAsString(ASSETS_PATH, this, null);
			Gson gson = new Gson();
			Type type = new TypeToken<Subway>() {
			}.getType();
			mSubway = gson.fromJson(json, type);
			// setSubwayVersion also calls notifySettingsChanged, so the asset's version goes
			// through the settings save path.
			setSubwayVersion(mSubway.v);
			System.out.println("SubwayData:"+mSubway);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure mSubway is still non-null, but both of its maps are null.
			mSubway = new Subway();
		}
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
	/**
	 * 获得当前城市地铁中线路信息
	 * */
	public List<SubwayInfo> getCityLines(String cityId) {
		// An empty id returns null without touching the maps; an unknown id also returns null,
		// from map.get.
		if (EmptyUtil.isEmpty(cityId)) {
			return null;
		}
		return getData(cityId, mSubway.l);
	}
	/**
	 * 获取地铁站信息
	 * */
	public List<SubwayInfo> getStations(String lineId) {
		if (EmptyUtil.isEmpty(lineId)) {
			return null;
		}
		return getData(lineId, mSubway.s);
	}

	/**
	 * 更新地铁数据
	 */
	public void updateSubwayData(MainData data) {
		// run() is called on the caller's thread and only starts the request; the reply arrives
		// later in onShowEnd.
		RequestSubwayInfoTask task = new RequestSubwayInfoTask(mSubwayVersion, data);
		task.run();
	}

	/**
	 * 获取地铁信息
	 * */
	private List<SubwayInfo> getData(String key, Map<String, List<SubwayInfo>> map) {
		return map.get(key);
	}

	@Override
	public void onRestoreSettings(SharedPreferences settings) {
		super.onRestoreSettings(settings);
		mSubwayVersion = settings.getInt(SUBWAY_VERSION, 0);
	}

	@Override
	public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
		super.onSaveSettings(settingsEditor);
		settingsEditor.putInt(SUBWAY_VERSION, mSubwayVersion);
	}

	public void setSubwayVersion(int version) {
		mSubwayVersion = version;
		notifySettingsChanged();
	}

	private void updateSubway(MainData data, Subway subway) {
		// The version is saved after the tables are rewritten. Only the database changes here;
		// mSubway keeps the asset data.
		SubwayLineDatabase subwayLineDatabase = data.getAppDatabaseData().getSubwayLineDatabase();
		SubwayStationDatabase subwayStationDatabase = data.getAppDatabaseData().getSubwayStationDatabase();
		// 删除缓存的地铁线路信息
		subwayLineDatabase.delAllSubway();
		subwayLineDatabase.saveSubwayLineList(subway.l);
		// 删除缓存的地铁站信息
		subwayStationDatabase.delAllSubway();
		subwayStationDatabase.saveSubwayStationList(subway.s);
		setSubwayVersion(subway.v);
	}

	/**
	 * Nested as static, so it reaches SubwayData through mMainData and not through an outer
	 * instance.
	 */
	private static class RequestSubwayInfoTask extends ApiRequestSocketUiCallback.UiCallback<Subway> implements Runnable, Available {
		private final Object mLock = new Object();
		private final Object mGlobalLock = mLock;
		private MainData mMainData;
		private int mSubwayVersion;//当前版本
		@Override
		public void run() {
			SubwayApi api = new SubwayApi(this);
			api.setVersion(mSubwayVersion);
			api.setFileName(FILE_NAME);
			api.execute(this);
		}

		public RequestSubwayInfoTask(int subVersion, MainData mainData) {
			mSubwayVersion = subVersion;
			mMainData = mainData;
			setFlagShow(FLAG_SHOW_END);
		}

		@Override
		public boolean isAvailable() {
			// mGlobalLock is the same final object as mLock, so this always returns true.
			return mGlobalLock == mLock;
		}

		@Override
		protected void onShowEnd(final ApiResponse<Subway> result, Exception exception, SocketApiResponse.SARespFrom from) {
			if (exception == null && result != null) {
				if (result.getStatusCode() == -3050) {
					// 取消执行
					return;
				}
				// An update needs status 0 and a non-null entity holding a non-null result.
				if (result.getStatusCode() == 0 && result.getEntity() != null
						&& result.getEntity().result != null) {
					final Subway subway = result.getEntity().result;
					// An empty reply, or one with an empty line or station map, leaves the cached
					// tables and version unchanged.
					if (EmptyUtil.isEmpty(subway) || EmptyUtil.isEmpty(subway.l) || EmptyUtil.isEmpty(subway.s)) {
						// 没有地铁信息
						return;
					}
					// 更新地铁信息
					ThreadPoolFactory.postBackgroundRunnable(new Runnable() {
						@Override
						public void run() {
							mMainData.getSubwayData().updateSubway(mMainData, subway);
						}
					});
				}
			}
		}
	}
}
