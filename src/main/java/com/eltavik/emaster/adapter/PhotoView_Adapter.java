package com.eltavik.emaster.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.eltavik.emaster.MyImgView.PhotoView;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.ImageChace;

import java.util.List;

/**
 * 大图浏览的分页: 每页一个可缩放的 PhotoView. 先显示缩略图(StringModel.getImgBm), 再在后台取原图
 * (StringModel.getName 是原图地址, 缓存在 C.dircache, 文件名为地址里的 '/' 换成 '-'). 单击图片回调 Click.click().
 */
public class PhotoView_Adapter extends PagerAdapter {

	public interface Click {
		void click();
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final Context mContext;
	private final List<StringModel> mList;
	private final Click mClick;

	public PhotoView_Adapter(Context context, List<StringModel> list, Click click) {
		mContext = context;
		mList = list;
		mClick = click;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final PhotoView p = new PhotoView(mContext);
		StringModel item = mList.get(position);
		if (item.getImgBm() != null) {
			p.setImageBitmap(item.getImgBm());
		} else {
			p.setImageResource(R.drawable.def_img);
		}
		p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClick != null) {
					mClick.click();
				}
			}
		});
		container.addView(p, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final String url = item.getName();
		if (url != null && url.length() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String cacheName = url.replace("/", "-");
					Bitmap bm = ImageChace.getbitBitmapforname(cacheName);
					if (bm == null && url.startsWith("http")) {
						bm = ImageChace.getHttpBitmap(url);
						if (bm != null) {
							ImageChace.storeImageToSDCARD(bm, cacheName);
						}
					}
					if (bm == null) {
						bm = ImageChace.getbitBitmap(url);
					}
					final Bitmap result = bm;
					if (result != null) {
						MAIN.post(new Runnable() {
							@Override
							public void run() {
								p.setImageBitmap(result);
							}
						});
					}
				}
			}, "photo").start();
		}
		return p;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
