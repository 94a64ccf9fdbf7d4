/*
 * Shows a draggable overlay window naming the caller when the service is started with a phone
 * number that matches a stored member. onCreate inflates the layout and prepares the overlay
 * parameters once. Each onStart looks up the "number" extra in a member map decoded from JSON in
 * the "PhoneNumber" preferences, and adds the view only when a match is found. The touch listener
 * moves the window by changing the shared params, and onDestroy saves the last position and
 * removes the view.
 */
package com.eltavik.emaster.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltavik.emaster.model.SubAllMembers;
import com.eltavik.emaster.ui.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FloatingWindowService extends Service {
	public static final String OPERATION = "operation";
	public static final int OPERATION_SHOW = 100;
	public static final int OPERATION_HIDE = 101;

	/**
	 * Held in static fields that the touch listener reads and writes directly while dragging.
	 */
	private static WindowManager wm = null;
	private static WindowManager.LayoutParams params = null;
	private static TextView btn_floatView;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor ed;
	ImageLoader imgLoader;
	/**
	 * Set to true at the end of createFloatView, not by addView; onDestroy uses it to decide
	 * whether to save the position and remove the view.
	 */
	private boolean isAdded = false;
	ExpandImageView img;
	View view;
	/**通过号码查询，与名字关联起来**/
	String number;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		createFloatView();
		imgLoader = ImageLoaderFactory.create(this);
	}

	@Override
	public void onDestroy() {
		if (isAdded) {
			try {
				saveXY();
				wm.removeView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent leaves number null, so checkPhone returns null and no view is added.
		number = intent != null ? intent.getStringExtra("number") : null;
		String name = checkPhone(number);
		if (name != null) {
			try {
				btn_floatView.setText(name);
				// Any failure from addView, such as the view already being attached, is only
				// logged.
				wm.addView(view, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Member cache keyed by integer; it is filled from preferences on the first lookup and not
	 * reloaded while it holds entries.
	 */
	Map<Integer,SubAllMembers> map = new HashMap<Integer,SubAllMembers>();
	
	@SuppressLint("WrongViewCast")
	private void createFloatView() {
		sharedPreferences = this.getSharedPreferences("PhoneNumber",
				Context.MODE_PRIVATE);
		ed = sharedPreferences.edit();

		view = LayoutInflater.from(this).inflate(R.layout.telcall_layout, null);
		btn_floatView = (TextView) view.findViewById(R.id.textView1);
		btn_floatView.setText("");
		img = (ExpandImageView) view.findViewById(R.id.callimg);
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		params = new WindowManager.LayoutParams();
		// API 26 and later require TYPE_APPLICATION_OVERLAY for overlay windows; older levels use
		// TYPE_SYSTEM_ALERT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		params.format = PixelFormat.RGBA_8888;

		// Not focusable, so key input goes to the window behind; not touch modal, so touches
		// outside the view pass through.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;  

		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 拖动悬浮窗
		btn_floatView.setOnTouchListener(new View.OnTouchListener() {

			int lastX, lastY;
			int paramX, paramY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Records the raw screen point and the window offset at the start of a drag.
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					paramX = params.x;
					paramY = params.y;
					break;
				case MotionEvent.ACTION_MOVE:
					
					// Example: press at (200,300) with params at (100,100), move to (230,280),
					// giving dx 30 and dy -20, so params become (130,80).
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					params.x = paramX + dx;
					params.y = paramY + dy;
					

					wm.updateViewLayout(view, params);
					break;
				}
				// Returning true consumes every event, so the listener keeps receiving MOVE events
				// for the gesture.
				return true;
			}
		});
		isAdded = true;
	}

	/**
	 * commit writes synchronously, so the position is stored before onDestroy removes the view.
	 */
	void saveXY() {
		ed.putInt("x", params.x);
		ed.putInt("y", params.y);
		ed.commit();
	}

	void getPatamsXY() {
		// Both coordinates default to 100 when nothing has been saved.
		params.x = sharedPreferences.getInt("x", 100);
		params.y = sharedPreferences.getInt("y", 100);
	}

	String checkPhone(String number) {
		String key;
		if (number != null) {
			if (map.size() == 0) {				
				String json = sharedPreferences.getString("number", "");
				Gson gson=new Gson();
				map=gson.fromJson(json, new TypeToken<Map<Integer,SubAllMembers>>(){}.getType());
				// When the stored JSON decodes to null, an empty map is used so the lookup finds
				// nothing.
				if (map == null) {
					map = new HashMap<Integer,SubAllMembers>();
				}
			}

			Set<Integer> set = map.keySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				key = (Integer) it.next() + "";
				String miubei = map.get(Integer.parseInt(key)).getPhone();
				// Exact string equality, so the incoming number must be formatted exactly like the
				// stored phone.
				if (number.equals(miubei)) {
					String url=map.get(Integer.parseInt(key)).getUrl();
					// The avatar is loaded only for URLs containing this prefix; otherwise the
					// layout's own image stays.
					if (url.contains("https://dn-ef-a")) {
						img.loadImage(imgLoader,
								url,R.drawable.address_list_down);
					}
					// Returns the prefixed name of the first match in the map's iteration order.
					return "来自效率大师：" + map.get(Integer.parseInt(key)).getName();
				}
			}
		}
		return null;
	}

}
