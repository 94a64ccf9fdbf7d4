package com.eltavik.emaster.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.eltavik.emaster.base.BaseUi;

/**
 * 播放视频：intent 的 data 是视频地址（如 m3u8），播完或出错时关闭。
 */
public class VideoViewPlayingActivity extends BaseUi {
	VideoView videoView;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.ui_baidu_videoviewplaying);
		videoView = (VideoView) findViewById(R.id.baidu_video_view);
		Uri uri = getIntent().getData();
		if (uri == null) {
			toast("无视频资源");
			finish();
			return;
		}
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				toast("视频无法播放");
				finish();
				return true;
			}
		});
		videoView.setVideoURI(uri);
		videoView.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		videoView.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
	}
}
