package com.eltavik.emaster.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码扫描：相机预览 + 扫描框 (widget.CaptureRectView)，用 zxing 逐帧解码。
 * 扫到名片 (MECARD:) 打开 UiMECardShow，其他内容打开 UiScanResult。
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseUi implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {
	/** UiMECardShow 只在 scanTag 为 10 时解析名片 */
	static final int SCAN_TAG_MECARD = 10;

	SurfaceView preview;
	TextView back;
	Camera camera;
	MultiFormatReader reader = new MultiFormatReader();
	volatile boolean decoding = false;
	boolean done = false;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1)
				showResult((String) msg.obj);
			else if (camera != null && !done)
				camera.setOneShotPreviewCallback(CaptureActivity.this);
		}
	};

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_qr_scan);
		preview = (SurfaceView) findViewById(R.id.capture_preview);
		back = (TextView) findViewById(R.id.capture_back);
		back.setText(R.string.back);
		back.setTypeface(gettypeface());
		back.setOnClickListener(this);
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		closeCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			if (camera == null) {
				toast("没有可用的相机");
				return;
			}
			camera.setDisplayOrientation(90);
			Camera.Parameters p = camera.getParameters();
			if (p.getSupportedFocusModes() != null
					&& p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(p);
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			toast("无法打开相机");
			closeCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 每次取一帧 (NV21) 到后台线程解码，解不出再取下一帧 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding || done || data == null || cam == null)
			return;
		final Camera.Size size;
		try {
			size = cam.getParameters().getPreviewSize();
		} catch (Exception e) {
			return;
		}
		decoding = true;
		new Thread() {
			public void run() {
				String text = decode(data, size.width, size.height);
				decoding = false;
				if (text != null)
					handler.obtainMessage(1, text).sendToTarget();
				else
					handler.sendEmptyMessageDelayed(0, 200);
			}
		}.start();
	}

	/** 解码一帧 YUV 亮度数据，失败返回 null */
	String decode(byte[] data, int width, int height) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
					height, false);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	void showResult(String text) {
		if (done)
			return;
		done = true;
		beep();
		Intent intent = new Intent();
		if (text.startsWith("MECARD:")) {
			intent.setClass(this, UiMECardShow.class);
			intent.putExtra("scanTag", SCAN_TAG_MECARD);
			text = text.substring("MECARD:".length()); // 名片页按 "N:...;TITLE:...;" 解析，不带前缀
		} else {
			intent.setClass(this, UiScanResult.class);
		}
		intent.putExtra("scan", text);
		startActivity(intent);
		finish();
	}

	void beep() {
		try {
			MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
			if (player == null)
				return;
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.capture_back)
			finish();
	}
}
