/*
 * Singleton map from integer keys to video/image URL pairs that can also be read back in ascending
 * key order. getSortData sorts on first use and caches the result in data. sortData copies each
 * entry into its own one-entry map, so callers get an ordered list.
 */
package com.eltavik.emaster.model;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WorkPlaceURLData extends HashMap<Integer, WorkPlaceURLDataSub> {

	public static WorkPlaceURLData getInstance() {
		if (workPlaceURLData == null) {
			workPlaceURLData = new WorkPlaceURLData();
		}
		return workPlaceURLData;
	}

	public WorkPlaceURLData() {
		super();
	}
	private static WorkPlaceURLData workPlaceURLData = null;
	/** 分离key重新将其封装进Map */
	ArrayList<HashMap<Integer, WorkPlaceURLDataSub>> data = new ArrayList<HashMap<Integer, WorkPlaceURLDataSub>>();
	
	boolean isSort=false;

	/** 重新将value按key(排序好的)重新封装到map */
	@SuppressLint("UseSparseArrays")
	public void sortData() {
		List<Integer> keyList = new ArrayList<Integer>();// key集合
		// 从HashMap中分离出key
		Iterator<Integer> iter = this.keySet().iterator();
		while (iter.hasNext()) {
			keyList.add(iter.next());
		}
		// 排序key
		Collections.sort(keyList);
		Log.e("keyList.size()", keyList.size() + "");
		// 将排序好的key重新插入map
		for (int i = 0; i < keyList.size(); i++) {
			HashMap<Integer, WorkPlaceURLDataSub> map = new HashMap<Integer, WorkPlaceURLDataSub>();
			map.put(keyList.get(i), this.get(keyList.get(i)));
			Log.e("Sort-Map", keyList.get(i) + "<->"
					+ this.get(keyList.get(i)).getImageUrl());
			data.add(map);
		}
		isSort=true;
	}

	/** 排序好的value集合 */
	public ArrayList<HashMap<Integer, WorkPlaceURLDataSub>> getSortData() {
            Log.e("isSort",isSort+"");
		// isSort stays true after the first call, so entries put later do not appear in the
		// returned list.
		if(!isSort){
			sortData();
		}
		return data;
	}

}
