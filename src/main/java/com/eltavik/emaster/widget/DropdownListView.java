package com.eltavik.emaster.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 可下拉的列表(聊天记录): 第 0 行是一个收起的头部, 在顶部下拉露出头部, 松开后回调
 * OnRefreshListenerHeader.onRefresh(), 调用 onRefreshCompleteHeader() 后头部收起.
 */
public class DropdownListView extends ListView {

	public interface OnRefreshListenerHeader {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private final LinearLayout header;
	private final TextView headerText;
	private final ProgressBar headerProgress;
	private final int headerHeight;
	private int state = DONE;
	private float startY = -1;
	private OnRefreshListenerHeader refreshListenerHeader;

	public DropdownListView(Context context) {
		this(context, null);
	}

	public DropdownListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DropdownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context);
		content.addView(headerProgress, new LinearLayout.LayoutParams(headerHeight / 2, headerHeight / 2));
		headerText = new TextView(context);
		headerText.setTextColor(Color.GRAY);
		content.addView(headerText);
		header.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		addHeaderView(header, null, false);
		setState(DONE);
	}

	public void setOnRefreshListenerHead(OnRefreshListenerHeader refreshListenerHeader) {
		this.refreshListenerHeader = refreshListenerHeader;
	}

	/** 刷新完成, 收起头部 */
	public void onRefreshCompleteHeader() {
		setState(DONE);
	}

	private void setState(int state) {
		this.state = state;
		headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case RELEASE:
			headerText.setText("松开加载更多");
			break;
		case REFRESHING:
			headerText.setText("正在加载...");
			header.setPadding(0, 0, 0, 0);
			break;
		case PULL:
			headerText.setText("下拉加载更多");
			break;
		default:
			headerText.setText("下拉加载更多");
			header.setPadding(0, -headerHeight, 0, 0);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				int offset = (int) ((ev.getY() - startY) / 2);
				if (offset > 0 && getFirstVisiblePosition() == 0) {
					header.setPadding(0, offset - headerHeight, 0, 0);
					setState(offset >= headerHeight ? RELEASE : PULL);
					setSelection(0);
					return true;
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE) {
				setState(REFRESHING);
				if (refreshListenerHeader != null) {
					refreshListenerHeader.onRefresh();
				} else {
					setState(DONE);
				}
			} else if (state == PULL) {
				setState(DONE);
			}
			startY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
