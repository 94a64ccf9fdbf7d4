/*
 * Shows the text passed in the "scan" extra, or a toast when that extra is absent, and scanForBack
 * closes the screen.
 */
package com.eltavik.emaster.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;

public class UiScanResult extends BaseUi {
	
	TextView scanResult, scanBack, scanTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_scan_result);
		scanResult = (TextView) findViewById(R.id.result_text);
		scanResult.setTypeface(getFZFont());
		scanBack = (TextView) findViewById(R.id.scan_back);
		scanBack.setTypeface(gettypeface());
		scanTitle = (TextView) findViewById(R.id.scan_title);
		scanTitle.setTypeface(getFZFont());

		String rusultString = getIntent().getStringExtra("scan");
		// When the extra is missing, the result view keeps whatever text the layout gives it.
		if (rusultString != null) {
			scanResult.setText(rusultString);
		} else {
			toast("无扫描内容");
		}
	}

	public void scanForBack(View v) {
		finish();
	}
}
