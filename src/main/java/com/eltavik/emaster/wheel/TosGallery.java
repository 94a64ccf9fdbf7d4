package com.eltavik.emaster.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.eltavik.emaster.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横向(1)或竖向(2)滚动的画廊: 条目一样大小, 选中的条目停在中间(slotInCenter)或起始边.
 * 拖动和甩动后自动对齐到最近的条目, 选中项变化时调用 selectionChanged() 和 OnItemSelectedListener.
 * 属性见 R.styleable.Gallery: gravity, animationDuration, spacing, unselectedAlpha.
 */
public class TosGallery extends AdapterView<Adapter> {

	private static final int HORIZONTAL = 1;
	private static final int VERTICAL = 2;

	private Adapter mAdapter;
	private int mOrientation = HORIZONTAL;
	private int mGravity = Gravity.CENTER;
	private float mUnselectedAlpha = 0.5f;
	private boolean mSlotInCenter = false;
	private int mSpacing = 0;
	private int mAnimationDuration = 200;

	/** 条目大小(滚动方向上, 含间距), 第一次布局前为 0 */
	private int mItemSize = 0;
	/** 滚动量: 条目 p 停在选中位置时为 p * mItemSize */
	private int mScroll = 0;
	/** 还没布局时记下要选中的条目 */
	private int mPendingSelection = -1;
	private int mSelectedPosition = INVALID_POSITION;
	private View mSelectedChild;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;
	private float mLastMotion;
	private float mDownMotion;
	private boolean mBeingDragged;
	/** 甩动结束后还要对齐 */
	private boolean mNeedSnap;
	private final List<View> mRecycled = new ArrayList<View>();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			int count = getCount();
			if (mSelectedPosition >= count) {
				setSelectionInternal(count - 1);
			}
			removeAllViewsInLayout();
			mRecycled.clear();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public TosGallery(Context context) {
		this(context, null);
	}

