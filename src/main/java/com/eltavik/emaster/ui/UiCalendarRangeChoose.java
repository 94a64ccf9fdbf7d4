/*
 * Shows the calendar range layout with a back icon drawn in the app typeface; tapping that icon
 * closes the screen and returns to the previous one.
 */
package com.eltavik.emaster.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;

public class UiCalendarRangeChoose extends BaseUi {
	TextView chooseDateBack;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_calendar_range_choose);
		init();
	}
	private void init() {
		chooseDateBack=(TextView) findViewById(R.id.brief_date_back);
		chooseDateBack.setTypeface(gettypeface());
		chooseDateBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
}
