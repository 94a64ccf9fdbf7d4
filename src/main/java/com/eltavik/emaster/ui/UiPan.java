/*
 * Hosts a sales-funnel fragment and a dashboard fragment in one container and switches between
 * them from a popup menu opened by the title-bar button. init either reuses fragments that the
 * fragment manager restored by tag or adds a new UiCrm_Count under "loudou". UiInstrumentpanel is
 * created only when first picked. switchContent hides the visible fragment and shows or adds the
 * chosen one, keeping mContent pointed at whichever is visible.
 */
package com.eltavik.emaster.ui;

import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.util.AppUtil;

public class UiPan extends BaseUi implements View.OnClickListener {

	TextView more;
	/**
	 * Kept so that switching reuses the same instances; their tags are "loudou" and "pan".
	 */
	Fragment loudou,pan;
	/**
	 * The fragment currently visible in the container; switchContent hides it before showing
	 * another.
	 */
	private Fragment mContent;

	TextView ui_pan_main_back, ui_pan_main_title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_pan_main);
		init();
	}

	void init(){
		initview();
		loudou=getSupportFragmentManager().findFragmentByTag("loudou");
		pan=getSupportFragmentManager().findFragmentByTag("pan");
		// After recreation the restored fragments are reused: pan becomes current if it exists and
		// is not hidden, otherwise loudou. Returning early avoids adding a second funnel fragment.
		if(loudou!=null){
			mContent=(pan!=null&&!pan.isHidden())?pan:loudou;
			return;
		}
		loudou=new UiCrm_Count();
		FragmentTransaction transaction= getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.ui_pan_main_content, loudou, "loudou");
		mContent=loudou;
		transaction.commit();
	}
	void initview() {
		more = (TextView) findViewById(R.id.crm_pan_plus);
		ui_pan_main_title = (TextView) findViewById(R.id.ui_pan_main_title);
		ui_pan_main_back = (TextView) findViewById(R.id.ui_pan_main_back);
		ui_pan_main_back.setText(R.string.back);
		ui_pan_main_back.setOnClickListener(this);
		
		more.setOnClickListener(this);

		more.setText(R.string.crm_mune);

		settexttypeface(more,ui_pan_main_back);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ui_pan_main_back:
			finish();
			break;
		case R.id.crm_pan_plus:
			getpopwindows(gettitlepopview(), true);
			if (popupWindow.isShowing())
				popupWindow.dismiss();
			else
				popupWindow.showAsDropDown((View) more.getParent());
			break;
		}
	}

	private PopupWindow popupWindow;

	View gettitlepopview() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(getpopitem(R.string.crm_newOpportunity,"仪表盘",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dashboard fragment is created the first time it is picked and kept for later
				// switches.
				if(pan==null)
					pan=new UiInstrumentpanel();
				ui_pan_main_title.setText("仪表盘");
				switchContent(pan);
				popupWindow.dismiss();
			}
		}));
		layout.addView(getpopitem(R.string.crm_newOpportunity,"销售漏斗",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(loudou==null)
					loudou=new UiCrm_Count();
				ui_pan_main_title.setText("销售漏斗");
				switchContent(loudou);
				popupWindow.dismiss();
			}
		}));
		return layout;
	}
	void getpopwindows(View view, boolean isfull) {
		// Full width and content height. Being focusable and outside-touchable with a background
		// set lets a tap outside dismiss it; alpha 5 out of 255 leaves the background almost
		// transparent.
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		PaintDrawable paintDrawable = new PaintDrawable();
		paintDrawable.setAlpha(5);
		popupWindow.setBackgroundDrawable(paintDrawable);
	}

	View getpopitem(int id,String text, View.OnClickListener listener) {
		View v = getLayoutInflater().inflate(R.layout.item_popwindows, null);
		TextView name = (TextView) v.findViewById(R.id.pop_item_text);
		TextView img = (TextView) v.findViewById(R.id.pop_item_img);
		name.setText(text);
		// An id of 0 leaves the icon view's text unset; any other id is a string resource drawn in
		// the icon typeface.
		if (id != 0) {
			img.setText(id);
			img.setTypeface(AppUtil.gettypeface(this));
		}
		v.setOnClickListener(listener);
		return v;
	}
	private void switchContent(Fragment to) {
		// Picking the fragment already shown does nothing. On first use a fragment is added with
		// the tag matching its field, so init can find it by tag after recreation.
		if (mContent != to) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (!to.isAdded()) { 
				transaction.hide(mContent).add(R.id.ui_pan_main_content, to, to == pan ? "pan" : "loudou").commit(); 
			} else {
				transaction.hide(mContent).show(to).commit(); 
			}
			mContent = to;
		}
	}

	
}
