/*
 * Turns a login response into the set of enabled CRM modules and keeps them in one eagerly built
 * instance. addDataByJson reads the Content object, decodes its CRM value into Module objects with
 * Gson, and stores only the checked ones by id in an insertion-ordered map that getMap hands out
 * directly, so callers see and can change the live map.
 */
package com.eltavik.emaster.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.eltavik.emaster.base.C;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Module_Modle {
	/**
	 * Built at class load, so getInstance never returns null, and the private constructor keeps it
	 * the only instance.
	 */
	static Module_Modle mInstance = new Module_Modle();

	private Module_Modle() {
		super();
	}

	/**
	 * Keeps modules in response order; putting an id again replaces its value but keeps its first
	 * position, and nothing here ever clears the map, so repeated calls accumulate.
	 */
	LinkedHashMap<Integer, Module> map = new LinkedHashMap<Integer, Module>();

	public static Module_Modle getInstance() {
		return mInstance;
	}

	public LinkedHashMap<Integer, Module> getMap() {
		return map;
	}

	public void addDataByJson(String json) {
		if (C.DBG) {
			Log.i("模块", "登录数据" + json);
		}
		// Null or empty input leaves the map untouched.
		if (json == null || "".equals(json)) {
			return;
		}
		JSONObject mjson;
		try {
			mjson = new JSONObject(json).getJSONObject("Content");

			// Gson fills fields whose names match the JSON keys, so Id, Name and Checked must
			// match the response exactly. The whole list is decoded before anything is stored, so
			// a malformed value adds nothing; both parse errors are logged and swallowed.
			List<Module> list = new Gson().fromJson(mjson.getString("CRM"), new TypeToken<List<Module>>() {
			}.getType());
			if (list == null) {
				return;
			}
			for (Module module : list) {

				if (module.isChecked()) {
					map.put(module.getId(), module);
				}
			}
		} catch (JSONException e) {
			if (C.DBG) {
				Log.i("模块", "添加模块数据失败");
			}

			e.printStackTrace();
		} catch (JsonParseException e) {
			if (C.DBG) {
				Log.i("模块", "添加模块数据失败");
			}

			e.printStackTrace();
		}
	}

	public class Module {
		int Id;
		String Name;
		boolean Checked;
		int textIconId;
		int textIconColor;
		int backgroundId;

		public int getId() {
			return Id;
		}

		public void setId(int id) {
			Id = id;
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public boolean isChecked() {
			return Checked;
		}

		public void setChecked(boolean checked) {
			Checked = checked;
		}

		public int getTextIconId() {
			return textIconId;
		}

		public void setTextIconId(int textIconId) {
			this.textIconId = textIconId;
		}

		public int getTextIconColor() {
			return textIconColor;
		}

		public void setTextIconColor(int textIconColor) {
			this.textIconColor = textIconColor;
		}

		public int getBackgroundId() {
			return backgroundId;
		}

		public void setBackgroundId(int backgroundId) {
			this.backgroundId = backgroundId;
		}

	}
}
