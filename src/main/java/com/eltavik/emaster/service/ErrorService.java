package com.eltavik.emaster.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.eltavik.emaster.ui.SendErrorActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃处理服务（LocationApplication 启动，进程内单例）：init() 把自己设为未捕获异常处理器；
 * 崩溃时把异常堆栈写入 files/crash/ 下的文件，打开 SendErrorActivity（extra "msg" = 文件路径），并结束进程。
 */
public class ErrorService extends Service implements Thread.UncaughtExceptionHandler {
	private static ErrorService instance;

	public static ErrorService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		init();
	}

	public void init() {
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String path = saveError(thread, ex);
		Intent intent = new Intent(getApplicationContext(), SendErrorActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("msg", path);
		startActivity(intent);
		Process.killProcess(Process.myPid());
	}

	private String saveError(Thread thread, Throwable ex) {
		File dir = new File(getFilesDir(), "crash");
		dir.mkdirs();
		File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".txt");
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(file));
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
		return file.getPath();
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
