/*
 * Shows and edits the signed-in user's profile, read from and written back to the static User
 * fields, and lets the user replace the avatar or sign out. An avatar change runs through a chain
 * of activity results: the popup menu starts the camera or the gallery, onActivityResult passes
 * either image to crop, and the crop result is saved to a file and uploaded on a background thread
 * whose reply is posted to handler. Profile edits go out through doTaskAsync under task id 1039
 * and come back in onTaskComplete. Sign-out clears stored preferences and shared singletons,
 * schedules the login screen through AlarmManager and exits the application.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.intsig.openapilib.OpenApi;
import com.intsig.openapilib.OpenApiParams;
import com.eltavik.emaster.addressbook.model.AddressbookMap;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.base.LocationApplication;
import com.eltavik.emaster.model.MapAnnouncement;
import com.eltavik.emaster.model.MapDaysClaendar;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.MapTeamMembers;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.BitmapUtils;
import com.eltavik.emaster.util.ImageManager;
import com.eltavik.emaster.util.UploadUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UiUserInfo extends BaseUi implements View.OnClickListener{
	
  
	OpenApi openApi;
	OpenApiParams params;
	Context context;
	
	
	/** 用来标识请求照相功能的activity */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	/** 用来标识请求gallery的activity */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/** 用来标识裁剪 */
	private static final int PHOTO_REQUEST_CUT = 3;
	/** 调用照相机时指定得存放照相的目录文件 */
	private static final String PHOTO_FILE_NAME = "my_face.jpg";
	/** 头像的文件 */
	private File tempFile;
	
	TextView photoIcon;
	TextView backView;
	TextView userName;
	public ImageView userFace; //用户头像
	
	RelativeLayout faceChoose;
	LinearLayout photoLayout;
	LinearLayout albumLayout;
	LinearLayout cancelLayout;
	PopupWindow bottomMenu;
	private PopupWindow popupWindow;
	FrameLayout forPopup;
	TextView editView;
	EditText userPosition;
	EditText userDes;
	EditText userCellphone;
	EditText userTel;
	EditText userEmail;
	
	Button quitBtn;//退出账号
	
	/**
	 * Dim overlay shown behind the avatar popup; tapping it closes the popup the same way the
	 * cancel row does.
	 */
	View translucent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_user_info);
		// photoIcon and backView draw glyphs from the bundled icon font, so they get this typeface
		// rather than the one returned by gettypeface().
		Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		photoIcon = (TextView)findViewById(R.id.take_photo);
		photoIcon.setTypeface(typeface);
		
		backView = (TextView)findViewById(R.id.back);
		backView.setTypeface(typeface);
		userFace = (ImageView)findViewById(R.id.user_face);
		// Must come after userFace is looked up, because getFace loads the avatar into that view.
		getFace();
		userName = (TextView)findViewById(R.id.user_name);
	    userPosition = (EditText)findViewById(R.id.user_position);
	    userDes = (EditText)findViewById(R.id.user_des);
	    userCellphone = (EditText)findViewById(R.id.user_cellphone);
	    userTel = (EditText)findViewById(R.id.user_tel);
	    userEmail = (EditText)findViewById(R.id.user_email);
	    editView = (TextView)findViewById(R.id.edit_userinfo);
	    editView.setTypeface(gettypeface());
	    editView.setOnClickListener(this);
	    
	    userName.setText(User.username);
	    
	    // A field equal to the string "null" is shown as 暂无 (none). Because equals is called on
	    // each User field, all five must be non-null when this screen opens.
	    if(User.Position.equals("null")){
	    	userPosition.setText("暂无");
	    }else {
	    	userPosition.setText(User.Position);
	    }
	    
	    if(User.Description.equals("null")){
	    	userDes.setText("暂无");
	    }else {
	    	userDes.setText(User.Description);
	    }
	    
	    if(User.PhoneNumber.equals("null")){
	    	userCellphone.setText("暂无");
	    }else {
	    	userCellphone.setText(User.PhoneNumber);
	    }
	    
	    if(User.TelPhone.equals("null")){
	    	userTel.setText("暂无");
	    }else {
	    	userTel.setText(User.TelPhone);
	    }
	    
	    if(User.Email.equals("null")){
	    	userEmail.setText("暂无");
	    }else {
	    	userEmail.setText(User.Email);
	    }
	    
	    faceChoose = (RelativeLayout)findViewById(R.id.face_layout);
	    faceChoose.setOnClickListener(this);
	    
	    
	    
	    
	    // Used only as the anchor view for showAtLocation when the avatar menu opens.
	    forPopup = (FrameLayout)findViewById(R.id.forPopup);
	    
	    
	    
	    translucent = findViewById(R.id.user_info_translucent);
	    translucent.setOnClickListener(this);
	    
	    quitBtn = (Button)findViewById(R.id.quit_account);
		quitBtn.setOnClickListener(this);
		
	}
	
	/**
	 * Closes with the same left-in, right-out slide that onKeyDown uses for Back.
	 */
	public void forBack(View view) {
		finish();
		overridePendingTransition(R.anim.move_left_in_activity,
				R.anim.move_right_out_activity);
	}
	
	/**
	 * Passes User.iconurl, R.drawable.face and a 75 by 75 size to ImageManager; after a successful
	 * upload the handler points User.iconurl at the new image.
	 */
	private void getFace(){
		ImageManager.from(this).displayImage(userFace,
				User.iconurl, R.drawable.face, 75, 75);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.face_layout://更改头像
			// A new popup is inflated on every tap and kept in popupWindow. The carme, photo, can
			// and overlay cases all dismiss it, so they rely on this case having run first.
			View cView = LayoutInflater.from(this).inflate(R.layout.selecticon, null);
		    popupWindow = new PopupWindow(cView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    popupWindow.setOutsideTouchable(true);
		    final Animation apl = new AlphaAnimation(0.0f, 1.0f);
			apl.setDuration(300);
			translucent.setAnimation(apl);
			translucent.setVisibility(View.VISIBLE);
			
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			// Not focusable, so the activity keeps receiving key events and onKeyDown can close
			// the popup on Back.
			popupWindow.setFocusable(false);
			popupWindow.showAtLocation(forPopup, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// The menu rows route their clicks back into this same onClick.
			photoLayout = (LinearLayout)cView.findViewById(R.id.carme);
			photoLayout.setOnClickListener(this);
			albumLayout = (LinearLayout)cView.findViewById(R.id.photo);
			albumLayout.setOnClickListener(this);
			cancelLayout = (LinearLayout)cView.findViewById(R.id.can);
			cancelLayout.setOnClickListener(this);
			
			break;
		case R.id.carme://照相
			popupWindow.dismiss();
			translucent.setVisibility(View.GONE);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera gets a target file only when external storage is mounted. The camera
			// branch of onActivityResult rebuilds the same path from PHOTO_FILE_NAME, so both
			// places must use that name.
			if (hasSDcard()) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
			}
			startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
			break;
		case R.id.photo://相册
			popupWindow.dismiss();
			translucent.setVisibility(View.GONE);
			Intent intentCamera = new Intent(Intent.ACTION_PICK);
			intentCamera.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentCamera, PHOTO_REQUEST_GALLERY);
			break;
		case R.id.can://取消
			popupWindow.dismiss();
			
			Animation alp = new AlphaAnimation(1.0f,0.0f);
			alp.setDuration(300);
			translucent.setAnimation(alp);
			translucent.setVisibility(View.GONE);
			break;
		case R.id.edit_userinfo://提交修改
			// Id and Name are sent unchanged, alongside the four edited fields. The email field is
			// shown on screen but is not part of this payload.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Id", User.userid);
			map.put("Name", User.username);
			map.put("Position", userPosition.getText().toString());
			map.put("TelPhone", userTel.getText().toString());
			map.put("PhoneNumber", userCellphone.getText().toString());
			map.put("Description", userDes.getText().toString());
			
			// User is updated before the server replies, so the edited values stay in memory even
			// when the reply has Flag false.
			User.Position = userPosition.getText().toString();
			User.TelPhone = userTel.getText().toString();
			User.Description = userDes.getText().toString();
			User.PhoneNumber = userCellphone.getText().toString();
			
			showLoadBar();
			// Task id 1039 links this request to the matching case in onTaskComplete.
			doTaskAsync(1039, C.api.editUserInfo, map, 1);
			break;
		case R.id.quit_account://退出当前账号
			// Sign-out: every entry in the userInfo preferences file is removed, while the
			// differently cased UserInfo file only has UserId set to an empty string. The two
			// names refer to separate files.
			SharedPreferences settings=getSharedPreferences("userInfo", MODE_PRIVATE); 
			SharedPreferences.Editor editor=settings.edit();  
			editor.clear();  
			editor.commit();

			editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
			editor.putString("UserId", "");
			editor.commit();
			
			MapAllMembers.getInstance().gettestlist().clear();
			AddressbookMap.map.clear();
			
			// The service is unbound only when UiMain holds a connection.
			if (UiMain.serviceConnection != null) {
				getApplicationContext().unbindService(UiMain.serviceConnection);
			}
			
			MapExecutor.getInstance().clear();
			MapAllMembers.getInstance().clear();
			AddressbookMap.map.clear();
			
			
			User.userid = "";
			User.username = "";
			User.userkey = "";
			MapAnnouncement.getInstance().clear();
			MapTeamMembers.getInstance().clear();
			MapDaysClaendar.getInstance().clear();
			
			// The login screen is scheduled 1000 ms ahead and then the application exits, so
			// UiLogin opens after the shutdown. FLAG_UPDATE_CURRENT makes any pending intent
			// already held for request code 0 and this target take the new extras.
			Intent intent1 = new Intent(UiUserInfo.this, UiLogin.class);  
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			PendingIntent restartIntent = PendingIntent.getActivity(UiUserInfo.this, 
					0, intent1,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  
			//退出程序  
			AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);  
			mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, restartIntent); // 1秒钟后重启应用
			LocationApplication.getInstance().exit();
			
			
			break;
			// Tapping the overlay behaves like the cancel row: the popup closes and the overlay
			// fades out over 300 ms.
			case R.id.user_info_translucent:
				popupWindow.dismiss();
				
				Animation alpTrans = new AlphaAnimation(1.0f,0.0f);
				alpTrans.setDuration(300);
				translucent.setAnimation(alpTrans);
				translucent.setVisibility(View.GONE);
				break;
		}
	}
	
	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		switch (taskId) {
		case 1039:
			hideLoadBar();
			Log.e("editUserInfo", ""+result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean flag = jsonObject.getBoolean("Flag");
				if(flag){
					toast("提交成功");
				}else {
					toast("提交失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		}
	}
	
	
	
	
	
	
	private static final int REQUEST_CODE_RECOGNIZE = 0x1001;
	
	public void testRecognizeImage(String path) {
		if (openApi.isExistAppSupportOpenApi(this)) {
			openApi.recognizeCardByImage(this, path, REQUEST_CODE_RECOGNIZE, params);
		} else {
			Toast.makeText(this, "No app support openapi", Toast.LENGTH_LONG).show();
			System.out.println("camcard download link:" + openApi.getDownloadLink());
		}
	}
	
	private void recgonizeCapture() {
		if (openApi.isCamCardInstalled(this)) {
			if (openApi.isExistAppSupportOpenApi(this)) {
				openApi.recognizeCardByCapture(this, REQUEST_CODE_RECOGNIZE, params);

			} else {
				Toast.makeText(this, "No app support openapi", Toast.LENGTH_LONG).show();
				System.out.println("camcard download link:" + openApi.getDownloadLink());
			}
		} else {
			Toast.makeText(this, "No CamCard", Toast.LENGTH_LONG).show();
			System.out.println("camcard download link:" + openApi.getDownloadLink());
		}
	}
	
	
	/**
	 * Gallery and camera results are accepted only with RESULT_OK and are both sent to crop; only
	 * the crop result is uploaded. The crop branch does not test resultCode.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_REQUEST_GALLERY
				&& resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA
				&& resultCode == RESULT_OK) {
			if (hasSDcard()) {
				// Reads back the file that the camera was told to write in onClick.
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));

			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// crop asked for return-data, so the cropped bitmap arrives in the data extra. A
				// null data intent throws here and is caught below, so nothing is uploaded.
				bitmap = data.getParcelableExtra("data");
				
				file = BitmapUtils.saveBitmapFile(bitmap, PHOTO_FILE_NAME);
				
				showLoadBar();
				// The upload runs off the UI thread. bitmap, file and uploadResult are fields so
				// that both this Runnable and the handler can reach them, and the reply travels in
				// a message with what equal to 1.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						uploadResult = UploadUtil.
								uploadFile(file, C.api.uploadFace, C.userId);
						Message msg = handler.obtainMessage();
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("result", uploadResult);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public Bitmap bitmap;
	File file;
	String uploadResult;
	
	/**
	 * Created on the main thread, so view updates made here are safe. A result that
	 * AppUtil.isEntityString rejects counts as a failed upload. When Flag is true, the reply's Id
	 * becomes the new icon URL for both the member map and User, and the image loader's file cache
	 * is flushed so the old avatar is not loaded from disk again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hideLoadBar();
				String result = msg.getData().getString("result");
				if(!AppUtil.isEntityString(result)){
					toast("上传失败");
					break;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean flag = jsonObject.getBoolean("Flag");
					if(flag){
						toastOK("上传成功");
						userFace.setImageBitmap(bitmap);
						MapAllMembers.getInstance().getMembersById(User.userid).setUrl(jsonObject.getString("Id"));
						User.isUploadOk = true;
						User.iconurl = jsonObject.getString("Id");
						
						ImageLoader loader = ImageLoaderFactory.create(UiUserInfo.this);
						loader.flushFileCache(); 
						
					}else{
						toast("上传失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			}
		}
	};
	
	/**
	 * Asks a crop activity for a 1:1 area scaled to 300 by 300 pixels and returned inline in the
	 * data extra, which the PHOTO_REQUEST_CUT branch then reads.
	 */
	private void crop(Uri uri) {
	    // 裁剪图片意图
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("outputX", 300);
	    intent.putExtra("outputY", 300);
	    intent.putExtra("outputFormat", "JPEG");// 图片格式
	    intent.putExtra("noFaceDetection", true);// 取消人脸识别
	    intent.putExtra("return-data", true);
	    // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
	    startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Returns true only when the state is MEDIA_MOUNTED, so a read-only mount is treated as no
	 * storage.
	 */
	private boolean hasSDcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * With the avatar popup open, Back closes it and fades out the overlay. Otherwise Back closes
	 * the activity with the same slide animation as forBack.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
				Animation alpTrans = new AlphaAnimation(1.0f,0.0f);
				alpTrans.setDuration(300);
				translucent.setAnimation(alpTrans);
				translucent.setVisibility(View.GONE);
				return super.onKeyDown(keyCode, event);
			}
			finish();
			overridePendingTransition(R.anim.move_left_in_activity,
					R.anim.move_right_out_activity);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

}
