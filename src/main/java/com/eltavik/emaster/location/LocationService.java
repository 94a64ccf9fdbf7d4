package com.eltavik.emaster.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.PhoneInfo;
import com.eltavik.emaster.myBroadcastReceiver.LocationReceiver;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 定位服务：每次启动取一次位置（高德定位；取不到时用系统最近一次的位置），
 * 写入 mLocation 并回调 mLocation.getLocationInterface()；
 * mLocation.isSend() 时把位置上传（POST C.api.signin）；
 * mLocation.isAlways() 时用闹钟在 mLocation.getTime() 毫秒后经 LocationReceiver 再次定位上传。
 * 高德定位 TIME_OUT 内无结果时也改用系统最近位置。取得结果后服务自行停止。
 */
public class LocationService extends Service {

	/** 连续定位的最短间隔：更短的间隔（如手工签到临时设的 1000）不用于重复定位 */
	static final int MIN_REPEAT_TIME = 60 * 1000;

	/** 高德定位在此时间内没有结果时，改用系统最近一次的位置 */
	static final int TIME_OUT = 10 * 1000;

	AMapLocationClient client;
	/** 本次定位已有结果（高德回调与超时只取先到的一个） */
	boolean done;
	final Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startLocation();
		return START_NOT_STICKY;
	}

	void startLocation() {
		done = false;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!done) {
					useLastKnown("定位超时");
				}
			}
		}, TIME_OUT);
		try {
			if (client == null) {
				client = new AMapLocationClient(getApplicationContext());
				AMapLocationClientOption option = new AMapLocationClientOption();
				option.setOnceLocation(true);
				option.setNeedAddress(true);
				client.setLocationOption(option);
				client.setLocationListener(new AMapLocationListener() {
					@Override
					public void onLocationChanged(AMapLocation loc) {
						if (done) {
							return;
						}
						if (loc != null && loc.getErrorCode() == 0) {
							onLocation(loc, loc.getAddress());
						} else {
							useLastKnown(loc == null ? "定位失败" : loc.getErrorInfo());
						}
					}
				});
			}
			client.startLocation();
		} catch (Throwable e) {
			e.printStackTrace();
			useLastKnown("定位失败");
		}
	}

	/**
	 * 高德定位不可用时，取系统记录的最近位置
	 */
	void useLastKnown(String errorMessage) {
		done = true;
		Location last = null;
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			for (String provider : new String[] { LocationManager.GPS_PROVIDER,
					LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (last == null) {
			mLocation.getInstance().setLocationOk(false);
			LocationInterface callback = mLocation.getInstance().getLocationInterface();
			if (callback != null) {
				callback.error(errorMessage);
			}
			scheduleNext();
			stopSelf();
			return;
		}
		AMapLocation loc = new AMapLocation(last);
		String address = geocode(last.getLatitude(), last.getLongitude());
		loc.setAddress(address);
		onLocation(loc, address);
	}

	String geocode(double latitude, double longitude) {
		try {
			List<Address> list = new Geocoder(this).getFromLocation(latitude, longitude, 1);
			if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null) {
				return list.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return latitude + "," + longitude;
	}

	void onLocation(AMapLocation loc, String address) {
		done = true;
		handler.removeCallbacksAndMessages(null);
		mLocation m = mLocation.getInstance();
		m.setLatitude(loc.getLatitude());
		m.setLongitude(loc.getLongitude());
		m.setAddress(address);
		m.setMamapLocation(loc);
		m.setTimestamp(System.currentTimeMillis());
		m.setLocationOk(true);
		try {
			m.saveLocationshared();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LocationInterface callback = m.getLocationInterface();
		if (callback != null) {
			callback.reLocation(address, loc.getLongitude(), loc.getLatitude(), loc);
		}
		if (m.isSend()) {
			upload(loc.getLatitude(), loc.getLongitude(), address);
		}
		scheduleNext();
		stopSelf();
	}

	/**
	 * 上传位置，参数同手工签到
	 */
	void upload(double latitude, double longitude, String address) {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Coord", latitude + "," + longitude);
		map.put("Ip", PhoneInfo.getInstance().getIp());
		map.put("Addr", address);
		map.put("Device", AppUtil.getdevives(this));
		map.put("Time", AppUtil.getDateBySec(System.currentTimeMillis()));
		new Thread(new Runnable() {
			@Override
			public void run() {
				new HttpClientUtil(C.api.signin).post(map);
			}
		}).start();
	}

	/**
	 * 连续定位时，定好下一次定位的闹钟
	 */
	void scheduleNext() {
		mLocation m = mLocation.getInstance();
		if (!m.isAlways()) {
			return;
		}
		int time = Math.max(m.getTime(), MIN_REPEAT_TIME);
		Intent intent = new Intent(this, LocationReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pi);
	}

	@Override
	public void onDestroy() {
		if (client != null) {
			client.stopLocation();
			client.onDestroy();
			client = null;
		}
		super.onDestroy();
	}
}
