/*
 * Plays back a recorded route on a 2D AMap map. onCreate reads the "userid" and "data" extras, and
 * init shows a spinning loading dialog while Coordinate.getDatas fetches the positions. On
 * success, geticon loads the avatar from User.iconurl on a worker thread, then setUpMap draws the
 * route line, direction arrows and a marker showing the avatar. Tapping the huifanmg view runs
 * moveLooper, a background thread that slides the avatar marker along each segment and keeps the
 * camera on it until the route ends or the activity pauses. Each lifecycle callback is passed on
 * to the MapView.
 */
package com.eltavik.emaster.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.example.testimageloader.imgloader.ImageLoader;
import com.eltavik.emaster.MyInterface.MyCoordinateInterface;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.model.Coordinate;
import com.eltavik.emaster.model.MyPosition;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.ImageChace;
import com.eltavik.emaster.widget.RoundedImageView;

import java.util.List;

public class PolylineActivity extends BaseUi {
	private static final int TIME_INTERVAL = 30;// 绘制动画的时间间隔，数值越小，移动速度越快
	/**
	 * Length of one playback step in map degrees; getXMoveDistance recomputes it from the current
	 * zoom. Being static, it is shared by all instances.
	 */
	private static double DISTANCE = 0.00000005;
	private static double DISTANCE_M = 0.000005;
	private MapView mapView;
	private AMap aMap;
	/**
	 * The drawn route. Its point list drives the arrow angles and the playback in moveLooper.
	 */
	private Polyline mVirtureRoad;
	private Marker mMoveMarker;
	HttpClientUtil conn;
	String data = "";
	String userid = "";
	Handler handler = new Handler();
	private Dialog dialog;
	Bitmap iconBp;
	ImageLoader imageLoader;
	
