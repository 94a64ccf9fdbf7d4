package com.eltavik.emaster.util;

import android.os.Handler;
import android.os.Looper;

import com.eltavik.emaster.MyInterface.UploadFileCallBack;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 依次上传多个文件(后台线程, multipart, 见 UploadUtil), 在主线程回调:
 * 每个文件成功后 uploaded(回复里的 Content 对象, 含 Name, Path, Thumb, Size),
 * 全部完成后 uploaded("0"); 任一文件失败则 uploadError(原因) 并停止.
 */
public class AfinalUploadFile {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void startUploadFiles(final String url, List<File> files, final UploadFileCallBack callBack) {
		final List<File> list = new ArrayList<File>(files);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (File file : list) {
					String re = UploadUtil.uploadFile(file, url, "");
					if (re == null) {
						error("网络错误");
						return;
					}
					try {
						JSONObject json = new JSONObject(re);
						if (!json.optBoolean("Flag", false)) {
							error(json.optString("Content", re));
							return;
						}
						JSONObject content = json.optJSONObject("Content");
						deliver(content != null ? content.toString() : re);
					} catch (Exception e) {
						error(re);
						return;
					}
				}
				deliver("0");
			}

			private void deliver(final String result) {
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						callBack.uploaded(result);
					}
				});
			}

			private void error(final String result) {
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						callBack.uploadError(result);
					}
				});
			}
		}, "upload-files").start();
	}
}
