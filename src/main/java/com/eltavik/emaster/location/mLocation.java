/*
 * Keeps one shared store of the last known latitude, longitude, address, AMapLocation fix and fix
 * time, saved in the "Location" SharedPreferences, and starts or stops LocationService to get new
 * fixes. init must run first: it sets the Context and loads the saved values, and startService,
 * stopService and saveLocationshared depend on it. getLocation reuses the cached position through
 * LocationInterface.reLocation when the last fix is under two minutes old and an address exists.
 * Otherwise it clears the isLocationOk and isTimeOut flags, schedules a timeout check and starts
 * the service. The isAlways flag stops stopService from stopping the service and restricts
 * setRunInBack.
 */
package com.eltavik.emaster.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.eltavik.emaster.util.HttpClientUtil;

public class mLocation {

	/**
	 * Created eagerly when the class loads, so mApp and shared stay null until init is called.
	 */
	private static mLocation mLocation = new mLocation();

	private Context mApp;
	HttpClientUtil conn;
	private LocationInterface mInterface;
	private Intent intent;
	private double latitude;
	private double longitude;
	private String address;
	long clickTime;
	SharedPreferences shared;

	/**
	 * Reuse window in milliseconds (120000 ms = 2 minutes), compared against the time since
	 * timestamp in getLocation.
	 */
	int reIntervalTime = 120000;
	
	/**
	 * When true, stopService returns at once and setRunInBack ignores false.
	 */
	private boolean isAlways = false;

	/**
	 * 是否需要发送坐标给服务器
	 */
	private boolean isSend = false;

	/**
	 * 定时查询位置间隔
	 */
	private int intervalTime = 10 * 60 * 1000;

	/**
	 * Delay in milliseconds (30 s) before the timeout check posted by getLocation runs.
	 */
	private int timeOut = 30 * 1000;

	AMapLocation mamapLocation;


	/**
	 * The no-argument Handler binds to the Looper of the thread that loads this class, so the
	 * delayed timeout runnable runs on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			}
		}
	};

	public boolean isLocationOk = false;
	public boolean isTimeOut = false;
	public boolean isRunInBack = false;
	/**
	 * Time of the last stored fix in milliseconds; 0 means none, so the age check in getLocation
	 * fails.
	 */
	long timestamp = 0;

	private mLocation() {

	}

	/**
	 * Loads the saved position right away, so getLocation can reuse it after a restart.
	 */
	public void init(Context mApp) {
		this.mApp = mApp;
		shared = mApp.getSharedPreferences("Location", Context.MODE_PRIVATE);
		getLocationShared();
	}

	public static mLocation getInstance() {
		return mLocation;
	}


	/**
	 * 开启查询位置服务。使用场景：1. 开启定时查询位置。2.需要时,查询一个位置
	 */
	public void startService() {
		if (mApp == null) {
			System.out.println("请在Application中调用init方法初始化定位模块");
		} else {
			// Built once and reused, so stopService stops the same service that was started; until
			// then stopService only prints a message.
			if (intent == null) {
				intent = new Intent();
				intent.setClass(mApp, LocationService.class);
			}
			mApp.startService(intent);
		}
	}

	/**
	 * 停止不必要的位置查询
	 */
	public void stopService() {
		if(isAlways){
			return;
		}
		if (mApp == null) {
			System.out.println("请在Application中调用init方法初始化定位模块");
		} else if (intent == null) {
			System.out.println("定位服务未开启");
		} else {
			mApp.stopService(intent);
		}
	}

