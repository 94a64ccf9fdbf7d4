/*
 * A circular progress dial. onDraw paints a full disc in bg, then a wedge in bewon that starts at
 * the top and sweeps nn degrees clockwise. An inner disc in front leaves only a ring of the wedge
 * visible, and the text s is drawn in the centre. setcanvas and setpercentage set nn and redraw,
 * and so do touches while istouch is true.
 */
package com.eltavik.emaster.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 圆环View
 *
 *         只需要调用setcanvas（int，int，int，float）分别是背景颜色，
 *         前景颜色，内环颜色，当前角度。
 */
@SuppressLint("WrongCall")
public class RingView extends View {
	int bg = Color.parseColor("#cccccc");
	int bewon = Color.rgb(255, 139, 47);
	int front = Color.WHITE;
	float tempn;
	float nn = 0;
	float ww = 100;
	private int size = 25;
	int temp = 0;
	int time = 5;

	boolean is = false;
	boolean istouch=true;
	/**
	 * Each message received bumps temp and uses it as the sweep, one degree per message.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			temp++;
			nn = temp;
			invalidate();
		}
	};

	public RingView(Context context) {
		super(context);
	}

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setcanvas(int bg, int bewon, int front, float n) {

		// A 0 argument keeps the current colour, so a colour value of 0 can't be set here.
		if (bg != 0)
			this.bg = bg;

		if (bewon != 0)
			this.bewon = bewon;

		if (front != 0)
			this.front = front;
		tempn = n;
		nn = n;
		invalidate();

	}

	private String s = "";

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		 ww = getWidth();
		super.onDraw(canvas);
		canvas.drawColor(Color.parseColor("#00000000"));
		Paint pan = new Paint();
		pan.setAntiAlias(true);
		pan.setTextSize(15);
		pan.setColor(bg);
		RectF oval2 = new RectF(0, 0, ww, ww);
		canvas.drawArc(oval2, 0, 360, true, pan);
		pan.setColor(bewon);
		// Canvas angles start at three o'clock and grow clockwise, so 270 is twelve o'clock.
		canvas.drawArc(oval2, 270, nn, true, pan);
		// Inset by a fifth on each side: with ww 200, the inner disc spans 40 to 160 and leaves a
		// 40 pixel ring.
		RectF oval21 = new RectF(ww / 5, ww / 5, ww - ww / 5, ww - ww / 5);
		pan.setColor(front);
		canvas.drawArc(oval21, 0, 360, true, pan);
		pan.setColor(Color.BLACK);
		pan.setTextSize(size);
		if (s == null) {

		}
		// Centred horizontally by the measured width; the baseline sits half the ascent below the
		// centre, so the text straddles it.
		canvas.drawText(s, (getWidth() - pan.measureText(s)) / 2,
				(int) (getHeight() / 2 + (Math.abs(pan.getFontMetrics().ascent) / 2)),
				pan);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (istouch) {
			// The centre is taken relative to the view, the same as event.getX and event.getY.
			float x = getWidth() / 2;
			float y = getHeight() / 2;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// atan2 measures from three o'clock with screen y growing downward, so adding 90
				// puts 0 at the top. In the upper-left quarter that sum is negative, so 450 is
				// added instead: a touch up and left at 45 degrees gives -135 and a sweep of 315.
				if (x > event.getX() && y > event.getY()) {
					setcanvas(
							0,
							0,
							0,
							450 + (float) ((float) Math.atan2(event.getY() - y,
									event.getX() - x) * (180 / Math.PI)));
				} else {
					setcanvas(
							0,
							0,
							0,
							90
									+ (float) ((float) Math.atan2(event.getY() - y,
											event.getX() - x) * (180 / Math.PI)));
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (x > event.getX() && y > event.getY()) {
					setcanvas(
							0,
							0,
							0,
							450 + (float) ((float) Math.atan2(event.getY() - y,
									event.getX() - x) * (180 / Math.PI)));
				} else {
					setcanvas(
							0,
							0,
							0,
							90
									+ (float) ((float) Math.atan2(event.getY() - y,
											event.getX() - x) * (180 / Math.PI)));
				}
				break;
			}
		}
		// Returns true even when touch is off, so the view still takes the gesture.
		return true;
	}

	public void setw(float www) {
		ww = www;
		invalidate();
	}

	public void settextsize(int www) {
		this.size = www;
		invalidate();
	}

	public void setistouch(boolean istouch) {
		this.istouch = istouch;
	}

	public void setpercentage(int percentage){
		// Integer arithmetic: 25 gives 90 degrees and 33 gives 118, truncated.
		setcanvas(0, 0, 0, percentage * 360 / 100);
	}
	public void setis(boolean is) {
		this.is = is;
	}
	public void settext(String s){
		// This setter doesn't call invalidate; the text shows on the next draw.
		this.s = s;
	}

}
