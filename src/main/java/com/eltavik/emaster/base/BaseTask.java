package com.eltavik.emaster.base;

/**
 * 异步任务：BaseTaskPool 在工作线程中依次调用 onStart、onComplete 或 onError、onStop。
 * 任务 id 由 addTask 通过 setId 写入，回调里用 getId() 取回。
 */
public class BaseTask {
	private int id = 0;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void onStart() {
	}

	public void onComplete(String httpResult) {
	}

	public void onError(String error) {
	}

	public void onStop() {
	}
}
