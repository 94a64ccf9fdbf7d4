/*
 * Click listener that plays the voice clip at path through a MediaPlayer and animates the given
 * ImageView while it plays. The static isplay flag and myvoice reference are shared by every
 * instance, so at most one clip plays at a time. Clicking a second listener stops the first and
 * starts its own clip. Clicking the playing one stops it. A finished clip, a failed start and
 * stop() all reset the icon to voice1.
 */
package com.eltavik.emaster.MyInterface;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.eltavik.emaster.base.C;
import com.eltavik.emaster.ui.R;

import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class MyCrmVoiceListener implements View.OnClickListener {
	String path;
	/**
	 * Shared by every instance. Together with myvoice, it decides whether a click stops the
	 * current clip or starts a new one.
	 */
	public static boolean isplay = false;
	MediaPlayer mplayer;
	ImageView v;
	AnimationDrawable voiceAnimation;
	Activity activity;
	/**
	 * The listener whose clip started last. onClick stops it when a different listener is clicked.
	 */
	public static MyCrmVoiceListener myvoice;
	HttpHandler handler ;
	public MyCrmVoiceListener(String path,Activity activity,ImageView v) {
		this.v = v;
		this.path = path;
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		  // Example: clip A plays and B is clicked. A.stop() clears isplay, so the next check
		  // starts B. A second click on A skips this block and reaches stop() in the else branch.
		  if(isplay && myvoice != null && myvoice != this){
			  myvoice.stop();
		  }
		  if(!isplay){
			 isplay = true;
			 myvoice = this;
		 	 startplay();
		  }else{
			  stop();
		  }
	}
	/**
	 * Builds a new MediaPlayer on every start, because stop() releases the old one. The animation
	 * starts before prepare(), so the catch block has to stop it again.
	 */
	void startplay(){
			mplayer=new MediaPlayer();  
			// Lets a clip that plays to its end reset isplay and the icon through the same path as
			// a manual stop.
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
				// A missing or unreadable file lands here. The player is released and isplay is
				// cleared, so the next click starts playback again.
				isplay = false;
				mplayer.release();
				Toast.makeText(activity, "语音正在下载", Toast.LENGTH_SHORT).show();
				voiceAnimation.stop();
				v.setImageResource(R.drawable.voice1);
			}
	 } 
	
	/**
	 * Does nothing unless a player exists and isplay is set. After release() the player cannot be
	 * reused, which is why startplay always creates a fresh one.
	 */
	public void stop(){
		if(mplayer!=null&&isplay){
			isplay = false;
			voiceAnimation.stop(); 
			v.setImageResource(R.drawable.voice1);
			mplayer.stop();
			 mplayer.release();
		}
		
	}
	/**
	 * After crm_voice_anim is set, the view's drawable must be an AnimationDrawable, or the cast
	 * fails. startplay and stop use the stored voiceAnimation to stop it.
	 */
	private void showAnimation() {  
		// 播放录音动画  
	    v.setImageResource(R.anim.crm_voice_anim);  
	    voiceAnimation = (AnimationDrawable) v.getDrawable();  
	    voiceAnimation.start();  
	}  
	void downLoadoice(){
		FinalHttp fh = new FinalHttp();
		// Saves to C.voicecache plus the path with every '/' removed, so "a/b.amr" becomes
		// "ab.amr". On success it toggles playback like onClick: it starts if nothing is playing
		// and stops otherwise.
		handler =  fh.download(path, C.voicecache+path.replace("/", ""),true,new AjaxCallBack() {
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(!isplay){
					 isplay = true;
					 myvoice = MyCrmVoiceListener.this;
					 startplay();
				  }else{
					  stop();
				  }
			}
		});
		
	}
}
