/*
 * Runs HTTP tasks off the calling thread. Each addTask stamps the id on the BaseTask and submits a
 * worker to a cached thread pool. The worker calls onStart, optionally sleeps, performs the
 * request chosen by requestMethod, and passes the body or "HTTP_ERROR" to onComplete. Exceptions
 * go to onError, and onStop follows either way. The executor field is static, so all instances
 * share the one made by the latest constructor.
 */
package com.eltavik.emaster.base;

import android.content.Context;
import android.util.Log;

import com.eltavik.emaster.util.HttpClientUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous task pool
 * <p>
 */
public class BaseTaskPool {
	private Context context;
	private static ExecutorService taskPool;

	public BaseTaskPool(BaseFragment frag) {
		this.context = frag.getFraContext();
		taskPool = Executors.newCachedThreadPool();
	}

	public BaseTaskPool(BaseUi ui) {
		this.context = ui.getContext();
		taskPool = Executors.newCachedThreadPool();
	}

	public void addTask(int taskId, String taskUrl,
			HashMap<String, Object> taskArgs, BaseTask baseTask, int delayTime,
			int requestMethod) {
		// The id is set before submission so callbacks on the worker can read it with getId.
		baseTask.setId(taskId);
		try {
			taskPool.execute(new TaskThreead(context, taskUrl, taskArgs,baseTask, delayTime, requestMethod));
		} catch (Exception e) {
			taskPool.shutdown();
		}
	}

	public void addTask(int taskId, String taskUrl, BaseTask baseTask,
			int delayTime, int requestMethod) {
		baseTask.setId(taskId);
		try {
			taskPool.execute(new TaskThreead(context, taskUrl, null,baseTask, delayTime, requestMethod));
		} catch (Exception e) {
			taskPool.shutdown();
		}
	}

	public void addTask(int taskId, BaseTask baseTask, int delayTime,
			int requestMethod) {
		baseTask.setId(taskId);
		try {
			// With no URL the worker makes no request and reports "HTTP_ERROR" to onComplete.
			taskPool.execute(new TaskThreead(context, null, null,baseTask, delayTime, requestMethod));
		} catch (Exception e) {
			taskPool.shutdown();
		}
	}

	private class TaskThreead implements Runnable {
		private BaseTask baseTask;
		private String taskUrl;
		private HashMap<String, Object> taskArgs;
		private int delayTime = 0;
		private int requestMethod;
		private Context context;

		public TaskThreead(Context context,String taskUrl, HashMap<String, Object> taskArgs,
				 BaseTask baseTask, int delayTime,int requestMethod) {
			this.context = context;
			this.taskUrl = taskUrl;
			this.taskArgs = taskArgs;
			this.baseTask = baseTask;
			this.delayTime = delayTime;
			this.requestMethod = requestMethod;
		}
		

		@Override
		public void run() {
			try {
				baseTask.onStart();
				String result = null;
				// An interrupted sleep throws and reaches onError instead of onComplete.
				if (delayTime > 0) {
					Thread.sleep(delayTime);
				}
				HttpClientUtil client = new HttpClientUtil(taskUrl);
				// An unmatched requestMethod hits the empty default and leaves result null.
				if (taskUrl != null) {
					// request method: 0 GET, 1 POST, 2 PUT, 3 PATCH, 4 DELETE
					switch (requestMethod) {
					case 4:
						result = client.delete();
						break;
					case 0:
						result = client.get();
						Log.e("RESULT-GET",""+result);
						break;
					case 3:
						result = client.patch(taskArgs);
						break;
					case 1:
						result = client.post(taskArgs);
						break;
					case 2:
						result = client.put(taskArgs);
						break;
					default:
					}
				}
				// A null result is reported through onComplete as "HTTP_ERROR", not through
				// onError.
				if (result != null) {
					baseTask.onComplete(result);
				} else {
					baseTask.onComplete("HTTP_ERROR");
				}
			} catch (Exception e) {
				baseTask.onError(e.getMessage());
			} finally {
				// onStop's own exceptions are printed so they do not escape the worker thread.
				try {
					baseTask.onStop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
}
