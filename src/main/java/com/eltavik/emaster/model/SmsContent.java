package com.eltavik.emaster.model;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取短信库（如 content://sms/），最新的一条在最前面。
 * 每次调用 getSmsInfo() 都重新查询，所以清空返回的列表后再取会得到最新内容。
 */
public class SmsContent {
	Activity activity;
	Uri uri;

	public SmsContent(Activity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}

	public List<SmsInfo> getSmsInfo() {
		List<SmsInfo> infos = new ArrayList<SmsInfo>();
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri, new String[] { "body" }, null, null, "date desc");
			if (cursor != null) {
				int body = cursor.getColumnIndex("body");
				while (cursor.moveToNext()) {
					infos.add(new SmsInfo(cursor.getString(body)));
				}
			}
		} catch (Exception e) {
			// 没有读短信的权限或没有短信库：返回空列表
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return infos;
	}
}
