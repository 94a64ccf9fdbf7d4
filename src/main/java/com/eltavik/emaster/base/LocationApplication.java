package com.eltavik.emaster.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.eltavik.emaster.location.mLocation;
import com.eltavik.emaster.service.ErrorService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用的 Application：保存实例、初始化定位模块、启动崩溃处理服务，并记录打开的界面以便统一退出
 */
public class LocationApplication extends Application {
	private static LocationApplication instance;
	private final List<Activity> activities = new ArrayList<Activity>();
	/** 是否正在下载新版本（更新对话框点“下载”后置为 true） */
	private boolean download = false;

	public static LocationApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mLocation.getInstance().init(this);
		// 通讯录会话列表的头像由 universal-image-loader 加载，使用前须初始化
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		startService(new Intent(this, ErrorService.class));
	}

	/**
	 * 记录界面（已结束的界面顺带移除）
	 */
	public void addActivity(Activity activity) {
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			Activity a = it.next();
			if (a.isFinishing() || a.isDestroyed()) {
				it.remove();
			}
		}
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 结束指定类的已记录界面
	 */
	public void finishActivity(Class<?> cls) {
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			Activity a = it.next();
			if (a.getClass().equals(cls)) {
				a.finish();
				it.remove();
			}
		}
	}

	/**
	 * 退出程序：结束所有记录的界面并结束进程
	 */
	public void exit() {
		for (Activity a : activities) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
		Process.killProcess(Process.myPid());
	}

	public void setDownload(boolean download) {
		this.download = download;
	}
}
