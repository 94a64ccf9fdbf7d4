// Stand-in for the card scanner's OpenApi (not served by any registry): the client side of an
// outside business-card scanner app. A recognition is an intent with ACTION_RECOGNIZE for
// startActivityForResult; the scanner counts as installed only when some activity answers that
// action, which none does here, so the callers report it unavailable. A test may register such an
// activity, or deliver what the scanner would send back (extras "result_vcf" and
// "result_trimed_image") through onActivityResult.
package com.intsig.openapilib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OpenApi {

	static final String ACTION_RECOGNIZE = "com.intsig.openapilib.RECOGNIZE";

	private final String appKey;

	private OpenApi(String appKey) {
		this.appKey = appKey;
	}

	public static OpenApi instance(String appKey) {
		return new OpenApi(appKey);
	}

	public boolean isCamCardInstalled(Context context) {
		return !context.getPackageManager().queryIntentActivities(new Intent(ACTION_RECOGNIZE), 0).isEmpty();
	}

	/** 已装的扫描应用能接收识别请求 */
	public boolean isExistAppSupportOpenApi(Context context) {
		return isCamCardInstalled(context);
	}

	/** 扫描应用的下载页 */
	public String getDownloadLink() {
		return "https://scanner.example/download";
	}

	/** 让扫描应用拍摄并识别名片, 结果回到 activity 的 onActivityResult */
	public void recognizeCardByCapture(Activity activity, int requestCode, OpenApiParams params) {
		activity.startActivityForResult(request(params), requestCode);
	}

	/** 让扫描应用识别 imagePath 处的名片图片, 结果回到 activity 的 onActivityResult */
	public void recognizeCardByImage(Activity activity, String imagePath, int requestCode, OpenApiParams params) {
		activity.startActivityForResult(request(params).putExtra("image_path", imagePath), requestCode);
	}

	private Intent request(OpenApiParams params) {
		Intent i = new Intent(ACTION_RECOGNIZE);
		i.putExtra("app_key", appKey);
		if (params != null) {
			i.putExtra("recognize_language", params.getRecognizeLanguage());
			i.putExtra("return_crop_image", params.isReturnCropImage());
			i.putExtra("save_card", params.isSaveCard());
		}
		return i;
	}
}
