package com.eltavik.emaster.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

/**
 * 销售漏斗: 每个阶段一段梯形, 高度由 seth 给出, 自上而下变窄; 段与段之间画分隔线,
 * 每段右侧写该阶段的文字, 底部写预计总额. 设置完数据后调用 inval() 重画.
 */
public class funnelview extends View {

	private static final int[] COLORS = { 0xff5ab1ef, 0xff2ec7c9, 0xffb6a2de, 0xffffb980, 0xffd87a80,
			0xff8d98b3, 0xffe5cf0d, 0xff97b552 };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private int linecolor = Color.WHITE;
	private double comm;
	private int textsize = 20;
	private int linew = 2;
	private int[] h = new int[0];
	private String[] text = new String[0];

	public funnelview(Context context) {
		super(context);
	}

	public funnelview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public funnelview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setlinecolor(int color) {
		linecolor = color;
	}

	/** 预计总额 */
	public void setcomm(double comm) {
		this.comm = comm;
	}

	public void settextsize(int size) {
		textsize = size;
	}

	/** 分隔线宽度 */
	public void setlinew(int w) {
		linew = w;
	}

	/** 每个阶段的高度(像素) */
	public void seth(int[] h) {
		this.h = h == null ? new int[0] : h;
	}

	/** 每个阶段的文字 */
	public void settext(String[] text) {
		this.text = text == null ? new String[0] : text;
	}

	/** 按新数据重新测量并重画 */
	public void inval() {
		requestLayout();
		invalidate();
	}

	private int totalHeight() {
		int total = 0;
		for (int v : h) {
			total += v;
		}
		return total + textsize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(w, resolveSize(totalHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int sum = 0;
		for (int v : h) {
			sum += v;
		}
		if (sum == 0) {
			return;
		}
		float funnelWidth = getWidth() * 0.5f;
		float centre = getPaddingLeft() + funnelWidth / 2 + getWidth() * 0.02f;
		float top = getPaddingTop();
		paint.setTextSize(textsize);
		for (int i = 0; i < h.length; i++) {
			// 宽度随累计高度线性收窄, 底部留 1/5 宽
			float wTop = funnelWidth * (1 - 0.8f * (top - getPaddingTop()) / sum);
			float bottom = top + h[i];
			float wBottom = funnelWidth * (1 - 0.8f * (bottom - getPaddingTop()) / sum);
			path.reset();
			path.moveTo(centre - wTop / 2, top);
			path.lineTo(centre + wTop / 2, top);
			path.lineTo(centre + wBottom / 2, bottom);
			path.lineTo(centre - wBottom / 2, bottom);
			path.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(COLORS[i % COLORS.length]);
			canvas.drawPath(path, paint);
			if (i > 0) {
				paint.setColor(linecolor);
				paint.setStrokeWidth(Math.max(1, linew / 4f));
				canvas.drawLine(centre - wTop / 2, top, centre + wTop / 2, top, paint);
			}
			if (i < text.length && text[i] != null) {
				paint.setColor(Color.DKGRAY);
				float ty = top + h[i] / 2f + textsize / 3f;
				canvas.drawText(text[i], centre + funnelWidth / 2 + linew, ty, paint);
			}
			top = bottom;
		}
		paint.setColor(Color.DKGRAY);
		canvas.drawText("预计总额 ￥" + new DecimalFormat("0.##").format(comm), getPaddingLeft() + getWidth() * 0.02f,
				top + textsize * 1.5f, paint);
	}
}
