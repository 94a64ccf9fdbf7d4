/*
 * Fetches a record by id, caches it in memory and delivers it through a reAttendance callback. One
 * instance, created when the class loads, is shared through getInterface. feach answers from map
 * when the id is cached. Otherwise it downloads on a new thread, builds an ExaninationModel by
 * reflection and posts the result or an error to the Activity's UI thread.
 */
package com.eltavik.emaster.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.HttpClientUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Exanination {

	public interface reAttendance{
		void reModel(ExaninationModel em);
		void error(String er);
	}
	/**
	 * Overwritten by each feach call; a download still running delivers to whichever callback was
	 * set last.
	 */
	reAttendance rea;
	HttpClientUtil conn;
	static Exanination exan = new Exanination();
	Map<String, ExaninationModel> map = new HashMap<String, ExaninationModel>();
	private Exanination(){
		
	}
	public static Exanination getInterface(){
		return exan;
	}
	
	public void feach(final Context c,final String id, reAttendance read){
		if(C.DBG)Log.i("feach", "毁掉执行");
		// A null callback makes the call do nothing, not even a download.
		if (read != null) {
			rea = read;
			// A cache hit calls back at once on the caller's thread.
			if (map.containsKey(id)) {
				if(C.DBG)Log.i("feach", "有数据直接返回");
				rea.reModel(map.get(id));
			}else {
				if(C.DBG)Log.i("feach", "没有数据开始联网");
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						conn = new HttpClientUtil(C.api.getattendancetitle+id);
						String content = conn.get();
						
						if (content != null) {
							try {
								final JSONObject json = new JSONObject(content);
								if (json.getBoolean("Flag")) {
									final ExaninationModel e = new ExaninationModel();
									JSONObject jsoncontent = json.getJSONObject("Content");
									// fill every declared field from the JSON key of the same name
									Field[] fidles = e.getClass().getDeclaredFields();
									for (int i  = 0; i < fidles.length; i++) {
										Field f = fidles[i];
										f.setAccessible(true);
										// getString throws when a field's key is missing from
										// Content, which leads to the JSONException branch; a
										// non-String field would raise IllegalArgumentException
										// instead.
										f.set(e, jsoncontent.getString(f.getName()));
										f.setAccessible(false);
									}
									// Cached under the Id from the response rather than the
									// requested id, so later cache hits depend on the two being
									// equal.
									map.put(e.getId(), e);
									// Delivery needs c to be an Activity; with a null context the
									// record is cached but no callback runs.
									if (c != null) {
										((Activity) c).runOnUiThread(new Runnable() {
										
											@Override
											public void run() {
												
												rea.reModel(e);
											}
										});
										if(C.DBG)Log.i("feach", "联网完成回调成功");
									}
								}else {
									if (c != null) {
										((Activity) c).runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												try {
													rea.error(json.getString("Content"));
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
									}
								}
							} catch (JSONException e) {
								if (c != null) {
									((Activity) c).runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											rea.error("数据异常");
										}
									});
									e.printStackTrace();
								}
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}else {
							if (c != null) {
								((Activity) c).runOnUiThread(new Runnable() {
								
									@Override
									public void run() {
										rea.error("获取失败了");
									}
								});
								
								
							}
						}
					}
				}).start();
			}
		}
		
	}
}
