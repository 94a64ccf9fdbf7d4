/*
 * Hosts two order fragments in one container and switches between them from a drop-down menu on
 * the title. init shows the details fragment and hides the performance fragment, reusing either
 * one if the fragment manager already holds it under its class-name tag. mContent names the
 * visible fragment, and switchContent hides it before adding or showing the target under the same
 * tags. The search button and the menu's third item both open UiProduceManageSeach, each with a
 * different extra.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.fragment.Frg_Order_Manage_Deatils;
import com.eltavik.emaster.fragment.Frg_Order_Manage_Performance;
import com.eltavik.emaster.util.AppUtil;

public class Ui_Order_Manage_Main extends BaseUi implements View.OnClickListener{
	/**
	 * Fragment currently shown in R.id.order_manage_content; switchContent hides it before showing
	 * another.
	 */
	private Fragment mContent;
	private PopupWindow popupWindow;
	TextView title,back,search;
	Fragment oeder_Performance,order_Deatils;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uiordermanage);
		init();
	}
	void init(){
		initview();
	    // Looking fragments up by their class-name tag lets restored fragments be reused instead
	    // of adding duplicates on top of them.
	    order_Deatils=getSupportFragmentManager().findFragmentByTag(Frg_Order_Manage_Deatils.class.getName());
	    oeder_Performance=getSupportFragmentManager().findFragmentByTag(Frg_Order_Manage_Performance.class.getName());
	    FragmentTransaction tram=getSupportFragmentManager().beginTransaction();
	    if (order_Deatils==null) {
	        order_Deatils=new Frg_Order_Manage_Deatils();
	        tram.add(R.id.order_manage_content, order_Deatils, Frg_Order_Manage_Deatils.class.getName());
	    } else {
	        tram.show(order_Deatils);
	    }
	    // A restored performance fragment is hidden so that details is the only one visible,
	    // matching mContent below.
	    if (oeder_Performance!=null) {
	        tram.hide(oeder_Performance);
	    }
	    mContent=order_Deatils;
	    tram.commit();
	}
	private void initview() {
		title=(TextView) findViewById(R.id.order_manage_title);
		back=(TextView) findViewById(R.id.order_manage_back);
		search=(TextView) findViewById(R.id.search);
		title.setOnClickListener(this);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		// The title text is followed by the pull_arrow string, which the menu items also append
		// when they reset the title.
		title.append(getString(R.string.pull_arrow));
		settexttypeface(back, search,title);
	}
	private void switchContent(Fragment fragment) {
		// Choosing the fragment already shown does nothing.
		if (mContent != fragment) {
			// Android 碎片事务管理器
			FragmentTransaction mFragmentTrans = getSupportFragmentManager()
					.beginTransaction();
			// A fragment not yet added is added with its class name as tag, the same tag init
			// looks up; otherwise it is only shown.
			if (!fragment.isAdded()) { // 先判断是否被add过
				mFragmentTrans.hide(mContent).add(R.id.order_manage_content, fragment, fragment.getClass().getName())
						.commit(); // 隐藏当前的fragment，add下一个到Activity中

			} else {
				mFragmentTrans.hide(mContent).show(fragment).commit(); // 隐藏当前的fragment，显示下一个
			}
			mContent = fragment;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			Intent intent=new Intent(this,UiProduceManageSeach.class);
			intent.putExtra("isorder_manage", true);
			startActivity(intent);
			break;
		case R.id.order_manage_title:
			// The popup is built on the first tap and reused; later taps toggle it open or closed.
			if (popupWindow == null) {
				getpopwindows (gettitlepopview(),true);
			}
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				// It drops down beneath the title's parent, spanning its full width.
				popupWindow.showAsDropDown((View) title.getParent());
			}
			break;
		case R.id.order_manage_back:
			finish();
			break;
		default:
			break;
		}
	}
	View gettitlepopview() {
		LinearLayout lay = new LinearLayout(this);
		lay.setOrientation(LinearLayout.VERTICAL);
		// Details entry: shows the search button again and resets the title before switching.
		lay.addView(getpopitem(R.string.crm_newOpportunity, "订单管理", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (order_Deatils==null) {
					order_Deatils=new Frg_Order_Manage_Deatils();
				}
				search.setVisibility(View.VISIBLE);
				title.setText("订单管理  "+getString(R.string.pull_arrow));
				switchContent(order_Deatils);
				popupWindow.dismiss();
			}
		}));
		lay.addView(getpopitem(R.string.crm_newOpportunity, "绩效管理", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (oeder_Performance==null) {
					oeder_Performance=new Frg_Order_Manage_Performance();
				}
				// The performance view hides the search button.
				search.setVisibility(View.GONE);
				title.setText("绩效统计  "+getString(R.string.pull_arrow));
				switchContent(oeder_Performance);
				popupWindow.dismiss();
			}	
		}));
		lay.addView(getpopitem(R.string.search, "订单查询", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Ui_Order_Manage_Main.this,UiProduceManageSeach.class);
				// Unlike the search button, which passes isorder_manage, this entry passes
				// isShowData.
				intent.putExtra("isShowData", true);
				startActivity(intent);
				popupWindow.dismiss();
			}
		}));
		return lay;
	}
	void getpopwindows(View popelement, boolean isfull) {
		popupWindow = new PopupWindow(popelement,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable, with a background set, lets a tap outside close the
		// popup; the drawable is nearly transparent (alpha 5 of 255).
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		PaintDrawable dw = new PaintDrawable();
		dw.setAlpha(5);
		popupWindow.setBackgroundDrawable(dw);
	}
	View getpopitem(int icon,String text,View.OnClickListener listener) {
		View view = getLayoutInflater().inflate(R.layout.item_popwindows, null);
		TextView tv = (TextView) view.findViewById(R.id.pop_item_text);
		TextView img = (TextView) view.findViewById(R.id.pop_item_img);
		tv.setText(text);
		// An icon id of 0 leaves the icon text empty; otherwise the string resource is shown in
		// the icon typeface from AppUtil.
		if (icon!=0) {
			img.setText(icon);
			img.setTypeface(AppUtil.gettypeface(this));
		}
		view.setOnClickListener(listener);
		return view;
	}
}
