package com.eltavik.emaster.util;

import com.eltavik.emaster.base.C;

import org.json.JSONObject;

/**
 * 检查服务器回复 {"Flag":bool,"Content":...}，在调用者线程上同步回调：
 * 空回复 → C.JSON_HTTP_ERROR；Flag 为 false 或无法解析 → C.JSON_ERROR（result 为服务器消息）；
 * Flag 为 true → C.JSON_OK（result 为原始 JSON）
 */
public class JsonUtil {

	public interface checkedJsonInterface {
		void checkedJson(int code, String result);
	}

	public static void checkJson(String json, checkedJsonInterface cb) {
		if (json == null || C.HTTP_ERROR.equals(json)) {
			cb.checkedJson(C.JSON_HTTP_ERROR, json);
			return;
		}
		boolean flag;
		String content;
		try {
			JSONObject obj = new JSONObject(json);
			flag = obj.getBoolean("Flag");
			content = obj.optString("Content", json);
		} catch (Exception e) {
			cb.checkedJson(C.JSON_ERROR, json);
			return;
		}
		if (flag) {
			cb.checkedJson(C.JSON_OK, json);
		} else {
			cb.checkedJson(C.JSON_ERROR, content);
		}
	}
}
