package com.eltavik.emaster.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.eltavik.emaster.ui.R;

/**
 * 点击时从手指处扩散一圈水波的按钮. 属性见 R.styleable.RippleView:
 * rippleColor 水波颜色, alphaFactor 水波透明度(0..1), hover 按住时是否盖一层浅色.
 */
public class RippleView extends Button {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int rippleColor;
	private float alphaFactor;
	private boolean hover;
	private boolean pressedDown;
	private float downX, downY;
	private float radius;
	private ValueAnimator animator;

	public RippleView(Context context) {
		this(context, null);
	}

	public RippleView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public RippleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
		rippleColor = a.getColor(R.styleable.RippleView_rippleColor, Color.GRAY);
		alphaFactor = a.getFloat(R.styleable.RippleView_alphaFactor, 0.2f);
		hover = a.getBoolean(R.styleable.RippleView_hover, true);
		a.recycle();
		setWillNotDraw(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pressedDown = true;
			downX = event.getX();
			downY = event.getY();
			startRipple();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressedDown = false;
			invalidate();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void startRipple() {
		if (animator != null) {
			animator.cancel();
		}
		float max = (float) Math.hypot(Math.max(downX, getWidth() - downX), Math.max(downY, getHeight() - downY));
		animator = ValueAnimator.ofFloat(0, max);
		animator.setDuration(400);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				radius = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int alpha = (int) (255 * Math.max(0f, Math.min(1f, alphaFactor)));
		paint.setColor(rippleColor);
		if (hover && pressedDown) {
			paint.setAlpha(alpha / 2);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}
		if (animator != null && animator.isRunning()) {
			paint.setAlpha(alpha);
			canvas.drawCircle(downX, downY, radius, paint);
		}
	}
}
