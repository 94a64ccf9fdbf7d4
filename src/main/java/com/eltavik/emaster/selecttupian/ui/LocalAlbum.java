package com.eltavik.emaster.selecttupian.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.ImageChace;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地相册多选: 网格列出手机里的图片(媒体库, 没有时扫描 SD 卡), 点图片勾选/取消,
 * "完成" 把选中图片的绝对路径加进 C.selectList 后关闭(调用者随后上传并清空 C.selectList).
 */
public class LocalAlbum extends BaseUi {

	private static final String[] IMAGE_EXT = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };
	private static final int SCAN_DEPTH = 4;

	private final List<String> images = new ArrayList<String>();
	private final Set<String> checked = new LinkedHashSet<String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService loader = Executors.newFixedThreadPool(2);
	private final LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private TextView finishView;
	private AlbumAdapter adapter;
	private int cell;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cell = getResources().getDisplayMetrics().widthPixels / 3;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(getResources().getColor(R.color.bule_title));
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		bar.setPadding(pad, pad, pad, pad);
		TextView back = new TextView(this);
		back.setText("返回");
		back.setTextColor(Color.WHITE);
		back.setTextSize(16);
		TextView title = new TextView(this);
		title.setText("选择图片");
		title.setTextColor(Color.WHITE);
		title.setTextSize(16);
		title.setGravity(Gravity.CENTER);
		finishView = new TextView(this);
		finishView.setTextColor(Color.WHITE);
		finishView.setTextSize(16);
		bar.addView(back);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(finishView);
		layout.addView(bar);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		adapter = new AlbumAdapter();
		grid.setAdapter(adapter);
		layout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(layout);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		finishView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				C.selectList.addAll(checked);
				setResult(RESULT_OK);
				finish();
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				if (!checked.remove(path)) {
					checked.add(path);
				}
				updateFinish();
				adapter.notifyDataSetChanged();
			}
		});
		updateFinish();
		loadImages();
	}

	@Override
	protected void onDestroy() {
		loader.shutdownNow();
		super.onDestroy();
	}

	private void updateFinish() {
		finishView.setText(checked.isEmpty() ? "完成" : "完成(" + checked.size() + ")");
	}

	/** 在后台找图片: 先查媒体库, 查不到时扫描 SD 卡; 按修改时间新的在前 */
	private void loadImages() {
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final List<String> found = new ArrayList<String>(queryMediaStore());
				if (found.isEmpty()) {
					scan(new File(ImageChace.getSDPath()), 0, found);
				}
				Collections.sort(found, new Comparator<String>() {
					@Override
					public int compare(String a, String b) {
						long ta = new File(a).lastModified(), tb = new File(b).lastModified();
						return ta == tb ? 0 : (ta > tb ? -1 : 1);
					}
				});
				handler.post(new Runnable() {
					@Override
					public void run() {
						images.clear();
						images.addAll(found);
						adapter.notifyDataSetChanged();
						if (images.isEmpty()) {
							toast("没有找到图片");
						}
					}
				});
			}
		});
	}

	private List<String> queryMediaStore() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).isFile()) {
					list.add(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private void scan(File dir, int depth, List<String> out) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File f : children) {
			if (f.isHidden()) {
				continue;
			}
			if (f.isDirectory()) {
				if (depth < SCAN_DEPTH) {
					scan(f, depth + 1, out);
				}
			} else if (isImage(f.getName())) {
				out.add(f.getAbsolutePath());
			}
		}
	}

	private static boolean isImage(String name) {
		String lower = name.toLowerCase();
		for (String ext : IMAGE_EXT) {
			if (lower.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	/** 按格子大小缩小解码 */
	private Bitmap decodeThumb(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= cell && options.outHeight / (sample * 2) >= cell) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout frame;
			ImageView image;
			TextView mark;
			if (convertView instanceof FrameLayout) {
				frame = (FrameLayout) convertView;
				image = (ImageView) frame.getChildAt(0);
				mark = (TextView) frame.getChildAt(1);
			} else {
				frame = new FrameLayout(LocalAlbum.this);
				frame.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
				image = new ImageView(LocalAlbum.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				frame.addView(image, new FrameLayout.LayoutParams(cell, cell));
				mark = new TextView(LocalAlbum.this);
				mark.setText("✓");
				mark.setTextColor(Color.WHITE);
				mark.setTextSize(18);
				mark.setGravity(Gravity.CENTER);
				mark.setBackgroundColor(0x882a8ce5);
				frame.addView(mark, new FrameLayout.LayoutParams(cell, cell));
			}
			final String path = images.get(position);
			mark.setVisibility(checked.contains(path) ? View.VISIBLE : View.GONE);
			image.setTag(path);
			Bitmap bm = thumbs.get(path);
			if (bm != null) {
				image.setImageBitmap(bm);
			} else {
				image.setImageResource(R.drawable.def_img);
				final ImageView target = image;
				loader.execute(new Runnable() {
					@Override
					public void run() {
						final Bitmap decoded = decodeThumb(path);
						if (decoded == null) {
							return;
						}
						thumbs.put(path, decoded);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (path.equals(target.getTag())) {
									target.setImageBitmap(decoded);
								}
							}
						});
					}
				});
			}
			return frame;
		}
	}
}
