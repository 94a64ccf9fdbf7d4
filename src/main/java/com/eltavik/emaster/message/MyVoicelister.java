package com.eltavik.emaster.message;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.R;

import java.io.IOException;

public class MyVoicelister implements View.OnClickListener {
	MediaPlayer mplayer;
	Activity activity;
	ImageView v;
	String path, sender;
	/**
	 * Static, so only one voice clip plays across all listeners; a click on another clip stops the
	 * playing one first, a click on the playing clip stops it.
	 */
	public static boolean isplay = false;
	AnimationDrawable voiceAnimation;
	public static MyVoicelister myvoice;

	public MyVoicelister(String path, Activity activity, ImageView v,
			String sender) {
		super();

		this.sender = sender;
		this.v = v;
		this.path = path;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (isplay && myvoice != null && myvoice != this) {
			myvoice.stop();
		}
		if (!isplay) {
			startplay();
			isplay = mplayer != null;
			// Remembers the playing instance so other code can stop it through myvoice.
			myvoice = this;
		} else {
			stop();
		}

	}

	void startplay() {

		mplayer = new MediaPlayer();
		mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		try {
			showAnimation();
			mplayer.setDataSource(path);
			mplayer.prepare();
			mplayer.start();

		} catch (IOException e) {
			// An IOException from setDataSource or prepare is reported as the file still
			// downloading; the player is released and cleared, so onClick leaves isplay false.
			Toast.makeText(activity, "语音正在下载", Toast.LENGTH_SHORT).show();
			voiceAnimation.stop();
			mplayer.release();
			mplayer = null;
		}

	}

	public void stop() {
		// The isplay guard makes a second call, such as completion after a manual stop, do nothing
		// and avoids releasing the player twice.
		if (mplayer != null && isplay) {
			isplay = false;
			voiceAnimation.stop();
			if (sender.equals(User.userid)) {
				v.setImageResource(R.drawable.chatto_voice_playing);
			} else {
				v.setImageResource(R.drawable.chatfrom_voice_playing);
			}
			mplayer.stop();
			mplayer.release();
		}
	}

	// 显示语音图标按钮动画
	private void showAnimation() {
		// 播放录音动画
		if (sender.equals(User.userid)) {
			v.setImageResource(R.anim.voice_to_icon);
			voiceAnimation = (AnimationDrawable) v.getDrawable();
			voiceAnimation.start();
		} else {
			v.setImageResource(R.anim.voice_from_icon);
			voiceAnimation = (AnimationDrawable) v.getDrawable();
			voiceAnimation.start();
		}
	}

}
