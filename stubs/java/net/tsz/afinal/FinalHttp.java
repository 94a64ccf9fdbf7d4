// Stand-in for afinal's FinalHttp (not served by any registry): real HTTP with HttpURLConnection,
// each request on its own thread, its AjaxCallBack called on the main looper. Callers download
// files (optionally resuming) and post files as multipart/form-data.
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;

public class FinalHttp {

	/** 下载 url 到 target 文件, 成功时 onSuccess 收到该 File */
	public HttpHandler download(String url, String target, AjaxCallBack<File> callBack) {
		return download(url, target, false, callBack);
	}

	/** isResume: 目标文件已存在时从其末尾续传 (Range 请求) */
	public HttpHandler download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		return start(new HttpHandler(url, null, new File(target), isResume, callBack));
	}

	/** 以 multipart/form-data post params, 成功时 onSuccess 收到应答正文 (String) */
	public <T> HttpHandler post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		return start(new HttpHandler(url, params, null, false, callBack));
	}

	private static HttpHandler start(HttpHandler handler) {
		Thread t = new Thread(handler, "FinalHttp");
		t.setDaemon(true);
		t.start();
		return handler;
	}
}
