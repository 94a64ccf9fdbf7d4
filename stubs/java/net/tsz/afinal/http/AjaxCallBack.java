// Stand-in for afinal's AjaxCallBack (not served by any registry): the callback of a FinalHttp
// request. Callers override onStart/onLoading/onSuccess/onFailure; every method here is a no-op
// default, and all of them are called on the main looper.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	private boolean progress = true;
	private int rate = 1000;

	/** 请求开始前调用 */
	public void onStart() {
	}

	/** 进度: count 为总字节数 (未知时等于 current), current 为已传字节数; 至多每 rate 毫秒一次, 结束时再报一次 */
	public void onLoading(long count, long current) {
	}

	/** 下载时为目标 File, post 时为应答正文 String */
	public void onSuccess(T t) {
	}

	/** errorNo: HTTP 状态码, 连接或读写出错时为 0 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

	/** progress: 是否报告进度; rate: 两次 onLoading 之间的最少毫秒数 */
	public AjaxCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	public boolean isProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}
}
