/*
 * Shows one image, given by the "url" intent extra, full screen in a draggable view. A background
 * thread first tries a local file when the path lies under the SD card path. It then tries the
 * cache by file name, and last downloads over HTTP and stores the result under C.dircache. The
 * result is handed to the UI thread, which shows the bitmap or a failure text. A layout listener
 * passes the usable screen size, window size minus status bar, to the view once.
 */
package com.eltavik.emaster.message;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.Image;
import com.eltavik.emaster.util.ImageChace;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageAcyivity extends BaseUi {

	private DragImageView maximg;
	private String path;
	private View back;
	private Bitmap bm;
	String TAG="imageactivity";
	private ProgressBar bar;
	TextView t;
	
	/** 窗口的分辨率  */
	private int window_width,window_height;
	/** 状态栏高度  */
	private int state_height;
	
	private ViewTreeObserver viewTreeObserver;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageactivity);
		
		// 获取窗口管理器
		WindowManager manager = getWindowManager();
		// Display size read once at creation; used after layout to size the DragImageView.
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();
		
		
		maximg=(DragImageView)findViewById(R.id.maximage);
		back=findViewById(R.id.maximgback);
		bar=(ProgressBar)findViewById(R.id.loading);
		t=(TextView)findViewById(R.id.test);
		back.setOnClickListener(new View.OnClickListener() {  
	      public void onClick(View arg0) {  
	         ImageAcyivity.this.finish();  
	      }          
	    });
		
		// The path may be wrapped in [img] and [/img] markers, which are stripped before cache and
		// network lookups.
		path=this.getIntent().getStringExtra("url");
		
		bar.setVisibility(View.VISIBLE);
		t.setText("正在加载图片. . .");
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Only paths that contain the SD card path are read directly as local files.
				if(path.contains(ImageChace.getSDPath())){
					
					bm=ImageChace.getbitBitmap(path);
					
				}
				if(bm==null){
					
					// The cache name is the last path segment after removing the markers and every
					// '?'; for example "[img]a/b/c.png[/img]" becomes "c.png".
					bm=ImageChace.getbitBitmapforname(path.replace("[img]", "").replace("[/img]", "").split("/")[path.replace("[img]", "").replace("[/img]", "").split("/").length-1].replace("?", ""));
				}
				
				if (bm == null) {
					bm = getHttpBitmap(path.replace("[img]", "").replace("[/img]", ""));
				}
				// The views may only be changed on the UI thread, so the result is posted there.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(bm==null){
							t.setText("图片加载失败");
							bar.setVisibility(View.GONE);
						}else{
							t.setText("");
							bar.setVisibility(View.GONE);
							maximg.setImageBitmap(bm);
						}
					}
				});
			}}).start();
		maximg.setmActivity(this);
		
		
		viewTreeObserver = maximg.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressLint("NewApi") @SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				
				// state_height of 0 means not yet measured; the listener fires on every layout but
				// sizes the view only once.
				if (state_height == 0) {
					
					// 获取状况栏高度
					Rect frame = new Rect();
					ImageAcyivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					// The top of the visible display frame is the status bar height, taken off the
					// window height.
					state_height = frame.top;
					
					maximg.setScreen_H(window_height-state_height);
					maximg.setScreen_W(window_width);
					
				}
				
			}
		});
		
	}
	/**
	 * 获取网落图片资源
	 * @param url
	 * @return
	 */
	public Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// A connect timeout of 0 means no timeout, so the call can block this background
			// thread for as long as the connection takes.
			conn.setConnectTimeout(0);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cache name comes from the path field, using the same last-segment rule as the lookup
		// in onCreate.
		Image.storeImageToSDCARD(bitmap, path
				.replace("[img]", "")
				.replace("[/img]", "").split("/")[path
				.replace("[img]", "")
				.replace("[/img]", "").split("/").length - 1].replace("?", ""),
				C.dircache);
		return bitmap;
	}

}