	public TosGallery(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.galleryStyle);
	}

	public TosGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Gallery, defStyle, 0);
		mGravity = a.getInt(R.styleable.Gallery_gravity, Gravity.CENTER);
		mAnimationDuration = a.getInt(R.styleable.Gallery_animationDuration, 200);
		mSpacing = a.getDimensionPixelOffset(R.styleable.Gallery_spacing, 0);
		mUnselectedAlpha = a.getFloat(R.styleable.Gallery_unselectedAlpha, 0.5f);
		a.recycle();
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		setFocusable(true);
		setWillNotDraw(false);
	}

	/** 选中条目是否停在中间; 否则停在起始边 */
	public void setSlotInCenter(boolean isSlotInCenter) {
		mSlotInCenter = isSlotInCenter;
		requestLayout();
	}

	/** 1 横向, 2 竖向 */
	public void setOrientation(int orientation) {
		mOrientation = orientation == VERTICAL ? VERTICAL : HORIZONTAL;
		mItemSize = 0;
		requestLayout();
	}

	/** 条目在另一方向上的对齐 */
	public void setGravity(int gravity) {
		if (mGravity != gravity) {
			mGravity = gravity;
			requestLayout();
		}
	}

	/** 未选中条目的透明度 */
	public void setUnselectedAlpha(float unselectedAlpha) {
		mUnselectedAlpha = unselectedAlpha;
		invalidate();
	}

	/** 选中位置的中心(竖向为 y, 横向为 x) */
	public int getCenterOfGallery() {
		if (isVertical()) {
			return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop();
		}
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	/** 选中项变化时调用, 子类可以加音效等 */
	protected void selectionChanged() {
		OnItemSelectedListener listener = getOnItemSelectedListener();
		if (listener != null) {
			if (mSelectedPosition >= 0) {
				listener.onItemSelected(this, mSelectedChild, mSelectedPosition, getItemIdAtPosition(mSelectedPosition));
			} else {
				listener.onNothingSelected(this);
			}
		}
	}

	private boolean isVertical() {
		return mOrientation == VERTICAL;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		removeAllViewsInLayout();
		mRecycled.clear();
		mItemSize = 0;
		mScroll = 0;
		mSelectedPosition = INVALID_POSITION;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
			if (adapter.getCount() > 0) {
				mSelectedPosition = 0;
			}
		}
		requestLayout();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	@Override
	public long getSelectedItemId() {
		return mSelectedPosition < 0 ? INVALID_ROW_ID : getItemIdAtPosition(mSelectedPosition);
	}

	@Override
	public View getSelectedView() {
		return mSelectedChild;
	}

	@Override
	public void setSelection(int position) {
		setSelection(position, false);
	}

	/** 选中条目; animate 为 true 且已布局时滚动过去 */
	public void setSelection(int position, boolean animate) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		position = Math.max(0, Math.min(count - 1, position));
		if (mItemSize == 0) {
			mPendingSelection = position;
			setSelectionInternal(position);
			requestLayout();
			return;
		}
		int target = position * mItemSize;
		mScroller.forceFinished(true);
		if (animate) {
			mNeedSnap = false;
			mScroller.startScroll(0, mScroll, 0, target - mScroll, mAnimationDuration);
			postInvalidate();
		} else {
			mScroll = target;
			layoutChildren();
			setSelectionInternal(position);
		}
	}

	private void setSelectionInternal(int position) {
		if (position != mSelectedPosition) {
			mSelectedPosition = position;
			updateSelectedChild();
			selectionChanged();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		View probe = getCount() > 0 ? obtainView(mSelectedPosition < 0 ? 0 : mSelectedPosition) : null;
		int childW = 0, childH = 0;
		if (probe != null) {
			measureItem(probe, width, height);
			childW = probe.getMeasuredWidth();
			childH = probe.getMeasuredHeight();
			mRecycled.add(probe);
		}
		if (widthMode != MeasureSpec.EXACTLY) {
			int w = (isVertical() ? childW : childW * 5) + getPaddingLeft() + getPaddingRight();
			width = widthMode == MeasureSpec.AT_MOST ? Math.min(width, w) : w;
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			int h = (isVertical() ? childH * 5 : childH) + getPaddingTop() + getPaddingBottom();
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, h) : h;
		}
		setMeasuredDimension(width, height);
	}

	private void measureItem(View child, int width, int height) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
			child.setLayoutParams(lp);
		}
		int innerW = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int innerH = Math.max(0, height - getPaddingTop() - getPaddingBottom());
		int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(innerW, lp.width == ViewGroup.LayoutParams.MATCH_PARENT && innerW > 0
						? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
		int hs = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(innerH, lp.height == ViewGroup.LayoutParams.MATCH_PARENT && innerH > 0
						? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
		if (isVertical() && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			hs = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		if (!isVertical() && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
			ws = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(ws, hs);
	}

	private View obtainView(int position) {
		View convert = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
		return mAdapter.getView(position, convert, this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getCount() > 0 && mItemSize == 0) {
			View probe = obtainView(0);
			measureItem(probe, getWidth(), getHeight());
			mItemSize = (isVertical() ? probe.getMeasuredHeight() : probe.getMeasuredWidth()) + mSpacing;
			mRecycled.add(probe);
			if (mItemSize <= 0) {
				mItemSize = 1;
			}
			int position = mPendingSelection >= 0 ? mPendingSelection : Math.max(0, mSelectedPosition);
			mPendingSelection = -1;
			mScroll = position * mItemSize;
		}
		layoutChildren();
	}

	/** 按当前滚动量放置看得见的条目 */
	private void layoutChildren() {
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		mSelectedChild = null;
		int count = getCount();
		if (count == 0 || mItemSize == 0) {
			invalidate();
			return;
		}
		mScroll = Math.max(0, Math.min(maxScroll(), mScroll));
		int extent = isVertical() ? getHeight() : getWidth();
		int slot = slotStart();
		int first = Math.max(0, (mScroll - slot) / mItemSize - 1);
		for (int position = first; position < count; position++) {
			int begin = slot + position * mItemSize - mScroll;
			if (begin >= extent) {
				break;
			}
			if (begin + mItemSize <= 0) {
				continue;
			}
			View child = obtainView(position);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, lp, true);
			measureItem(child, getWidth(), getHeight());
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			int left, top;
			if (isVertical()) {
				top = begin;
				left = crossOffset(cw, getPaddingLeft(), getWidth() - getPaddingRight(),
						mGravity & Gravity.HORIZONTAL_GRAVITY_MASK, Gravity.LEFT, Gravity.RIGHT);
			} else {
				left = begin;
				top = crossOffset(ch, getPaddingTop(), getHeight() - getPaddingBottom(),
						mGravity & Gravity.VERTICAL_GRAVITY_MASK, Gravity.TOP, Gravity.BOTTOM);
			}
			child.layout(left, top, left + cw, top + ch);
		}
		// 滚动时停在选中位置上的条目就是选中项
		int nearest = nearestPosition();
		if (nearest != mSelectedPosition) {
			mSelectedPosition = nearest;
			updateSelectedChild();
			selectionChanged();
		} else {
			updateSelectedChild();
		}
		invalidate();
	}

	/** 选中条目起始边所在的位置 */
	private int slotStart() {
		return mSlotInCenter ? getCenterOfGallery() - (mItemSize - mSpacing) / 2
				: (isVertical() ? getPaddingTop() : getPaddingLeft());
	}

	private int crossOffset(int size, int from, int to, int gravity, int startGravity, int endGravity) {
		if (gravity == startGravity) {
			return from;
		}
		if (gravity == endGravity) {
			return to - size;
		}
		return from + (to - from - size) / 2;
	}

	/** 找出选中的子 View 并设置各条目的透明度 */
	private void updateSelectedChild() {
		int nearest = nearestPosition();
		mSelectedChild = null;
		int first = firstLaidOutPosition();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			boolean selected = first + i == nearest;
			child.setAlpha(selected ? 1f : mUnselectedAlpha);
			child.setSelected(selected);
			if (first + i == mSelectedPosition) {
				mSelectedChild = child;
			}
		}
	}

	private int firstLaidOutPosition() {
		if (mItemSize == 0) {
			return 0;
		}
		int slot = slotStart();
		int first = Math.max(0, (mScroll - slot) / mItemSize - 1);
		for (int position = first; position < getCount(); position++) {
			int begin = slot + position * mItemSize - mScroll;
			if (begin + mItemSize > 0) {
				return position;
			}
		}
		return first;
	}

	private int nearestPosition() {
		if (mItemSize == 0) {
			return Math.max(0, mSelectedPosition);
		}
		int position = Math.round(mScroll / (float) mItemSize);
		return Math.max(0, Math.min(getCount() - 1, position));
	}

	private int maxScroll() {
		return Math.max(0, (getCount() - 1) * mItemSize);
	}

	private void scrollByPixels(int delta) {
		// layoutChildren 会把 mScroll 限制在 0..maxScroll()
		mScroll += delta;
		layoutChildren();
	}

	private void snapToNearest() {
		int target = nearestPosition() * mItemSize;
		if (target != mScroll) {
			mScroller.startScroll(0, mScroll, 0, target - mScroll, mAnimationDuration);
			postInvalidate();
		} else {
			setSelectionInternal(nearestPosition());
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mScroll = Math.max(0, Math.min(maxScroll(), mScroller.getCurrY()));
			layoutChildren();
			postInvalidate();
		} else if (mNeedSnap) {
			mNeedSnap = false;
			snapToNearest();
		} else if (mItemSize > 0 && !mBeingDragged && mScroll % mItemSize == 0) {
			setSelectionInternal(nearestPosition());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float pos = isVertical() ? ev.getY() : ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotion = mDownMotion = pos;
			mBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(pos - mDownMotion) > mTouchSlop) {
				mBeingDragged = true;
			}
			break;
		default:
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getCount() == 0 || mItemSize == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float pos = isVertical() ? ev.getY() : ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mNeedSnap = false;
			mLastMotion = mDownMotion = pos;
			mBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged && Math.abs(pos - mDownMotion) > mTouchSlop) {
				mBeingDragged = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mBeingDragged) {
				scrollByPixels((int) (mLastMotion - pos));
				mLastMotion = pos;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) (isVertical() ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity());
				if (Math.abs(velocity) > mMinimumVelocity) {
					mNeedSnap = true;
					mScroller.fling(0, mScroll, 0, -velocity, 0, 0, 0, maxScroll());
					postInvalidate();
				} else {
					snapToNearest();
				}
			} else {
				// 点击某个条目: 滚到它
				int offset = (int) pos - (slotStart() - mScroll);
				int position = (int) Math.floor(offset / (float) mItemSize);
				if (position >= 0 && position < getCount()) {
					setSelection(position, true);
				}
			}
			mBeingDragged = false;
			recycleVelocityTracker();
			return true;
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			snapToNearest();
			recycleVelocityTracker();
			return true;
		default:
			return true;
		}
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 条目的布局参数.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}
}
