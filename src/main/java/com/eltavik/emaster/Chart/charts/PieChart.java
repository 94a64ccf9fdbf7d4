package com.eltavik.emaster.Chart.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.eltavik.emaster.Chart.data.Entry;
import com.eltavik.emaster.Chart.listener.OnChartValueSelectedListener;
import com.eltavik.emaster.Chart.utils.DefaultValueFormatter;
import com.eltavik.emaster.Chart.utils.Highlight;
import com.eltavik.emaster.Chart.utils.ValueFormatter;

import java.util.List;

/**
 * 饼图（环形图）：按 PieData 中各值的比例画扇区，中间可留圆洞并写中心文字。
 * 点一个扇区会高亮它并回调 OnChartValueSelectedListener.onValueSelected，点到扇区外回调
 * onNothingSelected；允许旋转时可用手指拖动转动饼图。
 */
public class PieChart extends View {

	private PieData mData;

	private boolean mUsePercentValues = false;

	private boolean mHoleTransparent = false;

	private String mDescription = "";

	/** 圆洞半径，占饼图半径的百分比 */
	private float mHoleRadiusPercent = 50f;

	private int mHoleColor = Color.WHITE;

	/** 第一个扇区起始的角度（度，0 为 3 点钟方向，顺时针） */
	private float mRotationAngle = 270f;

	private boolean mRotationEnabled = true;

	private OnChartValueSelectedListener mSelectionListener;

	private String mCenterText;

	private Highlight[] mIndicesToHighlight;

	/** 动画进度 0..1 */
	private float mPhase = 1f;

	private ValueFormatter mFormatter = new DefaultValueFormatter(1);

	private Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private RectF mCircleBox = new RectF();

	private float mTouchStartAngle;
	private float mTouchStartX, mTouchStartY;
	private boolean mMoved;

