/*
 * Shows a list of StringModel items in a popup and reports what the user picked. Two maps hold the
 * selection: map tracks list positions and drives the check marks, and mySelect tracks id to name
 * and goes to onSelectInterface.select() when ok is pressed. When checkMore is false, a tap clears
 * the earlier pick and presses ok at once; when isCheck is false, a tap just passes its position
 * to onItemClickInterface and closes. Showing the popup dims hideView, or the Activity window if
 * there is no hideView, to 0.4 alpha. Dismissing restores it and empties both maps.
 */
package com.eltavik.emaster.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPopWin extends PopupWindow implements View.OnClickListener {

	@SuppressLint("UseSparseArrays")
	private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	private List<Object> mList = new ArrayList<Object>();
	private Context con;
	private View view;
	private ListView listview;
	private Animation showanimation, hideanimation;
	private onSelectInterface click;
	private TextView ok, ok_icon, select_pop_title, cancle;
	/**
	 * Holds StringModel id to name for each selected item; this same map object is passed to
	 * select().
	 */
	private Map<String, Object> mySelect = new HashMap<String, Object>();
	private boolean checkMore,isCheck=true;
	private View hideView;
	private SelectAdapter adapter;
	int titleIcon =0;
	int[] icons;
	onItemClickInterface mItemClick;
	RelativeLayout select_pop_titlelayout;
	String title;
	/**
	 * -1 means not measured yet. The first showAtLocation stores the measured height, and later
	 * calls keep using that first value.
	 */
	int viewHeight = -1;
	@SuppressLint("NewApi")
	public SelectPopWin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelectPopWin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectPopWin(Context context) {
		super(context);
	}


	/**
	 * checkMore is set before initView(), because initView() reads it. mList gets its own copy of
	 * the caller's references, so later adds or removes on the caller's list have no effect here.
	 */
	@SuppressLint("NewApi") public SelectPopWin(Context context, List<Object> list, View hideview, Boolean checkmore, onSelectInterface click) {
		super(context);
		setAnimationStyle(R.style.popupAnimation);
		con = context;
		this.click = click;
		mList.clear();
		mList.addAll(list);
		checkMore = checkmore;
		initAnimation();
		if (hideview != null) {
			hideView = hideview;
		}
		initView(context);
		AppUtil.setListViewHeightBasedOnChildren(listview);
		setContentView(view);
		setShape();

	}
	/**
	 * title and titleIcon are stored before initView(), because initView() applies them to the ok
	 * button.
	 */
	@SuppressLint("NewApi") public SelectPopWin(Context context, List<Object> list, View hideview, Boolean checkmore,String title,int titleIcon, onSelectInterface click) {
		super(context);
		setAnimationStyle(R.style.popupAnimation);
		con = context;
		this.click = click;
		mList.clear();
		mList.addAll(list);
		checkMore = checkmore;
		this.title = title;
		this.titleIcon = titleIcon;
		initAnimation();
		if (hideview != null) {
			hideView = hideview;
		}
		initView(context);
		AppUtil.setListViewHeightBasedOnChildren(listview);
		setContentView(view);
		setShape();

	}

	void setShape() {
		setFocusable(true);
		// A non-null background lets a focusable PopupWindow close on outside touches and the back
		// key.
		setBackgroundDrawable(new BitmapDrawable());
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	void initView(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.select_layout,
				null);
		ok = (TextView) view.findViewById(R.id.select_pop_ok);
		ok_icon = (TextView) view.findViewById(R.id.select_pop_ok_icon);
		cancle = (TextView) view.findViewById(R.id.select_pop_cancle);
		listview = (ListView) view.findViewById(R.id.select_list);
		select_pop_title = (TextView) view.findViewById(R.id.select_pop_title);
		select_pop_titlelayout = (RelativeLayout) view.findViewById(R.id.select_pop_titlelayout);
		
		ok.setOnClickListener(this);
		cancle.setOnClickListener(this);

		adapter = new SelectAdapter();
		listview.setAdapter(adapter);
		// Title and icon apply only in single-select mode. With the first constructor, title is
		// null and titleIcon is 0, so neither is applied.
		if (!checkMore) {
			if (titleIcon != 0) {
				ok_icon.setText(titleIcon);
				ok_icon.setVisibility(View.VISIBLE);
				ok_icon.setTypeface(AppUtil.gettypeface(con));
			}
			if (title != null) {
				ok.setText(" " + title);
			}
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isCheck) {
					if (!checkMore) {
						map.clear();
						mySelect.clear();
					}
					// The id is added before the toggle check. On a second tap at the same
					// position, the check below removes it again. Example: tapping row 2 gives map
					// {2:true} with its id in mySelect; tapping again gives {2:false} and removes
					// the id. In single mode both maps are cleared first, so tapping the same row
					// again selects it again.
					mySelect.put(((StringModel) mList.get(position)).getId(), ((StringModel) mList.get(position)).getName());
					if(C.DBG)
						System.out.println(mySelect.keySet());
					// a second click on a selected item deselects it
					if (map.containsKey(position) && map.get(position)) {
						map.put(position, false);
						mySelect.remove(((StringModel) mList.get(position)).getId());
					} else
						map.put(position, true);
					adapter.notifyDataSetChanged();
					if(!checkMore)
					ok.performClick();
				} else {
					if (mItemClick != null) {
						mItemClick.onItemClick(position);
					}
					// This branch is the non-check mode: no selection is kept, and every tap
					// closes the popup.
					dismiss();
				}
			}
		});

	}
	public void setOnSelectLister(onSelectInterface click)
	{
		this.click = click;
	}
	void initAnimation() {
		// fillAfter keeps hideView at 0.4 until hideanimation brings it back to 1.
		showanimation = new AlphaAnimation(1, 0.4f);
		showanimation.setDuration(300);
		showanimation.setFillAfter(true);
		hideanimation = new AlphaAnimation(0.4f, 1);
		hideanimation.setDuration(300);
		hideanimation.setFillAfter(true);

	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (hideView != null) {
			hideView.startAnimation(hideanimation);
		} else {
			// Without a hideView, con must be an Activity, because its window alpha is changed
			// here.
			WindowManager.LayoutParams params = ((Activity)con).getWindow().getAttributes();
			params.alpha = 1f;
			((Activity)con).getWindow().setAttributes(params);
		}
		mySelect.clear();
		map.clear();
	}
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		if (hideView != null) {
			hideView.startAnimation(showanimation);
		} else {
			WindowManager.LayoutParams params = ((Activity)con).getWindow().getAttributes();
			params.alpha = 0.4f;
			((Activity)con).getWindow().setAttributes(params);
		}
		// An argument of 0 is MeasureSpec UNSPECIFIED for both sides, so the result is the
		// content's natural height.
		view.measure(0, 0);
		if (viewHeight == -1) {
			viewHeight = view.getMeasuredHeight();
		}
		int h = AppUtil.getScreenHight((Activity)con) / 2;
		System.out.println(view.getMeasuredHeight() + "****" + h);
		// limit the popup to half the screen height
		if (viewHeight > h) {
			// Example: a 1920-pixel screen gives h = 960, so a measured height of 1200 cuts the
			// popup to 960.
			android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = h;
			view.setLayoutParams(params);
			android.view.ViewGroup.LayoutParams paramsl = listview
					.getLayoutParams();
			paramsl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			listview.setLayoutParams(paramsl);
		}
	}

	@Override
	public void showAsDropDown(View anchor) {
		// Unlike showAtLocation, the drop-down variants dim only hideView; without one, the window
		// alpha stays as it is.
		super.showAsDropDown(anchor);
		if (hideView != null) {
			hideView.startAnimation(showanimation);
		}
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		if (hideView != null) {
			hideView.startAnimation(showanimation);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {

		super.showAsDropDown(anchor, xoff, yoff, gravity);
		if (hideView != null) {
			hideView.startAnimation(showanimation);
		}

	}

	/**
	 * Changes only how taps behave from now on; the title and icon set in initView() stay as they
	 * are.
	 */
	public void isCheckMore(Boolean s) {
		checkMore = s;
	}
	public void setTitle(String s)
	{
		select_pop_title.setText(s);
	}
	/**
	 * The values are used as string resource ids for row positions, so the array needs at least as
	 * many entries as mList.
	 */
	public void setIcons(int[] icon)
	{
		icons = icon;
	}
	public void isCheck(boolean ischeck)
	{
		isCheck = ischeck;
	}
	public void setNoTitle()
	{
		select_pop_titlelayout.setVisibility(View.GONE);
	}
	public void setItemClickLister(onItemClickInterface itemClick)
	{
		mItemClick = itemClick;
	}

	private class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public View getItem(int position) {
			return getView(position, null, null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Hodler h;
			StringModel m = null;
			if (convertView == null) {
				h = new Hodler();
				convertView = LayoutInflater.from(con).inflate(
						R.layout.selectaddress_item, null);
				h.name = (TextView) convertView.findViewById(R.id.name);
				h.checkIcon = (TextView) convertView
						.findViewById(R.id.check_icon);
				h.checkIcon.setText(R.string.ok_send);
				h.checkIcon.setTypeface(AppUtil.gettypeface(con));
				h.icon = (ExpandImageView) convertView
						.findViewById(R.id.listview_layout_icon);
				h.name.setPadding(20, 20, 20, 20);
				h.name.setTextSize(18);
				h.icon.setVisibility(View.GONE);
				h.checkIcon.setTypeface(AppUtil.gettypeface(con));
				convertView.setTag(h);
			} else {
				h = (Hodler) convertView.getTag();
			}

			m = (StringModel) mList.get(position);
			h.name.setText(m.getName());
			if (icons != null && icons.length > 0) {
				h.checkIcon.setText(icons[position]);
			}
			// In check mode this overwrites any icon set from icons, so custom icons show only
			// when isCheck is false.
			if (isCheck) {
				h.checkIcon.setText(R.string.ok_send);
				h.checkIcon.setTextColor(con.getResources().getColor(R.color.black_half));
				// containsKey comes first because map.get() on an unknown position returns null,
				// and unboxing that would throw.
				if (map.containsKey(position) && map.get(position)) {
					h.checkIcon.setTextColor(con.getResources().getColor(R.color.bule_title));
					h.checkIcon.setText(R.string.attendance_ok);
				}
			}
			return convertView;
		}

	}

	/**
	 * Stored in the row's tag, so a recycled row skips the findViewById calls.
	 */
	class Hodler {
		TextView name, checkIcon;
		ExpandImageView icon;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_pop_ok:

			if (click != null) {
				// dismiss() runs next and clears this same map object, so a listener that keeps it
				// sees it empty afterwards.
				click.select(mySelect);
			}
			dismiss();
			break;
		case R.id.select_pop_cancle:
			dismiss();
			break;
		}
	}
	public interface onSelectInterface
	{
		void select(Map<String, Object> select);
	}
	public interface onItemClickInterface
	{
		void onItemClick(int position);
	}
}
