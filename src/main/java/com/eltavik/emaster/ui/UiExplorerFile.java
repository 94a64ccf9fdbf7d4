package com.eltavik.emaster.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.util.ImageChace;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选文件: 从 intent 的 data 目录(不存在时为 SD 卡根目录)开始浏览, 点文件夹进入, 点"上一级"返回,
 * 点文件则 setResult(RESULT_OK, data = file:// 地址) 并关闭.
 */
public class UiExplorerFile extends BaseUi {

	private File root;
	private File current;
	private final List<File> files = new ArrayList<File>();
	private TextView title;
	private FileAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = null;
		Uri data = getIntent().getData();
		if (data != null && data.getPath() != null && new File(data.getPath()).isDirectory()) {
			root = new File(data.getPath());
		}
		if (root == null) {
			root = new File(ImageChace.getSDPath());
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(getResources().getColor(R.color.bule_title));
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		bar.setPadding(pad, pad, pad, pad);
		TextView back = new TextView(this);
		back.setText("取消");
		back.setTextColor(Color.WHITE);
		back.setTextSize(16);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		title = new TextView(this);
		title.setTextColor(Color.WHITE);
		title.setTextSize(16);
		title.setGravity(Gravity.CENTER);
		title.setSingleLine(true);
		bar.addView(back);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		layout.addView(bar);
		ListView list = new ListView(this);
		adapter = new FileAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = files.get(position);
				if (f == null) {
					open(current.getParentFile());
				} else if (f.isDirectory()) {
					open(f);
				} else {
					setResult(RESULT_OK, new Intent().setData(Uri.fromFile(f)));
					finish();
				}
			}
		});
		layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(layout);
		open(root);
	}

	/** 列出目录: 不在起始目录时第一行是"上一级"(null), 然后文件夹在前, 文件在后, 各按名字排序 */
	private void open(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		current = dir;
		files.clear();
		if (!dir.equals(root) && dir.getParentFile() != null) {
			files.add(null);
		}
		File[] children = dir.listFiles();
		if (children != null) {
			List<File> sorted = new ArrayList<File>(Arrays.asList(children));
			Collections.sort(sorted, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File f : sorted) {
				if (!f.isHidden()) {
					files.add(f);
				}
			}
		}
		title.setText(dir.getPath());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		if (current != null && !current.equals(root) && current.getParentFile() != null) {
			open(current.getParentFile());
		} else {
			super.onBackPressed();
		}
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(UiExplorerFile.this);
			int pad = (int) (14 * getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setTextSize(16);
			tv.setTextColor(Color.BLACK);
			File f = files.get(position);
			if (f == null) {
				tv.setText("返回上一级");
			} else if (f.isDirectory()) {
				tv.setText("[文件夹] " + f.getName());
			} else {
				tv.setText(f.getName() + "  (" + size(f.length()) + ")");
			}
			return tv;
		}
	}

	private static String size(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		if (bytes < 1024 * 1024) {
			return bytes / 1024 + "K";
		}
		return String.format("%.1fM", bytes / 1024f / 1024f);
	}
}