	public PieChart(Context context) {
		super(context);
		init();
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mHolePaint.setStyle(Paint.Style.FILL);
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
		mCenterTextPaint.setColor(Color.BLACK);
		mCenterTextPaint.setTextSize(sp(12f));
		mDescPaint.setTextAlign(Paint.Align.RIGHT);
		mDescPaint.setColor(Color.BLACK);
		mDescPaint.setTextSize(sp(9f));
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
				getResources().getDisplayMetrics());
	}

	/** 扇区上的数值以百分比显示 */
	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	/** 圆洞透明（不画圆洞底色） */
	public void setHoleColorTransparent(boolean enable) {
		mHoleTransparent = enable;
	}

	/** 右下角的说明文字 */
	public void setDescription(String desc) {
		mDescription = desc == null ? "" : desc;
	}

	/** 圆洞半径占饼图半径的百分比 */
	public void setHoleRadius(float percent) {
		mHoleRadiusPercent = percent;
	}

	public void setHoleColor(int color) {
		mHoleColor = color;
	}

	/** 第一个扇区起始的角度（度） */
	public void setRotationAngle(float angle) {
		mRotationAngle = normalize(angle);
	}

	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		mSelectionListener = l;
	}

	public void setCenterText(String text) {
		mCenterText = text;
	}

	public void setCenterTextColor(int color) {
		mCenterTextPaint.setColor(color);
	}

	/** 中心文字大小（sp） */
	public void setCenterTextSize(float size) {
		mCenterTextPaint.setTextSize(sp(size));
	}

	/** 扇区由 0 展开到完整的动画，时长取两者中较长的一个（毫秒） */
	public void animateXY(int durationMillisX, int durationMillisY) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(Math.max(durationMillisX, durationMillisY));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mPhase = 0f;
		animator.start();
	}

	public void setData(PieData data) {
		mData = data;
		mIndicesToHighlight = null;
		invalidate();
	}

	/** 高亮给定的值；null 取消全部高亮 */
	public void highlightValues(Highlight[] highs) {
		mIndicesToHighlight = highs;
		invalidate();
	}

	private boolean isHighlighted(int xIndex) {
		if (mIndicesToHighlight == null) {
			return false;
		}
		for (Highlight h : mIndicesToHighlight) {
			if (h != null && h.getXIndex() == xIndex) {
				return true;
			}
		}
		return false;
	}

	private float radius() {
		return Math.min(mCircleBox.width(), mCircleBox.height()) / 2f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(),
				h - getPaddingTop() - getPaddingBottom());
		// 留出高亮扇区外移的余量
		float margin = size * 0.05f;
		float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
		float r = size / 2f - margin;
		mCircleBox.set(cx - r, cy - r, cx + r, cy + r);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData == null || mData.getDataSet() == null) {
			return;
		}
		PieDataSet set = mData.getDataSet();
		List<Entry> entries = set.getYVals();
		float sum = set.getYValueSum();
		if (sum <= 0f || mCircleBox.width() <= 0f) {
			return;
		}
		float r = radius();
		float cx = mCircleBox.centerX();
		float cy = mCircleBox.centerY();
		float holeR = r * mHoleRadiusPercent / 100f;
		float angle = mRotationAngle;
		mSlicePaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			float sweep = Math.abs(e.getVal()) / sum * 360f * mPhase;
			if (sweep > 0f) {
				mSlicePaint.setColor(set.getColor(i));
				RectF box = mCircleBox;
				if (isHighlighted(e.getXIndex())) {
					// 高亮的扇区沿其中线外移
					double mid = Math.toRadians(angle + sweep / 2f);
					float shift = r * 0.05f;
					box = new RectF(mCircleBox);
					box.offset((float) (shift * Math.cos(mid)), (float) (shift * Math.sin(mid)));
				}
				float space = Math.min(set.getSliceSpace(), sweep / 2f);
				canvas.drawArc(box, angle + space / 2f, sweep - space, true, mSlicePaint);
			}
			angle += sweep;
		}
		if (mHoleRadiusPercent > 0f && !mHoleTransparent) {
			mHolePaint.setColor(mHoleColor);
			canvas.drawCircle(cx, cy, holeR, mHolePaint);
		}
		drawValues(canvas, set, entries, sum, r, holeR, cx, cy);
		if (mCenterText != null) {
			float baseline = cy - (mCenterTextPaint.descent() + mCenterTextPaint.ascent()) / 2f;
			canvas.drawText(mCenterText, cx, baseline, mCenterTextPaint);
		}
		if (mDescription.length() > 0) {
			canvas.drawText(mDescription, getWidth() - getPaddingRight() - 10f,
					getHeight() - getPaddingBottom() - 10f, mDescPaint);
		}
	}

	private void drawValues(Canvas canvas, PieDataSet set, List<Entry> entries, float sum,
			float r, float holeR, float cx, float cy) {
		mValuePaint.setColor(mData.getValueTextColor());
		mValuePaint.setTextSize(sp(mData.getValueTextSize()));
		float textR = (r + holeR) / 2f;
		float angle = mRotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			float sweep = Math.abs(e.getVal()) / sum * 360f * mPhase;
			double mid = Math.toRadians(angle + sweep / 2f);
			float x = (float) (cx + textR * Math.cos(mid));
			float y = (float) (cy + textR * Math.sin(mid));
			float value = mUsePercentValues ? Math.abs(e.getVal()) / sum * 100f : e.getVal();
			String text = mFormatter.getFormattedValue(value) + (mUsePercentValues ? " %" : "");
			canvas.drawText(text, x, y, mValuePaint);
			String label = mData.getXVal(i);
			if (label != null && label.length() > 0) {
				canvas.drawText(label, x, y + mValuePaint.getTextSize(), mValuePaint);
			}
			angle += sweep;
		}
	}

	/** (x, y) 相对圆心的角度，0 为 3 点钟方向，顺时针 */
	private float angleOf(float x, float y) {
		double deg = Math.toDegrees(Math.atan2(y - mCircleBox.centerY(), x - mCircleBox.centerX()));
		return normalize((float) deg);
	}

	private static float normalize(float angle) {
		float a = angle % 360f;
		return a < 0f ? a + 360f : a;
	}

	/** 点中的扇区序号；圆外、圆洞内或无数据时为 -1 */
	private int indexAt(float x, float y) {
		if (mData == null || mData.getDataSet() == null) {
			return -1;
		}
		float dx = x - mCircleBox.centerX();
		float dy = y - mCircleBox.centerY();
		float dist = (float) Math.sqrt(dx * dx + dy * dy);
		float r = radius();
		if (dist > r || dist < r * mHoleRadiusPercent / 100f) {
			return -1;
		}
		PieDataSet set = mData.getDataSet();
		float sum = set.getYValueSum();
		if (sum <= 0f) {
			return -1;
		}
		float a = normalize(angleOf(x, y) - mRotationAngle);
		float start = 0f;
		List<Entry> entries = set.getYVals();
		for (int i = 0; i < entries.size(); i++) {
			float sweep = Math.abs(entries.get(i).getVal()) / sum * 360f;
			if (a >= start && a < start + sweep) {
				return i;
			}
			start += sweep;
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			mTouchStartAngle = angleOf(event.getX(), event.getY()) - mRotationAngle;
			mMoved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float slop = 10f * getResources().getDisplayMetrics().density;
			if (Math.abs(event.getX() - mTouchStartX) > slop
					|| Math.abs(event.getY() - mTouchStartY) > slop) {
				mMoved = true;
			}
			if (mMoved && mRotationEnabled) {
				mRotationAngle = normalize(angleOf(event.getX(), event.getY()) - mTouchStartAngle);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				performClick();
				selectAt(event.getX(), event.getY());
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void selectAt(float x, float y) {
		int index = indexAt(x, y);
		if (index < 0) {
			highlightValues(null);
			if (mSelectionListener != null) {
				mSelectionListener.onNothingSelected();
			}
			return;
		}
		Entry e = mData.getDataSet().getYVals().get(index);
		Highlight h = new Highlight(e.getXIndex(), 0);
		highlightValues(new Highlight[] { h });
		if (mSelectionListener != null) {
			mSelectionListener.onValueSelected(e, 0, h);
		}
	}
}
