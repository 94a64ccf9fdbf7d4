/*
 * Shows four tappable level rows in a window docked to the right of the screen. Tapping a row
 * closes the window and returns RESULT_OK with an Intent whose int extra "FLAG" holds that row's
 * number, 1 to 4. onCreate sets the layout, init wires the rows to onClick, and setParams sizes
 * and places the window.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.eltavik.emaster.base.BaseUi;

public class DialogChooseTaskLevel extends BaseUi implements View.OnClickListener {
    String content, url;
boolean canBack=false;
RelativeLayout levelLayout1,levelLayout2,levelLayout3,levelLayout4;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_task_level);

		init();
		setParams();
	}

	public void init() {


		levelLayout1=(RelativeLayout)findViewById(R.id.level_1);
		levelLayout2=(RelativeLayout)findViewById(R.id.level_2);
		levelLayout3=(RelativeLayout)findViewById(R.id.level_3);
		levelLayout4=(RelativeLayout)findViewById(R.id.level_4);
		levelLayout1.setOnClickListener(this);
		levelLayout2.setOnClickListener(this);
		levelLayout3.setOnClickListener(this);
		levelLayout4.setOnClickListener(this);

	}

	/**
	 * Sizes the window from the screen width. TOP|LEFT gravity makes lp.x an offset from the left
	 * edge. On a 1080 px wide screen, lp.x is 216 and the width is 864, so the window covers x 216
	 * to 1080 at full height, and a touch outside it finishes the activity.
	 */
	@SuppressLint("NewApi")
    public void setParams() {
        setFinishOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager m = dialogWindow.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        Point outSize = new Point();
        d.getSize(outSize);
        int iWidth = outSize.x;
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
        lp.x = (int) (iWidth * 0.2);
        lp.y = 0;
        lp.width = (int) (iWidth * 0.8);
        dialogWindow.setAttributes(lp);
        dialogWindow.setLayout(lp.width, WindowManager.LayoutParams.MATCH_PARENT);
    }


	@Override
	public void onClick(View v) {

		// Each of the four row ids sets a different "FLAG" value, 1 to 4, as the activity result
		// before finishing, so the launching activity learns which row was picked. Any other view
		// id falls to default and leaves the window open.
		switch (v.getId()){
			case R.id.level_1:
				Intent i1=new Intent();
				i1.putExtra("FLAG",1);
				this.setResult(RESULT_OK,i1);
				this.finish();
				break;
			case R.id.level_2:
				Intent i2=new Intent();
				i2.putExtra("FLAG",2);
				this.setResult(RESULT_OK,i2);
				this.finish();
				break;
			case R.id.level_3:
				Intent i3=new Intent();
				i3.putExtra("FLAG",3);
				this.setResult(RESULT_OK,i3);
				this.finish();
				break;
			case R.id.level_4:
				Intent i4=new Intent();
				i4.putExtra("FLAG",4);
				this.setResult(RESULT_OK,i4);
				this.finish();
				break;
			default:
				break;
		}

	}


}
