/*
 * Shows a full-width pager of date pages at the top of the screen, closed by a touch outside it.
 * CalendarAdapter builds each page as a FragDailyDate and passes it the page's position as the
 * string argument "pos". The pager opens near the end of a fixed range, so most pages lie behind
 * the starting one.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.eltavik.emaster.fragment.FragDailyDate;

public class DialogClendarChoose extends FragmentActivity {

	ViewPager datePager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_clendar_choose);
		init();
		setParams();
	}

	private void init() {

		datePager=(ViewPager)findViewById(R.id.daily_viewPager);
		CalendarAdapter adapter=new CalendarAdapter(getSupportFragmentManager());
		datePager.setAdapter(adapter);
		// Positions run 0 to 5000, so starting at 4999 leaves 4999 pages to swipe back through and
		// one page ahead.
		datePager.setCurrentItem(4999);
	}

	/**
	 * The final size comes from setLayout, which makes the window full width with its height
	 * wrapping the content, after the screen height has been put in lp.height.
	 */
	@SuppressLint("NewApi")
	public void setParams(){  
		      
		     setFinishOnTouchOutside(true);   
		      
		     Window dialogWindow = getWindow();  
		     WindowManager m = dialogWindow.getWindowManager();  
		     Display d=m.getDefaultDisplay();  //获取屏幕宽、高用
		     Point outSize = new Point();
			 d.getSize(outSize);
			 int iWidth = outSize.x;
			 int iHeight = outSize.y;
		
		     dialogWindow.setWindowAnimations(R.style.window_top);
		     WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
		     dialogWindow.setGravity(Gravity.TOP|Gravity.LEFT);  
		     lp.height = iHeight;  
		     
		     dialogWindow.setAttributes(lp);  
		     dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);  
		}

	/**
	 * A new FragDailyDate is built for every requested position, and the state adapter removes
	 * pages that scroll out of range.
	 */
	public static class CalendarAdapter extends FragmentStatePagerAdapter {

		public CalendarAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Log.e("SUMPOS", position + "");
			Fragment ft = new FragDailyDate();
			Bundle b = new Bundle();
			b.putString("pos", position + "");
			ft.setArguments(b);
			return ft;
		}

		@Override
		public int getCount() {

			// Fixed page count, which gives positions 0 to 5000.
			return 5001;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the
			// existing fragments.
			return POSITION_NONE;
		}
	}
}
