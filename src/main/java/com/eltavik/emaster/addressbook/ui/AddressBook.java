/*
 * Hosts a three-page pager (contacts, chat, search) with two top buttons and a search box that
 * move between the pages. The buttons jump to pages 0 and 1, setting C.msgListShow to true for the
 * chat button and false for the contacts button, and onPause also sets it to false. The search
 * page is reached by typing: non-empty text switches to page 2 and starts a search, empty text
 * returns to page 0, and a scroll onto page 2 without a search snaps back. The fragment also
 * listens on EventBus for send failures, registering in onCreateView and unregistering in
 * onDestroyView.
 */
package com.eltavik.emaster.addressbook.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.eltavik.emaster.addressbook.fragment.AddressbookView;
import com.eltavik.emaster.addressbook.fragment.ContactsFragment;
import com.eltavik.emaster.addressbook.fragment.ContactsSearchFragment;
import com.eltavik.emaster.addressbook.fragment.TalkFragment;
import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通讯录Fragment
 * 包含通讯录、聊天与搜索三页，由顶部按钮切换
 */
public class AddressBook extends BaseFragment implements AddressbookView{
	LinearLayout msgLayout;
	LinearLayout addressLayout;
	LinearLayout buttonlayout;
	/**
	 * Set by the search box watcher; onPageScrolled reads it to decide whether page 2 may stay
	 * shown.
	 */
	private boolean isSearch;//通过搜索与手动切换，会有不同的跳转回第一层逻辑
	
	TextView leftView;
	TextView rightView;
	public ViewPager mypage;
	public EditText etSearch;
	View showbar1;
	View showbar2;
	
	Context mContext;
	MyPagreAdapder myPagreAdapder;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.layout_contacts, null);
		mContext=getFraContext();
		initView();
		setListener();
		EventBus.getDefault().register(this);
		return view;
	}
	
    private void initView() {
    	mypage = (ViewPager) view.findViewById(R.id.addressviewpage);//总fragment
    	// Page order matters: index 1 is the chat page, which the text watcher ignores, and index
    	// 2 is the search page it opens.
    	List<Fragment> viewlist = new ArrayList<Fragment>();
    	viewlist.add(new ContactsFragment());//0.通讯录fragment
    	viewlist.add(new TalkFragment());//1.聊天fragment
    	viewlist.add(new ContactsSearchFragment());//2.搜索
    	myPagreAdapder = new MyPagreAdapder(getChildFragmentManager(), viewlist);
    	mypage.setAdapter(myPagreAdapder);
    	
    	buttonlayout = (LinearLayout) view.findViewById(R.id.address_buttonlayout);
    	addressLayout = (LinearLayout) view.findViewById(R.id.address_layout);
    	msgLayout = (LinearLayout) view.findViewById(R.id.msg_layout);
    	leftView=(TextView) view.findViewById(R.id.button1);
    	rightView=(TextView) view.findViewById(R.id.button3);
    	leftView.setTypeface(getNewIcFont());
    	rightView.setTypeface(getNewIcFont());
    	showbar1=view.findViewById(R.id.showbar1);
    	showbar2=view.findViewById(R.id.showbar2);
    	showbar2.setVisibility(View.INVISIBLE);
    	etSearch=(EditText) view.findViewById(R.id.et_search);
	}
	
    private void setListener() {
    	addressLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mypage.setCurrentItem(0);
				//标志状态值还原
				C.msgListShow=false;
			}
		});
    	
    	msgLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				C.msgListShow=true;
				mypage.setCurrentItem(1);
			}
		});
    	mypage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Page 2 reuses the contacts indicator, since the search page has no button of its
				// own.
				switch (arg0) {
				//首先处理上方标题指示条的显示与隐藏
				case 0:
					showbar1.setVisibility(View.VISIBLE);
					showbar2.setVisibility(View.INVISIBLE);
					break;
				case 1:
					showbar2.setVisibility(View.VISIBLE);
					showbar1.setVisibility(View.INVISIBLE);
					break;
				case 2:
					showbar1.setVisibility(View.VISIBLE);
					showbar2.setVisibility(View.INVISIBLE);
					break;

				default:
					break;
				}
			}
			
			/**
			 * 此为滑动过程中的判断
			 * 判断滑动条件为没有在搜索状态下向左滑动至第三层，就要复位并跳回至第一层
			 */
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Without an active search, scrolling to position 2 snaps back to the first page,
				// so the search page cannot be reached by swiping.
				if (isSearch==false&&arg0==2) {
					mypage.setCurrentItem(0);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
    	etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.v("触发TextChanged");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String content = etSearch.getText().toString();
				// Text typed while the chat page is shown is ignored, leaving both the page and
				// isSearch unchanged.
				if (mypage.getCurrentItem()==1) return;
				if (content.length()>0) {
					isSearch=true;
					mypage.setCurrentItem(2);
					// instantiateItem returns the fragment the adapter already holds for position
					// 2, so the search runs on the page being shown; for example typing 'ab' calls
					// search("ab") there.
					ContactsSearchFragment contactsSearchFragment=(ContactsSearchFragment) myPagreAdapder.instantiateItem(mypage, 2);
					contactsSearchFragment.search(content);//开始搜索
				}else{
					//搜索框没有字符时，直接跳转回到最上一层
					isSearch=false;
					mypage.setCurrentItem(0);
				}
			}
		});
	}
    /**
     * 响应一些从EventBus传来的event，主要处理场景：向服务器发送消息失败时提示用户检查网络设置
     * @param intent
     */
    @Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refresh(Intent intent){
    	// Only intents whose action is 'sendFail' produce a toast; any other Intent posted on the
    	// bus is ignored here.
    	if (intent.getAction().equals("sendFail")) {
    		ToastUtil.showToast(getActivity(), "消息发送失败，请检查网络设置");
		}
	}
    /**
     * Serves the fixed list of fragments built once in initView; getItem returns those instances
     * rather than creating new ones.
     */
    class MyPagreAdapder extends FragmentPagerAdapter{
		private List<Fragment> viewlist;

		public MyPagreAdapder(FragmentManager fm,List<Fragment> viewlist) {
			super(fm);
			this.viewlist=viewlist;
		}

		@Override
		public Fragment getItem(int arg0) {
			return viewlist.get(arg0);
		}

		@Override
		public int getCount() {
			return viewlist.size();
		}

	}
    /**
     * 离开页面时重置消息列表显示标志
     */
    @Override
    public void onPause() {
    	C.msgListShow=false;
    	super.onPause();
    }

    @Override
    public void onDestroyView() {
    	// Pairs with the registration in onCreateView, so a recreated view registers once again.
    	EventBus.getDefault().unregister(this);
    	super.onDestroyView();
    }
}
