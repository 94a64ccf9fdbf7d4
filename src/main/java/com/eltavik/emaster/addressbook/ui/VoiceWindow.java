/*
 * A popup for press-and-hold voice messages: holding the label records microphone audio to an AMR
 * file, and releasing it adds the clip to the open chat and uploads it in the background. The
 * constructor needs an Activity, inflates the popup layout and calls setViews. setViews wires the
 * touch listener and the activity's sound button and builds a looping microphone animation.
 * PressToSpeakListen keeps the recorder and the clip path in fields shared across one press, move
 * and release. On release it calls sendVoice, which appends a Model to the shared MessageList,
 * refreshes the adapter and uploads on a worker thread. A successful upload rewrites the message
 * and broadcasts it; the adapter is refreshed again on the UI thread.
 */
package com.eltavik.emaster.addressbook.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavik.emaster.addressbook.adapter.MessageAdapter;
import com.eltavik.emaster.addressbook.entity.MessageList;
import com.eltavik.emaster.addressbook.entity.Model;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.message.MyVoicelister;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.UploadUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceWindow extends PopupWindow implements View.OnClickListener{

	/**
	 * Held as an Activity because setViews finds R.id.sound in the activity's own layout, and
	 * sendVoice needs runOnUiThread and sendBroadcast.
	 */
	private Activity context;
	private MediaRecorder mRecorder;	//java 控制录制音频文件
	/**
	 * Set true once start() has run on a press and false after the recorder is released on lift.
	 */
	private boolean mRecorderisstart;
	
	private TextView recordingHint;
	private TextView soundtext;

	private ImageView micImage;
	private AnimationDrawable micImages;// 麦克风动画
	
	private ImageView sound;
	
	/**
	 * The adapter, list view and message list belong to the hosting screen; sendVoice appends to
	 * mymessagelist and then notifies myad so the new row appears.
	 */
	private MessageAdapter myad;
	private ListView messagelist;
	private MessageList mymessagelist;
	
	/**
	 * Set on each press to the SD path plus "/zhiye/" plus the press time in milliseconds plus
	 * ".amr"; it is read on release and stored as the row's initial content.
	 */
	String myVoicepath;
	private String receiver;
	public VoiceWindow(Context context,ListView messagelist,MessageAdapter myad ,MessageList mymessagelist,String receiver,TextView soundtext) {
		super(context);
		// Checked before the cast so a non-Activity context fails with this message instead of a
		// ClassCastException.
		if(!(context instanceof Activity)){
			throw new IllegalArgumentException("context必须为Activity");
		}
		this.context = (Activity) context;
		this.messagelist = messagelist;
		this.myad = myad;
		this.mymessagelist = mymessagelist;
		this.receiver = receiver;
		
	    // Inflated with no parent, so the root's layout params are not applied; the popup's size
	    // is set explicitly below instead.
	    recording_container =LayoutInflater.from(context).inflate(R.layout.message_voice, null);	
		setContentView(recording_container);
		setContentView(recording_container);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Must follow the assignment of recording_container, since setViews looks up every popup
		// child inside it.
		setViews();
	}
	/**
	 * Declared after the constructor but assigned there before setViews reads it.
	 */
	View recording_container;
	/**
	 * setBackground below needs API 16, which is the level this annotation names.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setViews(){

		recordingHint = (TextView) recording_container.findViewById(R.id.recording_hint);
		recordingHint.setTextColor(Color.WHITE);
		
		soundtext = (TextView) recording_container.findViewById(R.id.soundtext);
		micImage  = (ImageView) recording_container.findViewById(R.id.mic_image);
		// Unlike the other views, this one comes from the hosting activity's layout. It is hidden,
		// but it still gets the click listener.
		sound = (ImageView) context.findViewById(R.id.sound);
		sound.setVisibility(View.GONE);
		//按住说话触摸事件
		soundtext.setOnTouchListener(new PressToSpeakListen());
		//切换语音按钮监听
		sound.setOnClickListener(this);
		
		// Fourteen frames at 300 ms each make one cycle of 4.2 seconds, and setOneShot(false)
		// repeats it until onClick stops it.
		micImages = new AnimationDrawable();
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_01), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_02), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_03), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_04), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_05), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_06), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_07), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_08), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_09), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_10), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_11), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_12), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_13), 300);
		micImages.addFrame(context.getResources().getDrawable(R.drawable.record_animate_14), 300);
		micImages.setOneShot(false);
		micImage.setBackground(micImages);
	}
	
	/**
	 * 发送音频
	 */
	void sendVoice(String filePath){
		//显示到本地列表
		final Model m = new Model();
		Map<String, String> params = new HashMap<String, String>();
		params.put("send_userId",User.userid);
		params.put("send_name", "index");
		params.put("receive_email", receiver);
		// Type 14 with state 13 marks the locally added row before upload; a rejected upload
		// changes the state to 15.
		m.setType(14);
		m.setTempid(System.currentTimeMillis()+"");
		m.setMsgdate(System.currentTimeMillis()+"");
		m.setReceiver(receiver);
		m.setSender(User.userid);
		m.setMsgcontent(myVoicepath);
		m.setMessageState(13);
		mymessagelist.add(m);
		myad.notifyDataSetChanged();
		// Selecting at getCount() scrolls the list to its end so the new row is visible.
		messagelist.setSelection(myad.getCount());
		
		File file = new File(filePath);
		Map<String, File> files = new HashMap<String, File>();
		files.put("Filedata", file);
		
		// Upload runs off the main thread. m is the same object held in the list, so changes made
		// here show once the adapter is notified.
		new Thread(new Runnable() {
			
			public void run(){
				String request = UploadUtil.uploadFile(file,"https://www.chat-server.example/"+C.api.sendfile,"");
				
				try {
					// A null response changes nothing and triggers no refresh, so the row keeps
					// state 13.
					if(request!=null){
						JSONObject json = new JSONObject(request);
						// On success the content changes from the local path to the server's
						// Content wrapped in [Audio] tags. The message's toString() is then
						// broadcast as extra "msg" under action "socketaction".
						if(json.getBoolean("Flag")){
							m.setMsgcontent("[Audio]"+json.getString("Content")+"[/Audio]");
							
							Intent sendmag = new Intent("socketaction");
							sendmag.putExtra("msg",m.toString());
							context.sendBroadcast(sendmag);
						} else {
							m.setMessageState(15);
						}
						// notifyDataSetChanged must run on the main thread, hence runOnUiThread
						// from this worker.
						context.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								myad.notifyDataSetChanged();								
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.soundtext:
			Toast.makeText(context, "开始录音", Toast.LENGTH_SHORT).show();
			break;
		case R.id.sound:
			Toast.makeText(context, "选择录音", Toast.LENGTH_SHORT).show();
			// The sound button toggles the record label and the animation together: a hidden label
			// is shown with the animation started, and a visible one is hidden with it stopped.
			if(soundtext.getVisibility()==View.GONE){
				micImages.start();
				soundtext.setVisibility(View.VISIBLE);
			} else {			
				micImages.stop();
				soundtext.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	class PressToSpeakListen implements View.OnTouchListener {
		ProgressBar bar;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//如果正在播放语音，就停止
				if(MyVoicelister.isplay){
					// Any playing voice message is stopped before recording starts.
					MyVoicelister.myvoice.stop();
				}
				soundtext.setTextColor(Color.parseColor("#0099ff"));
				recording_container.setVisibility(View.VISIBLE);
				// Without an SD path, a toast is shown and false is returned, so the press is not
				// consumed and no recorder is created.
				if (AppUtil.getSDPath() == null) {
					Toast.makeText(context, "sd卡不存在", Toast.LENGTH_SHORT).show();
					return false;
				}
				try {
					v.setPressed(true);//触摸变色
					Long time = System.currentTimeMillis();
					myVoicepath = AppUtil.getSDPath() + "/zhiye/" + time + ".amr";
					// MediaRecorder needs this order: source, then output format, then output file
					// and encoder, then prepare, then start.
					mRecorder = new MediaRecorder();												
					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);			//Sets the audio source to be used for recording
					mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					mRecorder.setOutputFile(myVoicepath);
					mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					try {
						// If prepare fails, the exception is dropped here. start() then throws
						// IllegalStateException, which the outer catch handles by unpressing and
						// returning false.
						mRecorder.prepare();
					} catch (IOException e) {
					}
					mRecorder.start();
					mRecorderisstart = true;
					// Returning true consumes the down event, so this listener keeps receiving the
					// move and up events of the same gesture.
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					return false;
				}
			case MotionEvent.ACTION_MOVE:
				// A negative Y means the finger is above the label. More than 50 pixels above
				// shows the cancel hint, and release there discards the clip.
				if (event.getY() < -50) {
					recordingHint.setText("取消");
					recordingHint.setTextColor(Color.RED);
				} else {
					// Back within 50 pixels, the default hint returns and any background is
					// cleared.
					recordingHint.setText("上划取消");
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
					recordingHint.setTextColor(Color.WHITE);
				}
				return true;
			
			case MotionEvent.ACTION_UP:
				soundtext.setTextColor(Color.parseColor("#555555"));
				recording_container.setVisibility(View.GONE);
				v.setPressed(false);
				recording_container.setVisibility(View.INVISIBLE);
				// stop() is called on the recorder that was created on press. Release then frees
				// it and the clip is sent unless it was cancelled or nothing was recorded.
				boolean recorded = true;
				try {
					// On a press too short to capture audio, stop() throws RuntimeException; that
					// clip is treated as not recorded.
					mRecorder.stop();
				} catch (RuntimeException e) {
					recorded = false;
				}
				// Release runs whether or not stop succeeded, so the microphone is freed either
				// way.
				mRecorder.release();
				mRecorder = null;
				mRecorderisstart = false;
				// Uses the same threshold as ACTION_MOVE: a release at y = -60 discards the clip,
				// while y = -50 or lower on screen sends it.
				if (recorded && event.getY() >= -50) {
					sendVoice(myVoicepath);
					Toast.makeText(context, "录音完毕!", Toast.LENGTH_SHORT).show();
				}
				return true;
			// Other actions, such as ACTION_CANCEL, are reported as not consumed.
			default:
				return false;
			}
		}

	}
	
}
