/*
 * Hosts one of three approval screens picked by the "exa" extra: 6 uses FragExamination, 7 uses
 * FragMyExamination and 8 uses FragMyaskfor. Tapping the title opens a drop-down whose rows switch
 * mode and fragment through switchContent. switchContent tracks the visible fragment in the static
 * mContent. In modes 7 and 8 a member chooser is shown when MapExecutor holds more than one entry.
 * Picking a member in UiMemberChoice updates Url's member id and rebuilds the current fragment.
 * Back first leaves a FragExamination search before closing the screen.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.fragment.FragExamination;
import com.eltavik.emaster.fragment.FragMyExamination;
import com.eltavik.emaster.fragment.FragMyaskfor;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.SubExecutor;
import com.eltavik.emaster.model.Url;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;

public class UiExamination extends BaseUi
{
	
	
	private TextView title ;
	TextView backView;
	/**
	 * Current mode, 6, 7 or 8. init reads it from the intent; the popup rows and onActivityResult
	 * update and read it.
	 */
	int exa=6;
	PopupWindow popWindow;
	RelativeLayout titlelayout,memberChoose;
	public static final int FROM_EXAMINATION = 200;
	ImageLoader imageLoader;
	ExpandImageView memberFace;
	TextView memberName;
	/**
	 * Selected member's id, avatar URL and name. They start as the logged-in user and are replaced
	 * in onActivityResult; showMemberLayout displays them.
	 */
	String memId,headerUrl,name;
	 LinearLayout content;
	 private Fragment fragexamination;
	@Override
	public  void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.ui_examination);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		backView = (TextView) findViewById(R.id.back);
		backView.setTypeface(typeface);

		imageLoader=ImageLoaderFactory.create(this);
		memId=User.userid;
		name=User.username;
		headerUrl=User.iconurl;
		memberChoose=(RelativeLayout)findViewById(R.id.examination_member_layout);
		memberChoose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i=new Intent(UiExamination.this,UiMemberChoice.class);
				startActivityForResult(i, FROM_EXAMINATION);
				overridePendingTransition(R.anim.window_in, R.anim.close_exit);
			}
		});
		memberFace=(ExpandImageView)findViewById(R.id.examination_member_face);
		memberName=(TextView)findViewById(R.id.examination_member_name);

		// exa still holds its initial 6 here because init reads the intent only afterwards, so
		// this always takes the hiding branch; init shows the chooser again for modes 7 and 8.
		if (exa != 6 && MapExecutor.getInstance().size() > 1)
		{
			memberChoose.setVisibility(View.VISIBLE);
			memberFace.loadImage(imageLoader, User.iconurl, R.drawable.address_list_down);
			memberName.setText(User.username);
		}
		else
		{
			memberChoose.setVisibility(View.GONE);
		}
		init();
	}
	
	
	
	void init(){
		// Resets the member id to the logged-in user each time the screen is created, before any
		// fragment is built.
		Url.getInstance().setMemberId(User.userid);
		title=(TextView)findViewById(R.id.ui_examination_title);
		content=(LinearLayout)findViewById(R.id.examination_content);
		titlelayout=(RelativeLayout)findViewById(R.id.titlelayout);
		exa=getIntent().getIntExtra("exa", 6);
		Log.e("exa--1",exa+"");
		// A mode other than 6, 7 or 8 commits nothing, and mContent keeps whatever an earlier
		// instance stored.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		switch (exa)
		{
			case 6:
				title.setText("发起审批  ");
				memberChoose.setVisibility(View.GONE);
				fragexamination=new FragExamination();
				// fragTodoTask and mContent are static and shared by every instance; mContent must
				// be set here because switchContent and the back handling read it.
				fragTodoTask=fragexamination;
				mContent = fragTodoTask; 
				fragmentTransaction.replace(R.id.examination_content, fragTodoTask).commit();
				break;
			case 7:
				title.setText("我的申请  ");
				showMemberLayout();
				exa = 7;
				fragexamination=new FragMyExamination();
				fragTodoTask=fragexamination;
				mContent = fragTodoTask; 
				fragmentTransaction.replace(R.id.examination_content, fragTodoTask).commit();
				break;
			case 8:
				title.setText("我的审批  ");
				showMemberLayout();
				exa = 8;
				fragexamination=new FragMyaskfor();
				fragTodoTask=fragexamination;
				mContent = fragTodoTask; 
				fragmentTransaction.replace(R.id.examination_content, fragTodoTask).commit();
				break;
		}
		// Appends the drop-down icon glyph after the mode title, drawn with the icon typeface.
		title.append(getResources().getString(R.string.bottom_icon));
		title.setTypeface(gettypeface());
		// The popup must exist before the title listener below uses popWindow.
		getpopwindows();
		title.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}else {
				popWindow.showAsDropDown(titlelayout);
				}
			}
		});
	}
	/**
	 * Only shows the chooser and never hides it; with one or no executors it keeps its earlier
	 * visibility.
	 */
	private void showMemberLayout()
	{
		if (MapExecutor.getInstance().size() > 1)
		{
			memberChoose.setVisibility(View.VISIBLE);
			memberFace.loadImage(imageLoader, headerUrl, R.drawable.address_list_down);
			memberName.setText(name);
		}
	}
	public void forBack(View view) {
		// If a FragExamination is showing and in search state, back leaves the search and clears
		// its flag; otherwise the activity closes with a slide-out animation.
		if (mContent.getClass().getName().equals(FragExamination.class.getName()) && ((FragExamination) mContent).After_Search()) {
			((FragExamination) mContent).Back_search();
			((FragExamination) mContent).set_flag_search(false);
		}else {
			finish();
			overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
		}
		
	}
	/**
	 * These static fields outlive the activity; each popup row replaces its own field with a new
	 * fragment.
	 */
	private static Fragment fragTodoTask,fragCompleteTask,fragCustodian;
	private static Fragment mContent;
	
	
	void getpopwindows(){
		View v=getLayoutInflater().inflate(R.layout.popwindows_up, null);
		LinearLayout newexaination=(LinearLayout)v.findViewById(R.id.poplinear1); 
		LinearLayout myaskfor=(LinearLayout)v.findViewById(R.id.poplinear2);
		LinearLayout myexaination=(LinearLayout)v.findViewById(R.id.poplinear3);
		TextView img1=(TextView)v.findViewById(R.id.popimg1);
		TextView img2=(TextView)v.findViewById(R.id.popimg2);
		TextView img3=(TextView)v.findViewById(R.id.popimg3);
		
		img1.setText(R.string.plus);
		img2.setText(R.string.shenpi);
		img3.setText(R.string.plus);
		
		img1.setTypeface(AppUtil.gettypeface(this));
		img2.setTypeface(AppUtil.gettypeface(this));
		img3.setTypeface(AppUtil.gettypeface(this));
		
		// Slides the popup in from 1 px above over one second.
		TranslateAnimation t=new TranslateAnimation(0, 0, -1, 0);
		t.setDuration(1000);
		v.setAnimation(t);
		// Each row builds a fresh fragment, so switchContent finds it not yet added and adds it;
		// the previous fragment is hidden, not removed.
		newexaination.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				fragTodoTask=new FragExamination();
				exa = 6;
				memberChoose.setVisibility(View.GONE);
				title.setText("发起审批  ");
				title.append(getResources().getString(R.string.bottom_icon));
				switchContent(fragTodoTask);
				popWindow.dismiss();
			}
		});
		
		myaskfor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				fragCompleteTask = new FragMyExamination();
				showMemberLayout();
				exa = 7;
				title.setText("我的申请  ");
				title.append(getResources().getString(R.string.bottom_icon));
				switchContent(fragCompleteTask);
				popWindow.dismiss();
			}
		});
		myexaination.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fragCustodian=new FragMyaskfor();
				exa = 8;
				showMemberLayout();
				title.setText("我的审批  ");
				title.append(getResources().getString(R.string.bottom_icon));
				switchContent(fragCustodian);
				popWindow.dismiss();
			}
		});
		
		// Full-width popup, focusable and touchable outside so it takes input while shown.
		popWindow = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new PaintDrawable());
	}
	
	/*
	 * 切换Fragment
	 */
	void switchContent(Fragment to){
		// Selecting the same fragment does nothing. Otherwise the current fragment is hidden, the
		// target is added to the container if new or shown if already added, and it becomes
		// mContent; mContent must not be null.
		if (mContent != to) {  
			FragmentManager fragmentManager = getSupportFragmentManager(); 
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (!to.isAdded()) {
				fragmentTransaction.hide(mContent)  
							.add(R.id.examination_content,  to).commit();  
			} else {  
				fragmentTransaction.hide(mContent).show(to).commit();  
			}
			mContent=to;
		}
	}


	@Override
	public void onPause() {
		super.onPause();
	}



	@Override
	public void onBackPressed() {
		// Unlike forBack, this leaves the search without clearing the search flag.
		if (mContent.getClass().getName().equals(FragExamination.class.getName()) && 	((FragExamination) mContent).After_Search()) {
			((FragExamination) mContent).Back_search();
		}else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == FROM_EXAMINATION && resultCode == RESULT_OK && data != null)
		{
			// pos defaults to 0 when the extra is absent and selects the member from MapExecutor.
			int pos = data.getIntExtra("pos", 0);

			SubExecutor member= MapExecutor.getInstance().get(pos);
			memId=member.getId();
			name=member.getName();
			headerUrl=member.getHeader();
			
			memberFace.loadImage(imageLoader, member.getHeader(), R.drawable.address_list_down);
			memberName.setText(name);
			
			// Url's member id changes before the rebuild; mode 6 keeps its current fragment.
			Url.getInstance().setMemberId(memId);
			Log.e("exa",""+exa);
			
			switch (exa)
			{
				case 7:
					fragexamination=new FragMyExamination();
					switchContent(fragexamination);
					break;
				case 8:
					fragexamination=new FragMyaskfor();
					switchContent(fragexamination);
					break;
			}
		}
	}
}
