package com.eltavik.emaster.util;

import com.eltavik.emaster.model.Attendance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析考勤月报（attendance / otherattendance 接口）的返回：
 * <pre>
 * {"Flag":true,"Content":{
 *   "UpWorkTime":"09:00","DownWorkTime":"18:00",
 *   "Summary":{"ShouldDays":"22","RealDays":"10","Leave":"1","Absent":"0","Late":"2","Early":"0"},
 *   "Days":[{"Day":"1","Week":"1","IsValidOn":"true","IsValidOff":"true","IsHalf":"false",
 *            "OnTime":"08:55","OffTime":"18:02","OnStatus":"2","OffStatus":"2",
 *            "OnAddress":"...","OffAddress":"...","Comment":"","IsVacation":false}, ...]}}
 * </pre>
 * 结果第 0 项为当月汇总，其后为各天（按日期升序）；每天的上、下班时刻取 UpWorkTime/DownWorkTime。
 */
public class AttendanceJson {

	String upWorkTime = "09:00";
	String downWorkTime = "18:00";

	/**
	 * @return 汇总 + 各天的列表；数据无法解析时为 null
	 */
	public List<Attendance> Atttendancejson(String json) {
		try {
			JSONObject content = new JSONObject(json).getJSONObject("Content");
			upWorkTime = content.optString("UpWorkTime", upWorkTime);
			downWorkTime = content.optString("DownWorkTime", downWorkTime);
			int[] up = toHourMin(upWorkTime);
			int[] down = toHourMin(downWorkTime);

			List<Attendance> list = new ArrayList<Attendance>();
			JSONObject sum = content.getJSONObject("Summary");
			list.add(new Attendance(sum.optString("Absent", "0"),
					sum.optString("ShouldDays", "0"),
					sum.optString("RealDays", "0"),
					sum.optString("Late", "0"),
					sum.optString("Early", "0"),
					sum.optString("Leave", "0")));

			List<Attendance> days = new ArrayList<Attendance>();
			JSONArray array = content.optJSONArray("Days");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject d = array.getJSONObject(i);
				Attendance day = new Attendance(d.getString("Day"),
						d.optString("IsValidOn", null),
						d.optString("IsValidOff", null),
						d.optString("IsHalf", null),
						d.optString("OnTime", ""),
						d.optString("OffTime", ""),
						d.optString("OnStatus", null),
						d.optString("OffStatus", null),
						d.optString("OnAddress", null),
						d.optString("OffAddress", null),
						d.optString("Week", null),
						d.optString("Comment", ""));
				day.setIsVacation(d.optBoolean("IsVacation", false));
				day.setOnWorkTimeHour(up[0]);
				day.setOnWorkTimeMin(up[1]);
				day.setOffWorkTimeHour(down[0]);
				day.setOffWorkTimeMin(down[1]);
				days.add(day);
			}
			Collections.sort(days, new Comparator<Attendance>() {
				@Override
				public int compare(Attendance a, Attendance b) {
					return Integer.parseInt(a.getDay()) - Integer.parseInt(b.getDay());
				}
			});
			list.addAll(days);
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 上班时刻 "HH:mm" */
	public String getUpWorkTime() {
		return upWorkTime;
	}

	/** 下班时刻 "HH:mm" */
	public String getDownWorkTime() {
		return downWorkTime;
	}

	/** 服务器时间 → "yyyy-MM-dd HH:mm"（网盘列表也用它） */
	public static String mytime(String time) {
		return com.eltavik.emaster.util.AppUtil.mytime(time);
	}

	private static int[] toHourMin(String time) {
		String[] hm = time.split(":");
		return new int[] { Integer.parseInt(hm[0].trim()), Integer.parseInt(hm[1].trim()) };
	}
}
