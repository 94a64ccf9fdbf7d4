package com.eltavik.emaster.face;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.UploadUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 人脸：前置相机预览，点“拍照”取当前一帧存到 C.dirFace 并上传。
 * extra "type" 为 1：人脸签到 (C.api.FaceAttendance)；0 或没有：学习人脸 (C.api.setFace)。
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends BaseUi implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {
	public static final int TYPE_SET_FACE = 0;
	public static final int TYPE_ATTENDANCE = 1;

	int type;
	SurfaceView preview;
	TextView back, title, take;
	Camera camera;
	boolean sending = false;

	/** what: 1 成功 (obj 为提示)，-1 失败 (obj 为提示) */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadBar();
			sending = false;
			toast((String) msg.obj);
			if (msg.what == 1)
				finish();
			else if (camera != null)
				camera.startPreview();
		}
	};

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.camerapreview);
		type = getIntent().getIntExtra("type", TYPE_SET_FACE);
		preview = (SurfaceView) findViewById(R.id.camera_preview_surface);
		back = (TextView) findViewById(R.id.camera_preview_back);
		title = (TextView) findViewById(R.id.camera_preview_title);
		take = (TextView) findViewById(R.id.camera_preview_take);
		back.setText(R.string.back);
		back.setTypeface(gettypeface());
		back.setOnClickListener(this);
		take.setOnClickListener(this);
		title.setText(type == TYPE_ATTENDANCE ? "人脸签到" : "人脸录入");
		preview.getHolder().addCallback(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		closeCamera();
	}

	/** 优先前置相机 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			int id = 0;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					id = i;
					break;
				}
			}
			camera = Camera.open(id);
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_preview_back:
			finish();
			break;
		case R.id.camera_preview_take:
			if (camera == null) {
				toast("无法打开相机");
				break;
			}
			if (sending)
				break;
			sending = true;
			camera.setOneShotPreviewCallback(this);
			break;
		}
	}

	/** 收到一帧 (NV21)：停预览，存成 JPEG 后在后台上传 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		final File file;
		try {
			Camera.Size size = cam.getParameters().getPreviewSize();
			cam.stopPreview();
			file = saveFrame(data, size.width, size.height);
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(-1, "拍照失败").sendToTarget();
			return;
		}
		showLoadBar();
		final String url = type == TYPE_ATTENDANCE ? C.api.FaceAttendance : C.api.setFace;
		new Thread() {
			public void run() {
				upload(file, url);
			}
		}.start();
	}

	File saveFrame(byte[] data, int width, int height) throws Exception {
		File dir = new File(C.dirFace);
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height),
					90, out);
		} finally {
			out.close();
		}
		return file;
	}

	void upload(File file, String url) {
		String ok = type == TYPE_ATTENDANCE ? "签到成功" : "人脸录入成功";
		try {
			String result = UploadUtil.uploadFile(file, url, User.userid);
			if (result == null) {
				handler.obtainMessage(-1, "网络错误").sendToTarget();
				return;
			}
			JSONObject json = new JSONObject(result);
			if (json.getBoolean("Flag")) {
				handler.obtainMessage(1, ok).sendToTarget();
			} else {
				handler.obtainMessage(-1, json.optString("Content", "失败，请重试")).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(-1, "数据解析错误").sendToTarget();
		}
	}
}
