/*
 * Debug logging helpers that print only when C.DBG was true at the time the class loaded. Strings
 * and objects go to Log.i. Maps and lists are dumped between banner lines, with each element's
 * declared fields read by reflection and printed by name.
 */
package com.eltavik.emaster.base;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class LogUtil {
	static final boolean showLog = C.DBG;
	
	public static void log(String tag, String s){
		if (showLog) {
			if (s != null) {
				Log.i(tag, s);
			}
		}
	}
	public static void log(String s){
		if (showLog) {

				// The concatenation prints a null argument as "null" rather than skipping it as
				// the tagged overload does.
				Log.i("log消息",""+s);
			
		}
	}
	public static void log(Object s){
		if (showLog) {
			try {
				Log.i("log消息",s.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	public static void log(Map<? extends Object, ? extends Object> map){
		try {
			if (showLog) {
				Log.e("", "*********map输出开始*********");
				for (Object s : map.keySet()) {
					Log.e("", "************************************");
					// A null key or value throws here, and the outer catch then ends the whole
					// dump.
					Log.i(s.toString(),map.get(s).toString());

					Field[] fields =  map.get(s).getClass().getDeclaredFields();
					for (int j = 0; j < fields.length; j++) {
						Field f = fields[j];
						// setAccessible lets private fields be read; it is reset after each field.
						f.setAccessible(true);
						try {
							Log.i(f.getName(), f.get(map.get(s)).toString());
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
						f.setAccessible(false);
					}
				}
				Log.e("", "*********map输出结束*********");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void log(List<? extends Object> list){
		if (showLog) {
			Log.e("", "*********开始输出list*********");
			for (int i = 0; i < list.size(); i++) {
				Log.e("", "************************************");
				Field[] fields =  list.get(i).getClass().getDeclaredFields();
				for (int j = 0; j < fields.length; j++) {
					Field f = fields[j];
					f.setAccessible(true);
					try {
						// Concatenating with "" prints null field values instead of throwing,
						// unlike the map version.
						Log.i(f.getName(), f.get(list.get(i))+"");
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					f.setAccessible(false);
				}
			}
			Log.e("", "*********list输出结束*********");
		}
	}
}
