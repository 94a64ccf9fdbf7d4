package com.eltavik.emaster.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 查看大图：图片按屏幕区域（setScreen_W/setScreen_H）缩放居中显示，单指拖动，双指缩放（0.5 到 5 倍）。
 * 轻点（没有拖动或缩放）关闭所在的 Activity。
 */
public class DragImageView extends ImageView {

	private static final float MIN_SCALE = 0.5f;
	private static final float MAX_SCALE = 5f;
	private static final int TAP_SLOP = 10;

	private Activity mActivity;
	private int screen_W, screen_H;
	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private float baseScale = 1f;
	private float scale = 1f;
	private final PointF last = new PointF();
	private final PointF down = new PointF();
	private boolean moved;
	private final ScaleGestureDetector scaleDetector;

	public DragImageView(Context context) {
		this(context, null);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float f = detector.getScaleFactor();
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * f));
				f = target / scale;
				scale = target;
				matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				moved = true;
				return true;
			}
		});
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
		fit();
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
		fit();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		fit();
	}

	/**
	 * 缩放到完整显示在屏幕区域内并居中
	 */
	private void fit() {
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return;
		}
		int w = screen_W > 0 ? screen_W : getWidth();
		int h = screen_H > 0 ? screen_H : getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		baseScale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
		scale = 1f;
		matrix.reset();
		matrix.postScale(baseScale, baseScale);
		matrix.postTranslate((w - bitmap.getWidth() * baseScale) / 2f, (h - bitmap.getHeight() * baseScale) / 2f);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			down.set(event.getX(), event.getY());
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_DOWN:
			last.set(event.getX(0), event.getY(0));
			moved = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				float dx = event.getX() - last.x;
				float dy = event.getY() - last.y;
				matrix.postTranslate(dx, dy);
				setImageMatrix(matrix);
				last.set(event.getX(), event.getY());
				if (Math.abs(event.getX() - down.x) > TAP_SLOP || Math.abs(event.getY() - down.y) > TAP_SLOP) {
					moved = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && mActivity != null) {
				performClick();
				mActivity.finish();
			}
			break;
		}
		return true;
	}
}
