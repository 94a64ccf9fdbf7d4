package com.eltavik.emaster.RefreshListView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉头部 / 上拉底部的加载布局: 一个转圈的进度条, 提示文字和"最后更新"时间.
 * 高度固定(60dp), 所以不用等测量就知道内容大小.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final boolean header;
	private final int contentSize;
	private State state = State.NONE;
	private final ProgressBar progress;
	private final TextView hint;
	private final TextView time;

	LoadingLayout(Context context, boolean header) {
		super(context);
		this.header = header;
		contentSize = (int) (60 * context.getResources().getDisplayMetrics().density);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		progress = new ProgressBar(context);
		int p = contentSize / 2;
		content.addView(progress, new LinearLayout.LayoutParams(p, p));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		hint = new TextView(context);
		hint.setTextColor(Color.GRAY);
		time = new TextView(context);
		time.setTextColor(Color.GRAY);
		time.setTextSize(12);
		time.setVisibility(View.GONE);
		texts.addView(hint);
		texts.addView(time);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = contentSize / 4;
		content.addView(texts, lp);
		addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, contentSize));
		setState(State.RESET);
	}

	/** "最后更新" 时间, 例如 "03-15 14:30" */
	void setLastUpdatedLabel(CharSequence label) {
		time.setText("最后更新: " + label);
		time.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void setState(State state) {
		this.state = state;
		progress.setVisibility(state == State.REFRESHING || state == State.LOADING ? View.VISIBLE : View.GONE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			hint.setText(header ? "松开刷新数据" : "松开载入更多");
			break;
		case REFRESHING:
		case LOADING:
			hint.setText("正在加载...");
			break;
		case NO_MORE_DATA:
			hint.setText("已经到底了");
			break;
		default:
			hint.setText(header ? "下拉可以刷新" : "上拉加载更多");
			break;
		}
	}

	@Override
	public void onPull(float scale) {
		// 拉得越远提示文字越清楚
		hint.setAlpha(Math.min(1f, 0.3f + scale));
	}

	@Override
	public int getContentSize() {
		return contentSize;
	}
}
