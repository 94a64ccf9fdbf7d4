/*
 * Builds a two-column picker. The left ListView shows the key of each TreeSelectListData, and the
 * right ListView shows the values of the chosen key. A key tap records its index and swaps the
 * right column's data; a value tap reports the current key and that value to
 * TreeListOnClickListener. The data comes from a constructor or setData(), and both run init() to
 * rebuild the whole layout. setMaxHeight sets the view's height as a fraction of the screen
 * height.
 */
package com.eltavik.emaster.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.ui.R;

import java.util.List;

public class TreeSelectListView extends LinearLayout {
	ListView keyList, valueList;
	MyAdapter keyAdapter;
	MyValueAdapter valueAdapter;
	Context mContext;
	View mView;
	List<TreeSelectListData> list;

	TreeListOnClickListener mOnClickListener;
	/**
	 * A fraction from 0 to 1; only setMaxHeight stores a new value.
	 */
	float hight = 0.5f;

	@SuppressLint("NewApi")
	public TreeSelectListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	public TreeSelectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TreeSelectListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * list is assigned before init(), because init() returns early when it is null.
	 */
	public TreeSelectListView(Context context, List<TreeSelectListData> list) {
		super(context);
		this.list = list;
		init(context);
	}

	public TreeSelectListView(Context context, List<TreeSelectListData> list,
			TreeListOnClickListener mOnClickListener) {
		super(context);
		this.list = list;
		this.mOnClickListener = mOnClickListener;
		init(context);
	}

	void init(Context con) {
		mContext = con;
		// The layout of earlier data goes, so only one picker shows.
		removeAllViews();
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.tree_select_list_layout, null);
		setBackgroundColor(Color.parseColor("#ffffff"));
		keyList = (ListView) mView.findViewById(R.id.listView1);
		valueList = (ListView) mView.findViewById(R.id.listView2);
		// This return comes before addView(), so a null or empty list leaves the view with no
		// children.
		if (list == null || list.size() == 0)
			return;
		keyAdapter = new MyAdapter(list);
		// The right column starts with the first key's values, which matches keyAdapter's starting
		// index of 0.
		valueAdapter = new MyValueAdapter(list.get(0).getValue());
		keyList.setAdapter(keyAdapter);
		valueList.setAdapter(valueAdapter);
		keyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The index is updated before the data swap, so a later value tap reads the newly
				// chosen key through getKey().
				keyAdapter.setClickItem(position);
				valueAdapter.setDatd(list.get(position).getValue());
				// Scrolls the right column back to the top for the new key.
				valueList.setSelection(0);
			}

		});
		valueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick(keyAdapter.getKey(),
							valueAdapter.getItem(position));
				}
			}
		});
		addView(mView);
	}

	public void setOnClickListener(TreeListOnClickListener mOnClickListener) {
		// Takes a TreeListOnClickListener, not a View.OnClickListener. The value listener reads
		// this field at tap time, so setting it after init() still works.
		this.mOnClickListener = mOnClickListener;
	}

	public void setData(List<TreeSelectListData> list) {
		this.list = list;
		// init runs again in full and replaces the inflated layout with a new one.
		init(mContext);
	}

	@SuppressLint("NewApi")
	public void setMaxHeight(float size) {
		// A size outside 0 to 1 only logs and leaves the layout unchanged. Example: a size of 0.5
		// on a 1920-pixel-tall display gives a height of 960. mContext must be an Activity.
		if (size > 1 || size < 0) {
			Log.e("警告", "size介于0~1");
		} else {
			if (mContext != null) {
				hight = size;
				Display display = ((Activity) mContext).getWindowManager()
						.getDefaultDisplay();

				// 为获取屏幕宽、高
				Point point = new Point();
				display.getSize(point);
				int h = (int) (point.y * size);
				System.out.println(valueList.getHeight());
				// LayoutParams here is the LinearLayout nested class inherited from the outer
				// view.
				setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, h));
			}
		}
	}

	class MyAdapter extends BaseAdapter {

		List<TreeSelectListData> list;
		/**
		 * The selected key row, starting at 0; getView gives that row a grey background.
		 */
		int index = 0;

		public MyAdapter(List<TreeSelectListData> list) {
			this.list = list;
		}

		public void setClickItem(int n) {
			index = n;
			// Invalidating redraws all rows, so the old row loses its highlight.
			this.notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public StringModel getItem(int position) {
			return list.get(position).getKey();
		}

		public StringModel getKey() {
			return list.get(index).getKey();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call. Other rows never reset their background, so a
			// reused highlighted row would stay grey.
			View view = null;
			TextView t;
			view = LayoutInflater.from(mContext).inflate(
					R.layout.treeselectlist_item, null);
			t = (TextView) view.findViewById(R.id.text);

			t.setTextColor(Color.parseColor("#0099ff"));
			t.setText(list.get(position).getKey().getName());
			if (index == position)
				view.setBackgroundColor(Color.parseColor("#eeeeee"));
			System.out.println("dsad");
			return view;
		}

	}

	class MyValueAdapter extends BaseAdapter {

		List<StringModel> list;

		public MyValueAdapter(List<StringModel> list) {
			this.list = list;
		}

		/**
		 * Replaces the reference without copying and redraws the column.
		 */
		public void setDatd(List<StringModel> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public StringModel getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every value row reports id 0.
			return 0;
		}

		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			TextView t;
			view = LayoutInflater.from(mContext).inflate(
					R.layout.treeselectlist_item, null);
			t = (TextView) view.findViewById(R.id.text);
			t.setText(list.get(position).getName());
			t = (TextView) view.findViewById(R.id.text);
			// Each value row gets the same grey as the selected key row.
			view.setBackgroundColor(Color.parseColor("#eeeeee"));
			System.out.println("value");
			return view;
		}

	}

	public interface TreeListOnClickListener {
		public void onClick(StringModel key, StringModel value);
	}
}
