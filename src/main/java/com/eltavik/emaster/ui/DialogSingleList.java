/*
 * Shows a single-choice list of names in the same right-docked window layout. The int extra "FLAG"
 * picks the source: 4 reads the MapExecutor singleton and 5 reads MapCustodian, with 4 used when
 * the extra is absent. Tapping a row returns that entry's name and id as "resultName" and
 * "resultId" with RESULT_OK. onTaskComplete handles task ids 1004 and 1005 by reading a boolean
 * "Flag" from the JSON reply.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.model.MapCustodian;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogSingleList extends BaseUi implements AdapterView.OnItemClickListener {

	/**
	 * These match the values callers put in "FLAG". With any other value getCount returns 0 and
	 * onItemClick does nothing.
	 */
	private static final int EXECUTOR = 4, CUSTODIAN = 5;
	ListView singListView;
	String content, url;
	int flag;
	SingleListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_single_list);
		flag = getIntent().getIntExtra("FLAG", EXECUTOR);
		init();
		setParams();
	}

	private void init() {
		adapter = new SingleListAdapter(this);
		singListView = (ListView) findViewById(R.id.list_single);
		singListView.setAdapter(adapter);
		singListView.setOnItemClickListener(this);
	}

	@SuppressLint("NewApi")
	public void setParams() {
		setFinishOnTouchOutside(true);
		Window dialogWindow = getWindow();
		WindowManager m = dialogWindow.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		Point outSize = new Point();
		d.getSize(outSize);
		int iWidth = outSize.x;
		dialogWindow.setWindowAnimations(R.style.dialog_anim);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		// Same placement as in the other dialogs: a left offset of 20% of the screen width and a
		// width of 80%, at full height.
		lp.x = (int) (iWidth * 0.2);
		lp.y = 0;
		lp.width = (int) (iWidth * 0.8);
		dialogWindow.setAttributes(lp);
		dialogWindow.setLayout(lp.width, WindowManager.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position indexes the same singleton the adapter shows, so row n returns
		// entry n of that collection.
		switch (flag) {
		case EXECUTOR:
		
			Intent resultIntent = new Intent();
			resultIntent.putExtra("resultName", MapExecutor.getInstance().get(position).getName());
			resultIntent.putExtra("resultId", MapExecutor.getInstance().get(position).getId());
			setResult(RESULT_OK, resultIntent);
			this.finish();

			break;
			
		case CUSTODIAN:
			
			Intent result = new Intent();
			result.putExtra("resultName", MapCustodian.getInstance().get(position).getName());
			result.putExtra("resultId", MapCustodian.getInstance().get(position).getId());
			setResult(RESULT_OK, result);
			this.finish();
			
			break;
		}
	}

	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		// For both ids the loading bar is hidden, and the activity finishes whether "Flag" is true
		// or false. It stays open only when the reply is not valid JSON or has no boolean "Flag",
		// which ends in the JSONException catch.
		switch (taskId) {
		case 1004:
			hideLoadBar();
			try {
				JSONObject jo = new JSONObject(result);
				boolean flag = jo.getBoolean("Flag");
				if (flag) {
					toast("编辑成功");

				}
				this.finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case 1005:
			hideLoadBar();
			try {
				JSONObject jo = new JSONObject(result);
				boolean flag = jo.getBoolean("Flag");
				if (flag) {
					toast("编辑成功");

				}
				this.finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			toast("编辑成功");

			break;
		}

	}

	/**
	 * Reads the outer flag on every call, so the list always matches the collection the dialog was
	 * opened for. getItem and getItemId return placeholders because all lookups go straight to the
	 * singletons.
	 */
	public class SingleListAdapter extends BaseAdapter {
		private Context context;

		public SingleListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			if (flag == EXECUTOR) {
				return MapExecutor.getInstance().size();
			} else if (flag == CUSTODIAN) {
				return MapCustodian.getInstance().size();
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemContent content;
			// View-holder pattern: each row view is inflated once, its TextView is cached in the
			// tag, and recycled views reuse that cached reference.
			if (convertView == null) {
				content = new ListItemContent();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_dialog_single, null);
				content.content = (TextView) convertView.findViewById(R.id.single_content);
				convertView.setTag(content);
			} else {
				content = (ListItemContent) convertView.getTag();
			}

			// The text is set only when AppUtil.isEntityString accepts the name.
			if (flag == EXECUTOR) {
				String name = MapExecutor.getInstance().get(position).getName();
				if(AppUtil.isEntityString(name))
					content.content.setText(name);
			}
			if (flag == CUSTODIAN) {
				String name = "";
				if( MapCustodian.getInstance().size()==0){
					name = "无监督人";
				}else{
					name = MapCustodian.getInstance().get(position).getName();
				}
				
				if(AppUtil.isEntityString(name))
					content.content.setText(name);
			}

			return convertView;
		}

		/**
		 * Holder stored in each row's tag so getView avoids repeating findViewById.
		 */
		public final class ListItemContent {
			public TextView content;
		}
	}
}
