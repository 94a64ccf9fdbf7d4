// Stand-in for MPAndroidChart's LineChart (not served by any registry): a small View, inflated
// from a layout, that draws its LineData with Canvas: grid background, y value labels on both
// sides, x labels, a filled area/line/circles per data set, a legend, and a left-to-right reveal
// for animateX.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dp;
	private LineData data;
	private String description = "";
	private boolean drawGridBackground = true;
	/** animateX 的进度, 0..1: 只画左边这一部分 */
	private float phaseX = 1f;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = getResources().getDisplayMetrics().density;
		text.setTextSize(10 * dp);
		text.setColor(Color.DKGRAY);
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
		invalidate();
	}

	public void setDrawGridBackground(boolean enabled) {
		this.drawGridBackground = enabled;
		invalidate();
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	/** 在 durationMillis 毫秒内从左到右画出折线 */
	public void animateX(int durationMillis) {
		ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
		anim.setDuration(durationMillis);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		anim.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.getXVals() == null || data.getXVals().isEmpty()) {
			text.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, text);
			return;
		}
		float lineH = text.getFontSpacing();

		// 值的范围, 取整到 labelCount 个刻度
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (LineDataSet set : data.getDataSets()) {
			for (Entry e : set.getEntries()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
		}
		if (min > max) {
			min = 0;
			max = 1;
		}
		int count = axisLeft.getLabelCount();
		float step = niceStep((max - min) / (count - 1));
		float yMin = (float) Math.floor(min / step) * step;
		float yMax = Math.max(yMin + step, (float) Math.ceil(max / step) * step);

		String widest = label(yMax).length() > label(yMin).length() ? label(yMax) : label(yMin);
		float labelW = text.measureText(widest) + 6 * dp;
		boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		RectF r = new RectF(getPaddingLeft() + labelW, getPaddingTop() + 8 * dp + (xBottom ? 0 : lineH),
				getWidth() - getPaddingRight() - labelW,
				getHeight() - getPaddingBottom() - 2 * lineH - 4 * dp - (xBottom ? lineH : 0));
		if (r.width() <= 0 || r.height() <= 0) {
			return;
		}

		if (drawGridBackground) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(r, paint);
		}

		// y 刻度: 左右两边的标签与横向网格线
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp / 2);
		for (float v = yMin; v <= yMax + step / 2; v += step) {
			float y = py(r, yMin, yMax, v);
			if (axisLeft.isDrawGridLinesEnabled() || axisRight.isDrawGridLinesEnabled()) {
				paint.setColor(Color.LTGRAY);
				canvas.drawLine(r.left, y, r.right, y, paint);
			}
			text.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(label(v), r.left - 3 * dp, y + lineH / 3, text);
			text.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label(v), r.right + 3 * dp, y + lineH / 3, text);
		}

		// x 标签 (太密时隔几个画一个) 与轴线
		List<String> xs = data.getXVals();
		int n = xs.size();
		float dx = n > 1 ? r.width() / (n - 1) : 0;
		float maxLabel = 0;
		for (String s : xs) {
			maxLabel = Math.max(maxLabel, text.measureText(String.valueOf(s)));
		}
		int skip = Math.max(1, (int) Math.ceil((maxLabel + 4 * dp) / Math.max(dx, 1)));
		text.setTextAlign(Paint.Align.CENTER);
		float labelY = xBottom ? r.bottom + lineH : r.top - 4 * dp;
		for (int i = 0; i < n; i += skip) {
			float x = px(r, n, i);
			canvas.drawText(String.valueOf(xs.get(i)), x, labelY, text);
			if (xAxis.isDrawGridLinesEnabled()) {
				paint.setColor(Color.LTGRAY);
				canvas.drawLine(x, r.top, x, r.bottom, paint);
			}
		}
		if (xAxis.isDrawAxisLineEnabled()) {
			paint.setColor(Color.GRAY);
			paint.setStrokeWidth(dp);
			float y = xBottom ? r.bottom : r.top;
			canvas.drawLine(r.left, y, r.right, y, paint);
		}

		// 折线
		int save = canvas.save();
		canvas.clipRect(r.left - 10 * dp, r.top - 10 * dp, r.left + r.width() * phaseX + 10 * dp, r.bottom + 10 * dp);
		for (LineDataSet set : data.getDataSets()) {
			List<Entry> es = set.getEntries();
			if (es.isEmpty()) {
				continue;
			}
			Path line = new Path();
			for (int i = 0; i < es.size(); i++) {
				float x = px(r, n, es.get(i).getXIndex());
				float y = py(r, yMin, yMax, es.get(i).getVal());
				if (i == 0) {
					line.moveTo(x, y);
				} else {
					line.lineTo(x, y);
				}
			}
			if (set.isDrawFilledEnabled()) {
				Path fill = new Path(line);
				fill.lineTo(px(r, n, es.get(es.size() - 1).getXIndex()), r.bottom);
				fill.lineTo(px(r, n, es.get(0).getXIndex()), r.bottom);
				fill.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(set.getFillColor());
				paint.setAlpha(85);
				canvas.drawPath(fill, paint);
				paint.setAlpha(255);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(set.getLineWidth() * dp);
			paint.setColor(set.getColor());
			canvas.drawPath(line, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(set.getCircleColor());
			text.setTextAlign(Paint.Align.CENTER);
			for (Entry e : es) {
				float x = px(r, n, e.getXIndex());
				float y = py(r, yMin, yMax, e.getVal());
				canvas.drawCircle(x, y, set.getCircleSize() * dp, paint);
				if (set.isDrawValuesEnabled()) {
					canvas.drawText(label(e.getVal()), x, y - set.getCircleSize() * dp - 2 * dp, text);
				}
			}
		}
		canvas.restoreToCount(save);

		// 图例与描述
		float ly = getHeight() - getPaddingBottom() - lineH / 2;
		float lx = getPaddingLeft() + 4 * dp;
		float box = lineH * 0.6f;
		text.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL);
		for (LineDataSet set : data.getDataSets()) {
			paint.setColor(set.getColor());
			canvas.drawRect(lx, ly - box, lx + box, ly, paint);
			lx += box + 3 * dp;
			String l = String.valueOf(set.getLabel());
			canvas.drawText(l, lx, ly, text);
			lx += text.measureText(l) + 10 * dp;
		}
		if (description.length() > 0) {
			text.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - getPaddingRight() - 4 * dp, ly, text);
		}
	}

	private static float px(RectF r, int n, int index) {
		return n > 1 ? r.left + index * r.width() / (n - 1) : r.centerX();
	}

	private static float py(RectF r, float yMin, float yMax, float v) {
		return r.bottom - (v - yMin) / (yMax - yMin) * r.height();
	}

	/** 1, 2, 2.5, 5 乘以 10 的幂中不小于 raw 的最小者 */
	private static float niceStep(float raw) {
		if (raw <= 0 || Float.isNaN(raw) || Float.isInfinite(raw)) {
			return 1f;
		}
		double mag = Math.pow(10, Math.floor(Math.log10(raw)));
		double[] steps = {1, 2, 2.5, 5, 10};
		for (double s : steps) {
			if (s * mag >= raw) {
				return (float) (s * mag);
			}
		}
		return (float) (10 * mag);
	}

	private static String label(float v) {
		if (v == Math.round(v)) {
			return String.valueOf(Math.round(v));
		}
		return String.valueOf(Math.round(v * 100) / 100f);
	}
}
