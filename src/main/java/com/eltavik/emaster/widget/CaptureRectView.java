/*
 * A scan-frame overlay: every onDraw recomputes frameRect from the view size, dims everything
 * outside it, and draws a black border, green corner marks and a green scan line with a fading
 * trail. It then asks for a redraw of just the frame area after INVALI_DELAY_TIME milliseconds, so
 * the line moves as long as the view keeps drawing. scanLineBase carries the line position from
 * one frame to the next. getCoordinate returns null until setSize or a draw has set frameRect.
 */
package com.eltavik.emaster.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 功能：扫描框
 */
public class CaptureRectView extends View {
	private Rect frameRect;
	private Paint mpaint = new Paint();
	/**
	 * 每隔10毫秒重绘一次
	 */
	public static final long INVALI_DELAY_TIME = 10;
	/**
	 * 每次扫描线前进5像素
	 */
	public static final int scanStep = 5;
	/**
	 * 扫描线当前位置
	 */
	public int scanLineBase = 1;

	public CaptureRectView(Context context) {
		super(context);
	}

	public CaptureRectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setSize(int x,int y, int w, int h)
	{
		 // Example: a 600 by 1000 view gives left 150, top 200, right 450 and bottom 500.
		 frameRect=new Rect(getWidth()/2-150,getHeight()/2-300,getWidth()/2+150,getHeight()/2);
	}
	public int[] getCoordinate()
	{
		if(frameRect==null)
		{
			return null;
		}
		int []p=new int[4];
		p[0]=frameRect.left;p[1]=frameRect.top;p[2]=frameRect.right;p[3]=frameRect.bottom;
		return p;
	}

	public CaptureRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private int screanWidth;
	private int screanHeight;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a 600 by 1000 view gives left 100, top 200, right 500 and bottom 650, a frame
		// 450 pixels tall.
		frameRect=new Rect(getWidth()/2-getWidth()/3,getHeight()/2-getWidth()/2,getWidth()/2+getWidth()/3,getHeight()/2+getWidth()/4);
		screanWidth=300;
		screanHeight=300;
		drawShadow(canvas);
		drawBox(canvas);
		drawFocusBox(canvas);
		drawScanLine(canvas);
		// Only the frame area is invalidated, since that is where the scan line changes.
		postInvalidateDelayed(INVALI_DELAY_TIME, frameRect.left, frameRect.top,
				frameRect.right, frameRect.bottom);
		super.onDraw(canvas);
	}

	/**
	 * 外框绘制
	 * 
	 * @param canvas
	 */
	private void drawBox(Canvas canvas) {
		mpaint.setARGB(0xff, 0x00, 0x00, 0x00);
		mpaint.setStyle(Paint.Style.FILL);
		mpaint.setStrokeWidth(2);
		canvas.drawRect(frameRect.left, frameRect.top, frameRect.right + 1,
				frameRect.top + 2, mpaint);
		canvas.drawRect(frameRect.left, frameRect.top + 2, frameRect.left + 2,
				frameRect.bottom - 1, mpaint);
		canvas.drawRect(frameRect.right - 1, frameRect.top, frameRect.right + 1,
				frameRect.bottom - 1, mpaint);
		canvas.drawRect(frameRect.left, frameRect.bottom - 1,
				frameRect.right + 1, frameRect.bottom + 1, mpaint);
	}

	/**
	 * 显示角框
	 * 
	 * @param canvas
	 */
	private void drawFocusBox(Canvas canvas) {
		mpaint.setARGB(0xff, 0x00, 0xff, 0x00);
		mpaint.setStyle(Paint.Style.FILL);
		mpaint.setStrokeWidth(5);
		float rectEx = 5;
		float rLeft = frameRect.left - rectEx;
		float rRight = frameRect.right + rectEx;
		float rTop = frameRect.top - rectEx;
		float rBottom = frameRect.bottom + rectEx;
		// With screanWidth 300, each corner arm is 30 pixels long.
		float len = 0.1f * screanWidth;
		// 左上
		canvas.drawLine(rLeft - rectEx / 2, rTop, rLeft + len, rTop, mpaint);
		canvas.drawLine(rLeft, rTop - rectEx / 2, rLeft, rTop + len, mpaint);
		// 右上
		canvas.drawLine(rRight + rectEx / 2, rTop, rRight - len, rTop, mpaint);
		canvas.drawLine(rRight, rTop - rectEx / 2, rRight, rTop + len, mpaint);
		// 左下
		canvas.drawLine(rLeft - rectEx / 2, rBottom, rLeft + len, rBottom,
				mpaint);
		canvas.drawLine(rLeft, rBottom + rectEx / 2, rLeft, rBottom - len,
				mpaint);
		// 右下
		canvas.drawLine(rRight + rectEx / 2, rBottom, rRight - len, rBottom,
				mpaint);
		canvas.drawLine(rRight, rBottom + rectEx / 2, rRight, rBottom - len,
				mpaint);
	}

	/**
	 * 阴影绘制
	 * 
	 * @param canvas
	 */
	private void drawShadow(Canvas canvas) {
		mpaint.setARGB(0x96, 0x00, 0x00, 0x00);
		mpaint.setStyle(Paint.Style.FILL);
		mpaint.setStrokeWidth(4);
		// Four rectangles tile everything outside the frame: full-width bands above and below it,
		// and side strips level with it.
		canvas.drawRect(0, 0, getWidth(), frameRect.top, mpaint);
		canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom,
				mpaint);
		canvas.drawRect(frameRect.right, frameRect.top, getWidth(),
				frameRect.bottom, mpaint);
		canvas.drawRect(0, frameRect.bottom, getWidth(), getHeight(), mpaint);
	}

	private void drawScanLine(Canvas canvas) {
		// 设置线样式，指定坐标
		mpaint.setStyle(Paint.Style.FILL);
		mpaint.setStrokeWidth(1);
		int sacnShadow = 0;
		int alpha = 255;
		do {
			// Stops once the trail would rise above the frame top, so near the top fewer than 51
			// lines are drawn.
			if (scanLineBase - sacnShadow < 0)
				break;
			mpaint.setARGB(alpha, 0x00, 0xff, 0x00);
			canvas.drawLine(frameRect.left + 1, frameRect.top + scanLineBase
					- sacnShadow, frameRect.right - 1, frameRect.top
					+ scanLineBase - sacnShadow, mpaint);
			sacnShadow++;
			// Alpha falls by 5 per line, from 255 at the head to 5 at the 51st line.
			alpha -= 5;
		} while (sacnShadow < 51);
		// Wraps inside the frame: with a frame 450 tall, 448 becomes 453 % 450 = 3.
		scanLineBase = ((scanLineBase + scanStep) % frameRect.height());
	}
}
