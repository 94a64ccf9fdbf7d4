package com.eltavik.emaster.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 蓝牙状态检查（FragWork 的蓝牙扫描用）
 */
public class BluetoothUtils {
	public static final int REQUEST_ENABLE_BT = 2001;
	private final Activity activity;
	private final BluetoothAdapter adapter;

	public BluetoothUtils(Activity activity) {
		this.activity = activity;
		BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
		this.adapter = manager == null ? null : manager.getAdapter();
	}

	public BluetoothAdapter getBluetoothAdapter() {
		return adapter;
	}

	public boolean isBluetoothOn() {
		return adapter != null && adapter.isEnabled();
	}

	public boolean isBluetoothLeSupported() {
		return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * 蓝牙未开时请用户打开
	 */
	public void askUserToEnableBluetoothIfNeeded() {
		if (adapter != null && !adapter.isEnabled()) {
			activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		}
	}
}
