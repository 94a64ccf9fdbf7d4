/*
 * Starts an external business-card recognition app through OpenApi as soon as the screen is
 * created, and relays what it finds back to whoever started this activity. If that app is missing,
 * a toast appears and its download link is opened instead. A successful recognition returns the
 * vCard text and cropped image path in onActivityResult. Those are handed to UiAddCardForResult,
 * started with request code 2019. When that activity answers with result code 2019, this one
 * passes the same code and data up to its own caller and finishes.
 */
package com.eltavik.emaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.intsig.openapilib.OpenApi;
import com.intsig.openapilib.OpenApiParams;

public class UiAddCard extends Activity {
	/**
	 * 4096 + 1 = 4097; onActivityResult matches the recognition reply on this value.
	 */
	private static final int REQUEST_CODE_RECOGNIZE = 4096 + 1; // 请求码
	OpenApi openApi = OpenApi.instance("YOUR_CAMCARD_APP_KEY");
	OpenApiParams params;

	{
		// 设置OpenApiParams参数
		params = new OpenApiParams() {
			{
				// 设置识别语言
				setRecognizeLanguage("");
				// 设置返回结果中需要裁剪后的名片图像
				setReturnCropImage(true);
				// 设置使用名片全能王的保存名片对话框
				setSaveCard(true);
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_add_card);

		// Recognition is launched every time onCreate runs, so a recreated activity starts a new
		// capture.
		testRecognizeCapture();
	}

	/**
	 * Two checks run in order: first that the recognition app is installed, then that the
	 * installed one supports OpenApi.
	 */
	public void testRecognizeCapture() {
		// 判断是否安装了名片全能王
		if (openApi.isCamCardInstalled(this)) {
			// 检查安装的名片全能王是否支持OpenApi
			if (openApi.isExistAppSupportOpenApi(this)) {
					//使用名片全能王调用摄像头拍摄图像和识别的功能
					//识别结果在onActivityResult的data中返回
					openApi.recognizeCardByCapture(this, REQUEST_CODE_RECOGNIZE, params);
			}
			else {
				Toast.makeText(this, "No app support openapi", Toast.LENGTH_LONG).show();
				System.out.println("camcard download link:" + openApi.getDownloadLink());
			}
		}
		// 用户没有安装名片全能王,使用名片全能王的下载推广链接
		else {
			Toast.makeText(
					this,
					"需安装全能名片王才能开通此功能",
					Toast.LENGTH_LONG).show();
			System.out.println("camcard download link:" + openApi.getDownloadLink());
			// ACTION_VIEW on the download link lets the system choose an app, such as a browser,
			// to open it.
			Uri uri = Uri.parse(openApi.getDownloadLink());  
			Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			startActivity(it);  
		}
	}
	
	/**
	 * Unlike capture, this path checks only for OpenApi support, not separately for installation.
	 */
	public void testRecognizeImage(String imagePath) {
			// 检查安装的名片全能王是否支持OpenApi
			if (openApi.isExistAppSupportOpenApi(this)) {
				openApi.recognizeCardByImage(this, imagePath,
						REQUEST_CODE_RECOGNIZE, params);
			}
			else {
				Toast.makeText(this, "No app support openapi", Toast.LENGTH_LONG).show();
				System.out.println("camcard download link:" + openApi.getDownloadLink());
			}
	}

	// 处理名片全能王识别结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2019 is both the request code in showResult and the result code UiAddCardForResult sets.
		// Checking it before RESULT_OK, and for any request code, relays the parsed contact fields
		// upward.
		if (resultCode == 2019) {
			setResult(resultCode, data);
			finish();
		} else if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_RECOGNIZE:
				// These extra keys match the ones showResult forwards and UiAddCardForResult
				// reads.
				showResult(data.getStringExtra("result_vcf"),
						data.getStringExtra("result_trimed_image"));
				break;
			}
		} else {
			if (data != null) {
				data.getIntExtra("error-code", 200);
				data.getStringExtra("error-message");
			}
			// A cancelled or failed recognition closes this screen without setting a result of its
			// own.
			finish();
		}

	}

	private void showResult(String result_vcf, String imagePath) {
		Intent intent = new Intent(this, UiAddCardForResult.class);
		intent.putExtra("result_vcf", result_vcf);
		intent.putExtra("result_trimed_image", imagePath);
		startActivityForResult(intent, 2019);
	}
}
