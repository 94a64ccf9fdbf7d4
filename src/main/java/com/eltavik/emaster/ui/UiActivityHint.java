/*
 * Shows a hint screen whose details view opens UiWebView with a fixed URL and title.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eltavik.emaster.base.BaseUi;

public class UiActivityHint extends BaseUi {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_activity_hint);
		findViewById(R.id.activity_detailes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(UiActivityHint.this,UiWebView.class);
				mIntent.putExtra("url", "http://www.baidu.com");
				mIntent.putExtra("title", "测试活动");
				startActivity(mIntent);
				// Finishing here removes the hint, so Back from the web view skips past it.
				finish();
			}
		});
	}
}
