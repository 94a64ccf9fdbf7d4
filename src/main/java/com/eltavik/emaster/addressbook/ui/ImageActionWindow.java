/*
 * Shows a full-width popup with two image buttons that start either the gallery picker or the
 * camera, with the result going to the owning Activity. The Activity then passes its
 * onActivityResult arguments to getImagePath, which turns them into a local file path. The camera
 * writes to one fixed file in the external storage root, so each new photo replaces the previous
 * one.
 */
package com.eltavik.emaster.addressbook.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.eltavik.emaster.file.FileUtils;
import com.eltavik.emaster.ui.R;

import java.io.File;

/**
 * 提供选择一张本地图库图片或由本地相机获得图片的popwindow
 */
public class ImageActionWindow extends PopupWindow{
	public static final int REQUEST_GETIMG=1;
	public static final int REQUEST_TAKEPHONE=2;
	private ImageView getimg;
	private ImageView takephone;
	
	private View v;
	private Activity activity;
	
	public ImageActionWindow(Context context) {
		super(context);
		// Results must come back through an Activity's onActivityResult, so any other Context is
		// rejected with an IllegalArgumentException.
		if(!(context instanceof Activity))
		{
			throw new IllegalArgumentException("context必须为Activity");
		}
		activity = (Activity) context;
		//获取渲染之后的view
		v = LayoutInflater.from(context).inflate(R.layout.message_imageaction, null);
		//添加视图
		setContentView(v);
		//设置背景与宽高
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// The content is measured at exactly the screen width with unbounded height, so the
		// popup's height matches its content laid out across the full width.
		v.measure(View.MeasureSpec.makeMeasureSpec(activity.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(v.getMeasuredHeight());
		
		setViews();
		setListener();
	}
	
    
    private void setViews() {
    	getimg=(ImageView) v.findViewById(R.id.getimg);
    	takephone=(ImageView) v.findViewById(R.id.takephone);
	}
	private void setListener() {
		getimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);  
                intent.setDataAndType(  
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
                activity.startActivityForResult(intent, REQUEST_GETIMG);  
			}
		});
		 takephone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android的相机      
		         if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
		        	 // The camera is told to save to a fixed file, and getImagePath rebuilds the
		        	 // same path; when storage is not mounted only a toast is shown and no
		        	 // activity starts.
		        	 in.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"superspace.jpg")));
		             activity.startActivityForResult(in, REQUEST_TAKEPHONE);// 用户点击了从相机获取    
				}else {
					Toast.makeText(activity, "sd卡不存在", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * 要在activity的onActivityResult(int requestCode, int resultCode, Intent
	 * data)调用才能useful本函数
	 * 
	 * @param requestCode
	 *            onActivityResult的requestCode
	 * @param resultCode
	 *            onActivityResult的resultCode
	 * @param data
	 *            onActivityResult的data
	 * @return 返回选取的图片本地路径, 如果从此操作未获得图片则返回null
	 */
	public String getImagePath(int requestCode, int resultCode, Intent data) 
	{
		// Returns null for an unknown request code or for any result other than RESULT_OK; for a
		// successful camera result the path is the external storage directory plus
		// '/superspace.jpg'.
		String imgPath = null;
		switch (requestCode)
		{
		case REQUEST_GETIMG:
			if (resultCode == Activity.RESULT_OK) 
			{
				Uri imgUri=data.getData();
				// A gallery result carries a content Uri, which FileUtils turns into a file path.
				imgPath = FileUtils.getPath(activity, imgUri);
			}
			break;
		case REQUEST_TAKEPHONE:
			if (resultCode == Activity.RESULT_OK) 
			{
				imgPath=Environment.getExternalStorageDirectory()+"/"+"superspace.jpg";
			}
			break;

		default:
			break;
		}
		return imgPath;
	}
}