	/**
	 * 设置接口
	 */
	public void getLocation(LocationInterface mInterface) {
		System.out.println("获取位置");
		// The interface is stored before the null check, so passing null clears the previous
		// callback.
		this.mInterface = mInterface;
		if (mInterface == null) {
			return;
		}
		System.out.println(System.currentTimeMillis() - timestamp);
		// Example: a fix 60000 ms old with an address is returned at once; one 180000 ms old, or
		// one with no address, starts a new request.
		if (System.currentTimeMillis() - timestamp < reIntervalTime
				&& getAddress() != null) {
			System.out.println("定位间隔短，采用上次位置");
			getLocationInterface().reLocation(address, longitude, latitude,
					getMamapLocation());
		} else {
			// Cleared before each new request so the delayed check judges only this request.
			isLocationOk = false;
			isTimeOut = false;
			// After timeOut, if isLocationOk has not been set to true, marks the request as timed
			// out.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (!isLocationOk) {
						isTimeOut = true;
						System.out.println("定位失败，采用上次位置");
						if (System.currentTimeMillis() - timestamp < reIntervalTime
								&& getAddress() != null) {
						}
					}
				}
			}, timeOut);
			startService();
		}

	}
	/**
	 * 设置接口
	 */
	public void getLocationNow(LocationInterface mInterface) {
		// Unlike getLocation, this skips the cache and the timeout check and always starts the
		// service for a non-null interface.
		this.mInterface = mInterface;
		if (mInterface == null) {
			return;
		}
		startService();
	}

	/**
	 * 获取经度
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * 设置经度
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * 获取纬度
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * 设置纬度
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * 设置上传时间间隔
	 */
	public void setTime(int time) {
		this.intervalTime = time;
	}

	/**
	 * 获取上传时间间隔
	 */
	public int getTime() {
		return this.intervalTime;
	}

	/**
	 * 获取接口
	 * 
	 * @return LocationInterface 接口对象
	 */
	public LocationInterface getLocationInterface() {
		return this.mInterface;
	}
	/**
	 * 设置接口
	 * 
	 * 
	 */
	public void setLocationInterface(LocationInterface in) {
		this.mInterface = in;
	}
	/**
	 * 获取地址
	 * 
	 */
	public String getAddress() {
		return this.address;
	}

	/**
	 * 设置地址
	 * 
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return 服务通讯页面是否在后台
	 */
	public boolean isRunInBack() {
		return isRunInBack;
	}

	/**
	 * @param isRunInBack
	 *            服务通讯页面是否在后台
	 */
	public void setRunInBack(boolean isRunInBack) {
		// With isAlways set, only true is accepted, so a value of true can't be cleared through
		// this method.
		if(!isAlways||isRunInBack){
			this.isRunInBack = isRunInBack;
		}
	}

	/**
	 * @return 定位是否成功
	 */
	public boolean isLocationOk() {
		return isLocationOk;
	}

	/**
	 * @param isLocationOk
	 *            定位是否成功
	 */
	public void setLocationOk(boolean isLocationOk) {
		this.isLocationOk = isLocationOk;
	}

	public void setTimestamp(long time) {
		this.timestamp = time;

	}

	/**
	 * Coordinates are written as strings, which getLocationShared parses back with
	 * Double.parseDouble.
	 */
	public void saveLocationshared() {
		SharedPreferences.Editor ed = shared.edit();
		ed.putString("Latitude", "" + getLatitude());
		ed.putString("Longitude", "" + getLongitude());
		ed.putString("Address", "" + getAddress());
		ed.putLong("timestamp", timestamp);
		ed.commit();
	}

	/**
	 * Missing keys give 0 coordinates, a null address and timestamp 0, so getLocation will not
	 * reuse them.
	 */
	void getLocationShared() {
		System.out.println("位置存储" + shared.getString("Latitude", "0"));
		setLatitude(Double.parseDouble(shared.getString("Latitude", "0")));
		setLongitude(Double.parseDouble(shared.getString("Longitude", "0")));
		setAddress(shared.getString("Address", null));
		setTimestamp(shared.getLong("timestamp", 0));
	}

	public AMapLocation getMamapLocation() {
		return mamapLocation;
	}

	public void setMamapLocation(AMapLocation mamapLocation) {
		this.mamapLocation = mamapLocation;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	public boolean isAlways() {
		return isAlways;
	}

	public void setAlways(boolean isAlways) {
		this.isAlways = isAlways;
	}

}
