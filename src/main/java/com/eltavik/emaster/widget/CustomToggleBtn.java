package com.eltavik.emaster.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eltavik.emaster.ui.R;

/**
 * 滑动开关. 点击或横向滑动切换, 切换后回调 SlideListener.open()/close().
 * 属性见 R.styleable.slideswitch: themeColor 打开时的颜色, isOpen 初始状态, shape 1 = 方形, 2 = 圆形.
 */
public class CustomToggleBtn extends View {

	public interface SlideListener {
		void open();

		void close();
	}

	private static final int SHAPE_RECT = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int themeColor;
	private int shape;
	private boolean isOpen;
	private SlideListener listener;
	private float downX;

	public CustomToggleBtn(Context context) {
		this(context, null);
	}

	public CustomToggleBtn(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomToggleBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slideswitch);
		themeColor = a.getColor(R.styleable.slideswitch_themeColor, Color.parseColor("#ff00ee00"));
		isOpen = a.getBoolean(R.styleable.slideswitch_isOpen, false);
		shape = a.getInt(R.styleable.slideswitch_shape, 2);
		a.recycle();
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int w = resolveSize((int) (50 * density), widthMeasureSpec);
		int h = resolveSize((int) (28 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	/** 设置开关状态, 不回调监听 */
	public void setState(boolean isOpen) {
		this.isOpen = isOpen;
		invalidate();
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			boolean target;
			if (Math.abs(dx) > getWidth() / 4f) {
				target = dx > 0;
			} else {
				target = !isOpen;
			}
			if (target != isOpen) {
				isOpen = target;
				invalidate();
				if (listener != null) {
					if (isOpen) {
						listener.open();
					} else {
						listener.close();
					}
				}
			}
			performClick();
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		float r = shape == SHAPE_RECT ? 0 : h / 2f;
		paint.setColor(isOpen ? themeColor : Color.parseColor("#ffcccccc"));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		int gap = Math.max(2, h / 12);
		float left = isOpen ? w - h + gap : gap;
		rect.set(left, gap, left + h - 2 * gap, h - gap);
		paint.setColor(Color.WHITE);
		float kr = shape == SHAPE_RECT ? 0 : (h - 2 * gap) / 2f;
		canvas.drawRoundRect(rect, kr, kr, paint);
	}
}