	RoundedImageView teamicon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.polyline_activity);
		
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		data = getIntent().getStringExtra("data");
		userid = getIntent().getStringExtra("userid");
		init();

	}

	private void init() {
		((TextView)findViewById(R.id.back)).setTypeface(AppUtil.gettypeface(PolylineActivity.this));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		findViewById(R.id.huifanmg).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isshow blocks a second playback thread while one is running; moveLooper clears
				// it when it reaches the end of the route.
				if(!isshow){
					
					moveLooper();
					isshow=true;
				}
			}
		});
		// The map is set up and the data requested only the first time, while aMap is still null.
		if (aMap == null) {
			aMap = mapView.getMap();
			Coordinate coord = new Coordinate();
			dialog = new Dialog(PolylineActivity.this, R.style.Loading_dialog);
			View v1 = LayoutInflater.from(PolylineActivity.this).inflate(R.layout.progress_dialog, null);
			Animation pAnimation = AnimationUtils.loadAnimation(PolylineActivity.this, R.anim.zhuan);
			pAnimation.setInterpolator(new LinearInterpolator());//设置加速器
			v1.findViewById(R.id.imageView1).startAnimation(pAnimation);
			dialog.setContentView(v1);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			coord.getDatas(userid, data, handler, new MyCoordinateInterface() {

				@Override
				public void reData(Boolean Flag, MyPosition p,
						List<MyPosition> MyPositionlist) {
					// When Flag is false the loading dialog stays up and nothing is drawn.
					if (Flag) {
						dialog.dismiss();
						geticon(p, MyPositionlist);
					}
				}
			});

		}
	}

	/**
	 * 设置一些amap的属性
	 * 
	 * @param MyPositionlist
	 */
	private void setUpMap(MyPosition p, List<MyPosition> MyPositionlist,
			Bitmap bm) {
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				p.getLongitude(), p.getLatitude()), 17.0f));
		PolylineOptions polylineOptions = null;

		polylineOptions = new PolylineOptions();
		// Points are added in list order, so the line and the playback follow the order of the
		// recorded positions.
		if (MyPositionlist.size() > 0) {
			for (int i = 0; i < MyPositionlist.size(); i++) {
				System.out.println(MyPositionlist.get(i).getl() + "***"
						+ MyPositionlist.get(i).getw());
				polylineOptions.add(new LatLng(MyPositionlist.get(i).getl(),
						MyPositionlist.get(i).getw()));
			}
		}

		polylineOptions.color(getResources().getColor(R.color.bule_title));// 画线的颜色
		polylineOptions.width(10);
		mVirtureRoad = aMap.addPolyline(polylineOptions);

		/**
		 * 添加路线箭头图标
		 */
		for (int i = 0; i < mVirtureRoad.getPoints().size(); i++) {
			if (i > 0) {
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.anchor(0.5f, 0.5f);
				markerOptions.position(mVirtureRoad.getPoints().get(i - 1));
				markerOptions.draggable(true);
				View v = getLayoutInflater().inflate(R.layout.map_arrow, null);
				TextView t = (TextView) v.findViewById(R.id.map_arrow);
				t.setTypeface(AppUtil.gettypeface(this));
				markerOptions.icon(BitmapDescriptorFactory.fromView(v));
				Marker marker1 = aMap.addMarker(markerOptions);
				marker1.setRotateAngle((float) getAngle(i - 1));
			}
			if (i == mVirtureRoad.getPoints().size() - 1) {
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.anchor(0.5f, 0.5f);
				markerOptions.position(mVirtureRoad.getPoints().get(i));
				markerOptions.draggable(true);
				View v = getLayoutInflater().inflate(R.layout.map_arrow, null);
				TextView t = (TextView) v.findViewById(R.id.map_arrow);
				t.setTypeface(AppUtil.gettypeface(this));
				markerOptions.icon(BitmapDescriptorFactory.fromView(v));
				aMap.addMarker(markerOptions);
			}
		}

		/**
		 * 添加移动的头像图标
		 */
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.anchor(0.5f, 0.5f);
		View v = getLayoutInflater().inflate(R.layout.map_head_icon, null);
		teamicon = (RoundedImageView) v.findViewById(R.id.map_icon);
		
		// When bm is null the marker keeps the image set in the map_head_icon layout.
		if(bm!=null)
			teamicon.setImageBitmap(bm);
		markerOptions.icon(BitmapDescriptorFactory.fromView(v));
		// The avatar starts at the last route point. With an empty list, get(-1) throws, the catch
		// prints the trace, and mMoveMarker stays null.
		try {
			markerOptions.position(polylineOptions.getPoints().get(
					MyPositionlist.size() - 1));
			mMoveMarker = aMap.addMarker(markerOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取角度
	 * 
	 * @param startIndex
	 * @return
	 */
	private double getAngle(int startIndex) {
		// There must be a following point to aim at, so startIndex can be at most size-2.
		if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
			throw new RuntimeException("index out of bonds");
		}
		LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
		LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
		return getAngle(startPoint, endPoint);
	}

	/**
	 * 根据点获取图标转的角度
	 */
	private double getAngle(LatLng fromPoint, LatLng toPoint) {
		// Slope is Δlatitude/Δlongitude. For example, (0,0) to (1,1) gives slope 1, no 180 offset,
		// atan 45°, and a result of 45-90 = -45. The reverse direction gives (0-1)*1 < 0, so 180
		// is added and the result is 135.
		double slope = getSlope(fromPoint, toPoint);
		if (slope == Double.MAX_VALUE) {
			if (toPoint.latitude > fromPoint.latitude) {
				return 0;
			} else {
				return 180;
			}
		}
		float deltAngle = 0;
		if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
			deltAngle = 180;
		}
		double radioAngle = Math.atan(slope);
		double resultAngle = 180 * (radioAngle / Math.PI) + deltAngle - 90;
		return resultAngle;

	}

	/**
	 * 根据点和斜率算出截距
	 */
	private double getInterception(double slope, LatLng point) {

		// Solves latitude = slope*longitude + b for b. moveLooper then recovers longitude as
		// (latitude - b)/slope.
		double interception = point.latitude - slope * point.longitude;
		return interception;
	}

	/**
	 * 算出斜率
	 * 
	 * @param startIndex
	 * @return
	 */
	private double getSlope(int startIndex) {
		if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
			throw new RuntimeException("index out of bonds");
		}
		LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
		LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
		return getSlope(startPoint, endPoint);
	}

	/**
	 * 算出斜率
	 */
	private double getSlope(LatLng fromPoint, LatLng toPoint) {
		// Equal longitudes would divide by zero, so Double.MAX_VALUE serves as the marker for a
		// vertical segment, and getAngle and getXMoveDistance test for it.
		if (toPoint.longitude == fromPoint.longitude) {
			return Double.MAX_VALUE;
		}
		double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
		return slope;

	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A running playback thread checks isRemove and returns at its next check.
		isRemove=true;
		mapView.onPause();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * At zoom 17 DISTANCE is 0.000005*(21-17)*2 = 0.00004, and at zoom 20 it is 0.00001, so a
	 * closer view gives smaller steps. The return value is the latitude part of a step of length
	 * DISTANCE along the line. With slope 1 that is 0.00004/√2 ≈ 0.0000283.
	 */
	private double getXMoveDistance(double slope) {
		if (aMap != null) {
			DISTANCE = DISTANCE_M * (21 - aMap.getCameraPosition().zoom) * 2;

		}
		Log.i("速度", DISTANCE + "");
		if (slope == Double.MAX_VALUE) {
			return DISTANCE;
		}
		return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
	}
boolean isRemove=false;
	public void moveLooper() {
		new Thread() {

			public void run() {
				try {

					// Each pass animates the segment from point i to point i+1, so the loop stops
					// one short of the end.
					for (int i = 0; i < mVirtureRoad.getPoints().size() - 1; i++) {
						if(isRemove){
							
							return;
						}
						final LatLng startPoint = mVirtureRoad.getPoints()
								.get(i);
						final LatLng endPoint = mVirtureRoad.getPoints().get(
								i + 1);
						mMoveMarker.setPosition(startPoint);
						double slope = getSlope(startPoint, endPoint);
						// 是不是正序就是大的值往小的值滑动，like 116->39
						boolean isReverse = (startPoint.latitude > endPoint.latitude);

						double intercept = getInterception(slope, startPoint);

						double xMoveDistance = isReverse ? getXMoveDistance(slope)
								: -1 * getXMoveDistance(slope);

						double j = startPoint.latitude;
						// Keeps stepping while j has not passed the end latitude: while j > end
						// when reversed, and while j <= end otherwise. Zero-slope segments are
						// skipped because longitude cannot be recovered from latitude on them.
						for (; slope != 0 && !((j > endPoint.latitude) ^ isReverse);) {
							if(isRemove){
								return;
							}
							xMoveDistance = isReverse ? getXMoveDistance(slope)
									: -1 * getXMoveDistance(slope);
							LatLng latLng;
							if (slope != Double.MAX_VALUE) {
								latLng = new LatLng(j, (j - intercept) / slope);
							} else {
								latLng = new LatLng(j, startPoint.longitude);
							}
							mMoveMarker.setPosition(latLng);

							// The camera move is posted to the UI thread and recenters on the
							// marker at the current zoom.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									aMap.animateCamera(CameraUpdateFactory
											.newLatLngZoom(
													mMoveMarker.getPosition(),
													aMap.getCameraPosition().zoom));
									aMap.invalidate();// 刷新地图
								}

							});
							try {
								// With TIME_INTERVAL at 30 ms, a segment takes about (latitude
								// span / step) × 30 ms.
								sleep(TIME_INTERVAL);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}

							j -= xMoveDistance;
						}

					}
					// Cleared only after every segment has played, so the button can start a new
					// playback.
					isshow=false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	
	boolean isshow=false;
	/**
	 * 获取头像
	 */
	void geticon(final MyPosition p, final List<MyPosition> myPositionlist) {

		// The bitmap is loaded on a worker thread. setUpMap then runs on the UI thread, where the
		// markers and the polyline are added.
		new Thread(new Runnable() {

			@Override
			public void run() {
				iconBp = ImageChace.getHttpBitmap(User.iconurl);
				PolylineActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						System.out
								.println(User.iconurl + "**" + iconBp);
						setUpMap(p, myPositionlist, iconBp);
					}
				});
			}
		}).start();
	}
}
