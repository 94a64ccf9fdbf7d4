package com.eltavik.emaster.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.os.Handler;
import android.os.Looper;

/**
 * 低功耗蓝牙扫描：scanLeDevice(duration, true) 开始扫描，duration 毫秒后自动停止（≤0 为不自动停止），
 * scanLeDevice(任意, false) 停止扫描。结果交给构造时的 ScanCallback。
 */
public class BluetoothLeScanner {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ScanCallback callback;
	private final BluetoothUtils bluetoothUtils;
	private boolean scanning = false;

	public BluetoothLeScanner(ScanCallback callback, BluetoothUtils bluetoothUtils) {
		this.callback = callback;
		this.bluetoothUtils = bluetoothUtils;
	}

	public void scanLeDevice(int duration, boolean enable) {
		BluetoothAdapter adapter = bluetoothUtils.getBluetoothAdapter();
		if (adapter == null || adapter.getBluetoothLeScanner() == null) {
			return;
		}
		try {
			if (enable && !scanning) {
				handler.removeCallbacksAndMessages(null);
				if (duration > 0) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							scanLeDevice(-1, false);
						}
					}, duration);
				}
				scanning = true;
				adapter.getBluetoothLeScanner().startScan(callback);
			} else if (!enable && scanning) {
				scanning = false;
				adapter.getBluetoothLeScanner().stopScan(callback);
			}
		} catch (SecurityException e) {
			scanning = false;
			e.printStackTrace();
		}
	}
}
