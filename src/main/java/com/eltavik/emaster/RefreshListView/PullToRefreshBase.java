package com.eltavik.emaster.RefreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.eltavik.emaster.RefreshListView.ILoadingLayout.State;

/**
 * 下拉刷新 / 上拉加载的容器: 竖直的 LinearLayout, 依次放头部加载布局, 可刷新的 View 和底部加载布局.
 * 头部和底部用负的 padding 藏起来, 拉动时整体滚动把它们露出来.
 *
 * @param <T> 可刷新的 View, 例如 ListView
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 刷新监听: 下拉刷新和上拉(或滚动到底)加载更多.
	 */
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 拉动距离和手指移动距离之比 */
	private static final float OFFSET_RADIO = 2.5f;
	private static final int SCROLL_DURATION = 150;

	private OnRefreshListener<T> mRefreshListener;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	T mRefreshableView;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mIsHandledTouchEvent = false;
	private float mLastMotionY = -1;
	private final int mTouchSlop;
	private final Scroller mScroller;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderLayout.getContentSize()));
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mFooterLayout.getContentSize()));
		refreshLoadingViewsSize();
	}

	/** 创建可刷新的 View */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的 View 是否已经在顶部, 可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新的 View 是否已经在底部, 可以上拉 */
	protected abstract boolean isReadyForPullUp();

	/** 头部和底部藏在 padding 外面, 可见区域只有可刷新的 View */
	private void refreshLoadingViewsSize() {
		setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		if (mHeaderLayout == null || mFooterLayout == null) {
			super.setPadding(left, top, right, bottom);
			return;
		}
		// 调用者给的上下 padding 之外再减去头部和底部的高度, 把它们藏起来
		super.setPadding(left, top - mHeaderLayout.getContentSize(), right, bottom - mFooterLayout.getContentSize());
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	boolean isPullLoadEnabled() {
		return mPullLoadEnabled && mFooterLayout != null;
	}

	public LoadingLayout getFooterLoadingLayout() {
		return mFooterLayout;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	boolean isPullRefreshing() {
		return mHeaderLayout.getState() == State.REFRESHING;
	}

	boolean isPullLoading() {
		return mFooterLayout.getState() == State.REFRESHING;
	}

	/** 下拉刷新结束: 头部收回 */
	public void onPullDownRefreshComplete() {
		if (isPullRefreshing()) {
			mHeaderLayout.setState(State.RESET);
			smoothScrollTo(0);
		}
	}

	/** 上拉加载结束: 底部收回 */
	public void onPullUpRefreshComplete() {
		if (isPullLoading()) {
			mFooterLayout.setState(State.RESET);
			smoothScrollTo(0);
		}
	}

	/**
	 * 用代码开始一次下拉刷新: 头部露出并回调 onPullDownToRefresh.
	 *
	 * @param smoothScroll 是否平滑滚动
	 * @param delayMillis 延迟毫秒
	 */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				int newScrollValue = -mHeaderLayout.getContentSize();
				if (smoothScroll) {
					smoothScrollTo(newScrollValue);
				} else {
					scrollTo(0, newScrollValue);
				}
				startRefreshing();
			}
		}, delayMillis);
	}

	void startRefreshing() {
		if (isPullRefreshing()) {
			return;
		}
		mHeaderLayout.setState(State.REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	void startLoading() {
		if (isPullLoading()) {
			return;
		}
		mFooterLayout.setState(State.REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mPullRefreshEnabled && !isPullLoadEnabled()) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsHandledTouchEvent = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mLastMotionY;
			if (Math.abs(deltaY) > mTouchSlop || isPullRefreshing() || isPullLoading()) {
				mLastMotionY = event.getY();
				if (mPullRefreshEnabled && isReadyForPullDown()) {
					mIsHandledTouchEvent = (Math.abs(getScrollY()) > 0 || deltaY > 0.5f);
				} else if (isPullLoadEnabled() && isReadyForPullUp()) {
					mIsHandledTouchEvent = (Math.abs(getScrollY()) > 0 || deltaY < -0.5f);
				}
			}
			break;
		default:
			break;
		}
		return mIsHandledTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getY() - mLastMotionY;
			mLastMotionY = ev.getY();
			if (mPullRefreshEnabled && isReadyForPullDown() && getScrollY() <= 0) {
				pullHeaderLayout(deltaY / OFFSET_RADIO);
				handled = true;
			} else if (isPullLoadEnabled() && isReadyForPullUp() && getScrollY() >= 0) {
				pullFooterLayout(deltaY / OFFSET_RADIO);
				handled = true;
			} else {
				mIsHandledTouchEvent = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsHandledTouchEvent) {
				mIsHandledTouchEvent = false;
				if (getScrollY() < 0) {
					if (mPullRefreshEnabled && mHeaderLayout.getState() == State.RELEASE_TO_REFRESH) {
						startRefreshing();
						handled = true;
					}
					resetHeaderLayout();
				} else if (getScrollY() > 0) {
					if (isPullLoadEnabled() && mFooterLayout.getState() == State.RELEASE_TO_REFRESH) {
						startLoading();
						handled = true;
					}
					resetFooterLayout();
				}
			}
			break;
		default:
			break;
		}
		return handled;
	}

	private void pullHeaderLayout(float delta) {
		int oldScrollY = getScrollY();
		if (delta < 0 && (oldScrollY - delta) >= 0) {
			scrollTo(0, 0);
			return;
		}
		scrollTo(0, (int) (oldScrollY - delta));
		int size = mHeaderLayout.getContentSize();
		mHeaderLayout.onPull(Math.abs(getScrollY()) / (float) size);
		if (!isPullRefreshing()) {
			mHeaderLayout.setState(Math.abs(getScrollY()) > size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		}
	}

	private void pullFooterLayout(float delta) {
		int oldScrollY = getScrollY();
		if (delta > 0 && (oldScrollY - delta) <= 0) {
			scrollTo(0, 0);
			return;
		}
		scrollTo(0, (int) (oldScrollY - delta));
		int size = mFooterLayout.getContentSize();
		mFooterLayout.onPull(Math.abs(getScrollY()) / (float) size);
		if (!isPullLoading() && mFooterLayout.getState() != State.NO_MORE_DATA) {
			mFooterLayout.setState(Math.abs(getScrollY()) > size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		}
	}

	private void resetHeaderLayout() {
		if (isPullRefreshing()) {
			smoothScrollTo(-mHeaderLayout.getContentSize());
		} else {
			mHeaderLayout.setState(State.RESET);
			smoothScrollTo(0);
		}
	}

	private void resetFooterLayout() {
		if (isPullLoading()) {
			smoothScrollTo(mFooterLayout.getContentSize());
		} else {
			if (mFooterLayout.getState() != State.NO_MORE_DATA) {
				mFooterLayout.setState(State.RESET);
			}
			smoothScrollTo(0);
		}
	}

	private void smoothScrollTo(int newScrollValue) {
		mScroller.forceFinished(true);
		int oldScrollValue = getScrollY();
		if (oldScrollValue == newScrollValue) {
			return;
		}
		mScroller.startScroll(0, oldScrollValue, 0, newScrollValue - oldScrollValue, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}
}
