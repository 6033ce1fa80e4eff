/*
 * Loads a province, city and area hierarchy from a bundled JSON asset once in onCreate, then
 * answers lookups against it. The root key "p" holds an array of provinces, "c" maps a province id
 * to its cities, and "a" maps a city id to its areas; each item carries "i" as id and "n" as name.
 * Lookups return the stored lists themselves, or a new empty list when nothing matches, so a
 * caller that changes a returned list changes the loaded data.
 */
package com.quavozo.treasure.extdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.vx.app.ext.ExternalSupportData;
import support.vx.lang.Available;
import support.vx.util.AssetsUtil;

public class AreaData extends ExternalSupportData implements Available {

	private static final String TAG = "AreaData";

	private static final String ASSETS_PATH = "config/area.json";

	private Area mArea;

	@Override
	public void onCreate() {
		// A read or parse failure is only printed. If the read fails, mArea stays null; if parsing
		// fails partway, mArea is left partly filled. Every lookup checks for null before using
		// it.
		try {
			String json = AssetsUtil.readAllAsString(ASSETS_PATH, this, null);
			mArea = new Area();
			mArea.provinces = new ArrayList<Entry>();
			mArea.citys = new HashMap<String, List<Entry>>();
			mArea.areas = new HashMap<String, List<Entry>>();
			JSONObject root = new JSONObject(json);
			Iterator<String> it = root.keys();
			while (it.hasNext()) {
				String key = it.next();
				// Only "p" is a flat array; every other key is read as an object whose keys are
				// parent ids.
				if ("p".equals(key)) {
					JSONArray array = root.getJSONArray(key);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonobject = array.getJSONObject(i);
						Entry entry = new Entry();
						entry.id = jsonobject.getString("i");
						entry.name = jsonobject.getString("n");
						mArea.provinces.add(entry);
					}
				} else {
					JSONObject childLists = root.getJSONObject(key);
					Iterator<String> parentIds = childLists.keys();
					while (parentIds.hasNext()) {
						String parentId = parentIds.next();
						JSONArray array = childLists.getJSONArray(parentId);
						List<Entry> childs = new ArrayList<Entry>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonobject = array.getJSONObject(i);
							Entry entry = new Entry();
							entry.id = jsonobject.getString("i");
							entry.name = jsonobject.getString("n");
							childs.add(entry);
						}
						// Lists under keys other than "a" and "c" are parsed and then discarded.
						if ("a".equals(key)) {
							mArea.areas.put(parentId, childs);
						} else if ("c".equals(key)) {
							mArea.citys.put(parentId, childs);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class Area {
		public List<Entry> provinces;
		public Map<String, List<Entry>> citys;
		public Map<String, List<Entry>> areas;
	}

	public static class Entry {
		public String id;
		public String name;

		@Override
		public String toString() {
			return "City [id=" + id + ", name=" + name + "]";
		}
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	/**
	 * Returns the cities of a province id; an unknown id gives a new empty list.
	 */
	public List<Entry> getCitiesById(String pid) {
		List<Entry> list = new ArrayList<Entry>();
		if (mArea != null && mArea.citys != null) {
			if (mArea.citys.containsKey(pid)) {
				List<Entry> cities = mArea.citys.get(pid);
				if (cities != null) {
					list = cities;
				}
			}
		}
		return list;
	}

	/**
	 * Takes the first province whose name equals pName and has a city list. pName must not be
	 * null, because equals is called on it.
	 */
	public List<Entry> getCitiesByName(String pName) {
		List<Entry> list = new ArrayList<Entry>();
		if (mArea != null && mArea.citys != null && mArea.provinces != null) {
			for (Entry en : mArea.provinces) {
				if (pName.equals(en.name)) {
					List<Entry> cities = mArea.citys.get(en.id);
					if (cities != null) {
						list = cities;
						break;
					}
				}
			}
		}
		return list;
	}

	/**
	 * Scans the cities of every province. A city whose name matches but has no area list is
	 * skipped, so a later city with the same name can still match. HashMap iteration order decides
	 * which duplicate wins.
	 */
	public List<Entry> getAreasByName(String cName) {
		List<Entry> list = new ArrayList<Entry>();
		if (mArea != null && mArea.citys != null && mArea.areas != null) {
			for (String key : mArea.citys.keySet()) {
				List<Entry> sublist = mArea.citys.get(key);
				for (Entry en : sublist) {
					if (cName.equals(en.name) && mArea.areas.containsKey(en.id)) {
						list = mArea.areas.get(en.id);
						return list;
					}
				}
			}
		}
		return list;
	}

	/**
	 * Like the name lookup, but the id must also appear in some province's city list, not only as
	 * a key of areas.
	 */
	public List<Entry> getAreasByID(String cID) {
		List<Entry> list = new ArrayList<Entry>();
		if (mArea != null && mArea.citys != null && mArea.areas != null) {
			for (String key : mArea.citys.keySet()) {
				List<Entry> sublist = mArea.citys.get(key);
				for (Entry en : sublist) {
					if (cID.equals(en.id) && mArea.areas.containsKey(en.id)) {
						list = mArea.areas.get(en.id);
						return list;
					}
				}
			}
		}
		return list;
	}

	/**
	 * Returns the key of the city list that holds the id, which is the province id, or an empty
	 * string when the id is not found.
	 */
	public String getProviceByID(String cID) {
		String pid = "";
		if (mArea != null && mArea.citys != null) {
			for (String key : mArea.citys.keySet()) {
				List<Entry> sublist = mArea.citys.get(key);
				for (Entry en : sublist) {
					if (cID.equals(en.id)) {
						pid = key;
						return pid;
					}
				}
			}
		}
		return pid;
	}

	public List<Entry> getProvinces() {
		List<Entry> list = new ArrayList<Entry>();
		if (mArea != null && mArea.provinces != null) {
			list = mArea.provinces;
		}
		return list;
	}
	/**
	 * Returns 0 when nothing matches, so a miss looks the same as a match at the first item. For
	 * example, "B" in [A,B,C] gives 1, and "Z" gives 0.
	 */
	public int getIndexByName(String name,List<Entry> list){
		int index = 0;
		for (int i=0;i<list.size();i++) {
			if(name.equals(list.get(i).name)){
				index = i;
				break;
			}
		}
		return index;
	}
	/**
	 * Same rule as getIndexByName, but compares ids.
	 */
	public int getIndexByID(String id,List<Entry> list){
		int index = 0;
		for (int i=0;i<list.size();i++) {
			if(id.equals(list.get(i).id)){
				index = i;
				break;
			}
		}
		return index;
	}
}
