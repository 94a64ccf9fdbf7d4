/*
 * Loads a page given in the intent extras into a WebView and prepares a share dialog for it. After
 * the first load, getUrl fetches a share link on a background thread. On success the handler
 * replaces url with that link, reloads the WebView and builds the OnekeyShare dialog, which the
 * share button needs before it can open. A hint image is shown until it is tapped, and that tap is
 * remembered in the "shared" preferences file.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.ImageChace;

import java.io.File;

import org.json.JSONObject;

public class UiWebView extends BaseUi {
	 TextView back,titleview,share;
	 WebView mWebView;
	 String url,title;
	 private String imgPath;
	 ImageView hint;
	 private OnekeyShare oks;
	 Platform qzone;
	 Platform.ShareParams sp = new Platform.ShareParams();
	 SharedPreferences shared;
		SharedPreferences.Editor mEditor;
		@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uiwebview);
		init();
	}
	@SuppressLint("SetJavaScriptEnabled")
	public void init(){
		// Without a url extra the screen only shows a toast: views, preferences and the share
		// button are never set up. onBackPressed handles this through its null check on mWebView.
		url=getIntent().getStringExtra("url");
		title=getIntent().getStringExtra("title");
		if(url==null){
			toast("网址不能为空");
		}else{
			if(title==null){
				title="活动";
			}
			// getUrl stores R.drawable.first as shareIcon.png when no file exists at this path,
			// and the share dialog uses this path as its image.
			imgPath=AppUtil.getSDPath()+"/zhiye/chace/shareIcon.png";
		shared=getSharedPreferences("shared", MODE_PRIVATE);
		mEditor=shared.edit();
			initView();
			mWebView.getSettings().setJavaScriptEnabled(true);
			// Links stay inside this WebView because the override loads them itself and returns
			// true.
			mWebView.setWebViewClient(new WebViewClient() {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

			});
			mWebView.loadUrl(url);
			getUrl();
			// showHintEd stays false until the hint is tapped, so the hint appears on every visit
			// until then.
			if(!shared.getBoolean("showHintEd", false)){
				hint.setVisibility(View.VISIBLE);
				hint.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						hint.setVisibility(View.GONE);
						mEditor.putBoolean("showHintEd", true);
						mEditor.commit();
					}
				});
			}
		}
	}
	public void initView(){
		hint=(ImageView) findViewById(R.id.hint);
		share=(TextView)findViewById(R.id.share);
		mWebView=(WebView) findViewById(R.id.webView1);
		titleview=(TextView)findViewById(R.id.title);
		titleview.setText(title);
		back=(TextView)findViewById(R.id.back);
		back.setTypeface(gettypeface());
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the share dialog only exists once the share link was loaded
				if(url==null || oks==null){
				toast("分享链接不能为空");
				}else{
					oks.show(UiWebView.this);
				}
				
			}
		});
		
	}
	@Override
	public void onBackPressed() {
		// goBack is a queued WebView navigation.
		if(mWebView!=null && mWebView.canGoBack()){
			mWebView.goBack();
		}else{
			finish();
		}
	}
	/**
	 * File and network work run on a new thread, and outcomes reach the main thread as handler
	 * messages: 1 for success, 0 for Flag false or any exception, and -1 when url is null.
	 */
	void getUrl(){
		  showLoadBar();
		  new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					File f=new File(imgPath);
		        	if(!f.exists()){
		        		ImageChace.storeImageToSDCARD(BitmapFactory.decodeResource(getResources(), R.drawable.first), "shareIcon.png");
		        	}
					HttpClientUtil conn=new HttpClientUtil(C.api.getShareUrl);
					String result=conn.get();
					if(url==null){
						handler.sendEmptyMessage(-1);
					}else{
						JSONObject json=new JSONObject(result);
						boolean flag=json.getBoolean("Flag");
						if(!flag){
							handler.sendEmptyMessage(0);
						}else{
							// Replaces the page URL with the server's Content, so case 1 reloads
							// the WebView with the share link and the share dialog points to it.
							UiWebView.this.url=json.getString("Content");
							System.out.println(url);
							handler.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
				
			}
		}).start();
	  }
	 Handler handler=new Handler(){
		  public void handleMessage(android.os.Message msg) {
			  super.handleMessage(msg);
			  // Every message hides the load bar shown at the start of getUrl.
			  hideLoadBar();
			  switch (msg.what) {
			case 0:
				toast("获取分享链接失败");
				break;
			case 1:
					mWebView.loadUrl(url);
					initOnekeyShare("效率大师:好用，好玩，又懂你", imgPath);
				break;
			case -1:
				toast("网络错误");
				break;
			default:
				break;
			}
		  };
	  };
	  /**
	   * Both setImagePath and setImageUrl receive the local file path. The customize callback
	   * replaces the text only for the platform named Twitter and prints the final parameters for
	   * every platform.
	   */
	  private void initOnekeyShare(final String text,final String imgPath) { 
	    	oks = new OnekeyShare();
			oks.setAddress("12345678901");
		oks.setTitle("效率大师活动");
		oks.setTitleUrl(url);
		
		oks.setText(text);
		//分享你本地图片的路径
		oks.setImagePath(imgPath);
		
		oks.setUrl(url);
		
		oks.setImageUrl(imgPath);
		oks.setComment(getString(R.string.ssdk_oks_share));
	    oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://oa.example");
		
		oks.setVenueName("ShareSDK");
		oks.setVenueDescription("This is a beautiful place!");
		
		
		oks.disableSSOWhenAuthorize();
		
		
		 oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("Twitter".equals(platform.getName())) {
					paramsToShare.setText(text); 
				}
				System.out.println(paramsToShare.toString());
				
			}
		});
		
    }
}
