package com.eltavik.emaster.voice;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;

import java.io.File;

/**
 * 按住说话：按下开始录音（AMR_NB，存到 SD 卡 /zhiye/时间.amr），
 * 上划超过 50 像素松开则取消，否则松开后把录音文件交给 doneRecordListener。
 */
public class PressToSpeakListen implements View.OnTouchListener {
	Activity context;
	TextView plus;
	TextView recordingHint;
	ImageView micImage;
	RelativeLayout recordingContainer;
	AnimationDrawable micImages;
	MediaRecorder mRecorder;
	String myVoicepath;
	doneRecordListener listener;

	public interface doneRecordListener {
		void doneRecord(String path);
	}

	public PressToSpeakListen(Activity context, TextView plus, TextView recordingHint, ImageView micImage,
			RelativeLayout recordingContainer) {
		this.context = context;
		this.plus = plus;
		this.recordingHint = recordingHint;
		this.micImage = micImage;
		this.recordingContainer = recordingContainer;
		// 麦克风动画
		micImages = new AnimationDrawable();
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_01), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_02), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_03), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_04), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_05), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_06), 300);
		micImages.setOneShot(false);
		micImage.setImageDrawable(micImages);
	}

	public void setDoneRecordListener(doneRecordListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (AppUtil.getSDPath() == null) {
				Toast.makeText(context, "sd卡不存在", Toast.LENGTH_SHORT).show();
				return false;
			}
			try {
				File dir = new File(AppUtil.getSDPath() + "/zhiye/");
				dir.mkdirs();
				myVoicepath = dir.getPath() + "/" + System.currentTimeMillis() + ".amr";
				// 顺序固定：音源、格式、文件、编码、prepare、start
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mRecorder.setOutputFile(myVoicepath);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.prepare();
				mRecorder.start();
			} catch (Exception e) {
				e.printStackTrace();
				releaseRecorder();
				Toast.makeText(context, "无法录音", Toast.LENGTH_SHORT).show();
				return false;
			}
			v.setPressed(true);
			// 录音时不能切换输入方式
			plus.setEnabled(false);
			recordingHint.setText("上划取消");
			recordingHint.setTextColor(Color.WHITE);
			recordingContainer.setVisibility(View.VISIBLE);
			micImages.start();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getY() < -50) {
				recordingHint.setText("取消");
				recordingHint.setTextColor(Color.RED);
			} else {
				recordingHint.setText("上划取消");
				recordingHint.setTextColor(Color.WHITE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setPressed(false);
			plus.setEnabled(true);
			micImages.stop();
			recordingContainer.setVisibility(View.GONE);
			boolean ok = stopRecorder();
			boolean cancel = event.getAction() == MotionEvent.ACTION_CANCEL || event.getY() < -50;
			if (!ok || cancel) {
				new File(myVoicepath).delete();
				if (!ok && !cancel)
					Toast.makeText(context, "录音时间太短", Toast.LENGTH_SHORT).show();
			} else if (listener != null) {
				listener.doneRecord(myVoicepath);
			}
			return true;
		default:
			return false;
		}
	}

	/** 停止录音；录音太短时 stop() 会抛异常，返回 false */
	boolean stopRecorder() {
		if (mRecorder == null)
			return false;
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		releaseRecorder();
		return ok;
	}

	void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}
}
