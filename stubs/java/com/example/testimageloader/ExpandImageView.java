// Stand-in for the outside image view com.example.testimageloader.ExpandImageView (not served by
// any registry): an ImageView, inflated from layouts, that loads its picture through ImageLoader
// and can be drawn clipped to a circle (Isround).
package com.example.testimageloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.testimageloader.imgloader.ImageLoader;

public class ExpandImageView extends ImageView {

	private boolean round;
	private final Path clip = new Path();

	public ExpandImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 先显示 defaultRes, 载入 url (网络地址或本地路径) 成功后换成该图片 */
	public void loadImage(ImageLoader loader, String url, int defaultRes) {
		loader.display(this, url, defaultRes);
	}

	/** true 时把图片画成圆形 */
	public void Isround(boolean round) {
		this.round = round;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!round) {
			super.onDraw(canvas);
			return;
		}
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
