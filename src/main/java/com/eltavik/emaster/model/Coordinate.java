/*
 * Loads a member's map center and movement track on a background thread and reports both through
 * MyCoordinateInterface.reData on the given Handler's thread. getDatas first requests the center,
 * which Latitudejson parses into position. It then requests the track for one date, which MyJson
 * parses into list. The callback receives a success flag together with the shared position and
 * list.
 */
package com.eltavik.emaster.model;

import android.os.Handler;
import android.util.Log;

import com.eltavik.emaster.MyInterface.MyCoordinateInterface;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coordinate {

	/**
	 * Latitudejson fills this from the first request and it is passed to every callback; the same
	 * instance is reused across getDatas calls.
	 */
	MyPosition position = new MyPosition();
	/**
	 * MyJson adds track points here; each getDatas call appends to this list and nothing in this
	 * class clears it.
	 */
	List<MyPosition> list = new ArrayList<MyPosition>();
	HttpClientUtil conn;

	MyCoordinateInterface callBack;

	public List<MyPosition> getList() {
		return list;
	}

	public void setList(List<MyPosition> list) {
		this.list = list;
	}

	public void getDatas(final String userid, final String date,
			final Handler handler, MyCoordinateInterface callBack) {
		this.callBack = callBack;

		// Both requests run one after another on this single thread, so the center is parsed into
		// position before any track callback is posted.
		new Thread(new Runnable() {

			@Override
			public void run() {
				System.out.println(C.api.getzhongxin + userid);
				conn = new HttpClientUtil(C.api.getzhongxin + userid);
				JsonUtil.checkJson(conn.get(), new JsonUtil.checkedJsonInterface() {

					@Override
					public void checkedJson(int what, String json) {
						switch (what) {
						// Only code 2003 updates position; any other code leaves the values from
						// earlier.
						case 2003:
							Latitudejson(json);
							break;
						}
					}
				});
				conn = new HttpClientUtil(C.api.getTrack + "member=" + userid
						+ "&date=" + date);
				JsonUtil.checkJson(conn.get(), new JsonUtil.checkedJsonInterface() {

					@Override
					public void checkedJson(int what, String json) {
						switch (what) {
						// Codes 2001 and 2002 report false with whatever position and list already
						// hold; codes not listed here produce no callback at all.
						case 2001:
							handler.post(new Runnable() {

								@Override
								public void run() {
									Coordinate.this.callBack.reData(false,
											position, getList());
								}
							});
							break;
						case 2002:
							handler.post(new Runnable() {

								@Override
								public void run() {
									Coordinate.this.callBack.reData(false,
											position, getList());
								}
							});
							break;
						case 2003:
							// Parsing happens on the worker thread before the post, so the list is
							// complete by the time reData runs on the handler's thread.
							MyJson(json);
							handler.post(new Runnable() {

								@Override
								public void run() {
									Coordinate.this.callBack.reData(true,
											position, getList());
								}
							});
							break;
						}

					}
				});
			}
		}).start();

	}

	void MyJson(String json) {
		try {
			JSONObject jsonobj = new JSONObject(json);
			Log.i("123", json.toString());
			JSONArray ja = jsonobj.getJSONArray("Content");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject j = ja.getJSONObject(i);
				// org.json's getString throws JSONException when Location is missing; the outer
				// catch handles it, which stops the loop for all remaining entries.
				String temp = j.getString("Location");
				if (temp != null) {
					// skip entries without a usable location
					try {
						// Example: "116.3,0.0" is skipped; a value with no comma makes index 1
						// throw, and the catch turns that into a skip.
						if (temp.equals("null")
								|| temp.split(",")[0].equals("0.0")
								|| temp.split(",")[1].equals("0.0")) {
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					MyPosition p = new MyPosition(j.getString("Address"),
					        j.getString("Time"), j.getString("Location"), j
					                .getString("Ip"), j.getString("Type"));
					list.add(p);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads only the first Content entry and splits its Address as "longitude,latitude", so
	 * "116.3,39.9" gives longitude 116.3 and latitude 39.9.
	 */
	void Latitudejson(String json) {
		try {
			JSONObject jsonobj = new JSONObject(json);
			JSONArray ja = jsonobj.getJSONArray("Content");
			JSONObject j = ja.getJSONObject(0);
			String temp = j.getString("Address");
			if (temp != null && !"null".equals(temp)) {
				double longitude = Double.parseDouble(temp.split(",")[0]);
				double latitude = Double.parseDouble(temp.split(",")[1]);
				position.setLongitude(longitude);
				position.setLatitude(latitude);
			} else {
				// When the text is missing or cannot be parsed, position is reset from its own
				// getl() and getw() values.
				position.setLongitude(position.getl());
				position.setLatitude(position.getw());
			}
		} catch (JSONException e) {
			position.setLongitude(position.getl());
			position.setLatitude(position.getw());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			position.setLongitude(position.getl());
			position.setLatitude(position.getw());
		}
	}
}
