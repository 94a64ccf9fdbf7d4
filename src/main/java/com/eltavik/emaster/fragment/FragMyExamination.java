/*
 * Shows three tabs of requests, named no, yes and refuse, each a pull-to-refresh list inside a
 * paged view, and loads them from the server page by page. A pull on any list reads the current
 * tab and sets that tab's page counter and its replace-or-append flag. It then starts a worker
 * thread that fetches JSON, parses it into Handled rows and stores them in the tab's list field.
 * The worker posts a code to myhandler, which on the handler's thread binds or updates the tab's
 * adapter, shows an empty or error view, and ends the pull state. init needs the root view
 * inflated and memberId read first, and getviewlist must run before getlist because the lists are
 * looked up inside the page views.
 */
package com.eltavik.emaster.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase.OnRefreshListener;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.Url;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiExaminationdetail;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.Handled;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.widget.MyViewPage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the tab labels and item clicks on all three lists itself. Tab index 0, 1 or 2
 * serves as the page position, the request type and the handler message code.
 */
public class FragMyExamination extends BaseFragment implements OnClickListener, OnItemClickListener {
	private View view;
	private TextView myexamination_no_butto, myexamination_yes_butto, myexamination_refuse_butto;
	private MyViewPage mypage;
	private List<View> viewlist;
	private View examination_no, examination_yes, examination_refuse;
	private PullToRefreshListView examination_no_listview, examination_yes_listview, examination_refuse_listview;
	private ListView listview;
	/**
	 * Each worker thread replaces this, so it refers only to the client of the most recent
	 * request.
	 */
	private HttpClientUtil httpconn;
	/**
	 * Row lists for each tab. Worker threads assign them, and myhandler and onItemClick read them
	 * on the handler's thread. Each stays null until its tab's first request returns.
	 */
	private List<Handled> handledlistno, handledlistyes, handledlistrefuse;
	/**
	 * Each adapter is created by myhandler the first time its tab gets rows.
	 */
	private MyListviewAd adno, adyes, adrefuse;
	private MyPagreAdapder pagead;
	/**
	 * 1-based page numbers, one per tab. A pull-down resets one to 1, and a pull-up increments it
	 * before the request.
	 */
	private int pageyes = 1;
	private int pageno = 1;
	private int pagere = 1;
	String type = "1";
	/**
	 * Mode for each tab, read by the worker: true replaces the tab's list, false appends to it.
	 */
	private boolean sorcllno = true, sorcllyes = true, sorcllrefuse = true;
	String memberId;
	int n;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read before init because init ends by refreshing the first tab, and the request URL
		// includes memberId.
		memberId = Url.getInstance().getMemberId();
		view = inflater.inflate(R.layout.frag_myexamination, null);
		init();
		return view;

	}

	void init() {
		myexamination_no_butto = (TextView) view.findViewById(R.id.myexamination_no_button);
		myexamination_yes_butto = (TextView) view.findViewById(R.id.myexamination_yes_button);
		myexamination_refuse_butto = (TextView) view.findViewById(R.id.myexamination_refuse_button);
		myexamination_no_butto.setOnClickListener(this);
		myexamination_yes_butto.setOnClickListener(this);
		myexamination_refuse_butto.setOnClickListener(this);
		getviewlist();
		getlist();
	}

	void getlist() {
		examination_no_listview = (PullToRefreshListView) examination_no.findViewById(R.id.examination_no_listview);
		setpullistview(examination_no_listview);
		examination_yes_listview = (PullToRefreshListView) examination_yes.findViewById(R.id.examination_yes_listview);
		setpullistview(examination_yes_listview);
		examination_refuse_listview = (PullToRefreshListView) examination_refuse.findViewById(R.id.examination_refuse_listview);
		setpullistview(examination_refuse_listview);
		showbutton(myexamination_no_butto, myexamination_refuse_butto, myexamination_yes_butto);
		// Loads the first tab at start-up by asking its list to refresh.
		examination_no_listview.doPullRefreshing(true, 300);

	}

	/**
	 * Serves the three prebuilt page views by position. The page view itself is the key object,
	 * and isViewFromObject compares it by identity.
	 */
	class MyPagreAdapder extends PagerAdapter {
		List<View> viewLists;

		public MyPagreAdapder(List<View> lists) {
			viewLists = lists;
		}

		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewLists.get(position));
			// Ends the pull state on every list whenever a page is taken out, so a list on a
			// removed page is not left refreshing.
			pullre();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewLists.get(position), 0);
			return viewLists.get(position);
		}
	}

	void getviewlist() {
		mypage = (MyViewPage) view.findViewById(R.id.mypage);
		// The page views are built once and kept when the fragment's view is recreated. On a later
		// call each is first detached from its old parent, because Android refuses to add a view
		// that already has a parent.
		if (viewlist == null) {
			viewlist = new ArrayList<View>();
			examination_no = LayoutInflater.from(view.getContext()).inflate(R.layout.frag_myexamination_no, null);
			examination_yes = LayoutInflater.from(view.getContext()).inflate(R.layout.myexamination_yes, null);
			examination_refuse = LayoutInflater.from(view.getContext()).inflate(R.layout.myexamination_refuse, null);
			viewlist.add(examination_no);
			viewlist.add(examination_yes);
			viewlist.add(examination_refuse);
		} else {
			for (View v : viewlist) {
				if (v.getParent() != null) {
					((ViewGroup) v.getParent()).removeView(v);
				}
			}
		}
		pagead = new MyPagreAdapder(viewlist);
		mypage.setAdapter(pagead);
		mypage.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				hidenomsgview();
				switch (position) {
				case 0:
					showbutton(myexamination_no_butto, myexamination_refuse_butto, myexamination_yes_butto);
					examination_no_listview.doPullRefreshing(true, 300);

					break;
				case 1:
					showbutton(myexamination_yes_butto, myexamination_refuse_butto, myexamination_no_butto);
					examination_yes_listview.doPullRefreshing(true, 300);

					break;
				case 2:
					showbutton(myexamination_refuse_butto, myexamination_yes_butto, myexamination_yes_butto);
					examination_refuse_listview.doPullRefreshing(true, 300);
					break;

				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * t1 gets the highlight text colour, t2 and t3 get black text, and all three get a white
	 * background.
	 */
	void showbutton(TextView t1, TextView t2, TextView t3) {
		t1.setBackgroundColor(Color.WHITE);
		t1.setTextColor(getResources().getColor(R.color.bule_title));
		t2.setBackgroundColor(Color.WHITE);
		t2.setTextColor(Color.BLACK);
		t3.setBackgroundColor(Color.WHITE);
		t3.setTextColor(Color.BLACK);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myexamination_no_button:
			// The refresh is left to the page change listener; the label is highlighted here as
			// well.
			mypage.setCurrentItem(0);
			showbutton(myexamination_no_butto, myexamination_refuse_butto, myexamination_yes_butto);
			break;
		case R.id.myexamination_yes_button:
			mypage.setCurrentItem(1);
			showbutton(myexamination_yes_butto, myexamination_refuse_butto, myexamination_no_butto);
			break;
		case R.id.myexamination_refuse_button:
			mypage.setCurrentItem(2);
			showbutton(myexamination_refuse_butto, myexamination_yes_butto, myexamination_no_butto);
			break;

		}
	}

	void setpullistview(PullToRefreshListView list) {
		// The listview field ends up holding the last list passed in. Each inner ListView gets
		// this fragment as its item click handler.
		listview = list.getRefreshableView();
		listview.setOnItemClickListener(this);
		list.setPullLoadEnabled(true);
		// Both callbacks take the tab from mypage.getCurrentItem(), not from the list that fired,
		// and pass that index as the request type.
		list.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				switch (mypage.getCurrentItem()) {
				case 0:
					sorcllno = true;
					getlistcontennt(pageno = 1, mypage.getCurrentItem());
					break;
				case 1:
					sorcllyes = true;
					getlistcontennt(pageyes = 1, mypage.getCurrentItem());
					break;
				case 2:
					sorcllrefuse = true;
					getlistcontennt(pagere = 1, mypage.getCurrentItem());
					break;
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up raises the counter before the request and does not lower it if nothing
				// comes back. For example, with pageno at 1 a pull-up asks for page 2; if that
				// response has Flag false, the toast shows and the next pull-up asks for page 3.
				switch (mypage.getCurrentItem()) {
				case 0:
					sorcllno = false;
					getlistcontennt(++pageno, mypage.getCurrentItem());
					break;
				case 1:
					sorcllyes = false;
					getlistcontennt(++pageyes, mypage.getCurrentItem());
					break;
				case 2:
					sorcllrefuse = false;
					getlistcontennt(++pagere, mypage.getCurrentItem());
					break;
				}

			}
		});
	}

	/**
	 * Keeps the four row TextViews in the row view's tag, so findViewById runs only when a row is
	 * inflated.
	 */
	class Hodler {
		TextView membername, time, wfno, img;
	}

	class MyListviewAd extends BaseAdapter {
		Context context;
		List<Handled> list;

		public MyListviewAd(Context context, List<Handled> list) {
			this.context = context;
			this.list = list;
		}

		/**
		 * myhandler calls this after each worker result to take the new list reference and redraw.
		 */
		public void setlist(List<Handled> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Handled row; onItemClick reads rows from the tab's
			// list field instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Hodler hodler;
			// Row views are recycled: a new one is inflated and tagged only when the ListView has
			// none to reuse.
			if (convertView == null) {
				hodler = new Hodler();
				convertView = LayoutInflater.from(context).inflate(R.layout.examination_item, null);
				hodler.membername = (TextView) convertView.findViewById(R.id.examination_item_membername);
				hodler.time = (TextView) convertView.findViewById(R.id.examination_item_time);
				hodler.wfno = (TextView) convertView.findViewById(R.id.examination_item_wfno);
				hodler.img = (TextView) convertView.findViewById(R.id.examination_item_img);
				convertView.setTag(hodler);
			}
			hodler = (Hodler) convertView.getTag();
			// The icon number indexes rows 1 and 2 of icon: a string resource for the glyph and a
			// colour resource for the background. Each row has 12 entries, so a number outside 0
			// to 11 throws.
			hodler.img.setText(icon[1][list.get(position).getIcon()]);
			hodler.img.setTypeface(AppUtil.gettypeface(context));
			hodler.img.setBackgroundColor(context.getResources().getColor(icon[2][list.get(position).getIcon()]));
			// Each label is set from a string resource and its value appended after it, so a
			// recycled row is reset before appending. The date keeps its first 10 characters, and
			// a shorter date string throws.
			hodler.time.setText(R.string.time);
			hodler.membername.setText(R.string.people);
			hodler.membername.setTypeface(AppUtil.gettypeface(context));
			hodler.time.setTypeface(AppUtil.gettypeface(context));
			hodler.time.append(list.get(position).getDatetime().substring(0, 10));
			hodler.membername.append(list.get(position).getMembername());
			// Joins name and WfNO with a full-width colon; for example, name X and number 42 show
			// as X：42.
			hodler.wfno.setText(list.get(position).getName() + "：" + list.get(position).getWfno());
			return convertView;
		}

	}

	/**
	 * The no-argument Handler runs on the Looper of the thread that creates the fragment. Workers
	 * post -1 when the request fails, -2 when an append gets null back, and 0, 1 or 2 for the tab
	 * whose list was stored.
	 */
	@SuppressLint("HandlerLeak")
	Handler myhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				// -1 means the request got no response, so the pull state on every list is ended
				// and the error view is shown.
				pullre();
				toast("请检查网络");
				error();
				break;
			case -2:
				toast("没有更多数据");
				// Only pull-up states end here, since -2 is sent only from an append.
				examination_refuse_listview.onPullUpRefreshComplete();
				examination_yes_listview.onPullUpRefreshComplete();
				examination_no_listview.onPullUpRefreshComplete();
				break;
			case 0:
				// A null list, which a failed parse leaves after a pull-down, is shown as empty
				// just like a zero-length one.
				if (handledlistno == null || handledlistno.size() == 0) {
					noDate(examination_no, "没有未处理的申请", R.id.examination_no_listview);
				} else {
					// The adapter is created and attached only once per tab. After that, setlist
					// swaps in the list reference that the worker just assigned.
					if (adno == null) {
						adno = new MyListviewAd(view.getContext(), handledlistno);
						examination_no_listview.getRefreshableView().setAdapter(adno);
					}
					adno.setlist(handledlistno);
				}
				// Both states are ended because this code follows either a pull-down or a pull-up.
				examination_no_listview.onPullDownRefreshComplete();
				examination_no_listview.onPullUpRefreshComplete();
				break;
			case 1:
				if (handledlistyes == null || handledlistyes.size() == 0) {
					noDate(examination_yes, "没有已处理的申请", R.id.examination_yes_listview);
				} else {
					if (adyes == null) {
						adyes = new MyListviewAd(view.getContext(), handledlistyes);
						examination_yes_listview.getRefreshableView().setAdapter(adyes);
					}
					adyes.setlist(handledlistyes);
				}
				examination_yes_listview.onPullDownRefreshComplete();
				examination_yes_listview.onPullUpRefreshComplete();
				break;
			case 2:
				if (handledlistrefuse == null || handledlistrefuse.size() == 0) {
					noDate(examination_refuse, "没有驳回的申请", R.id.examination_refuse_listview);
				} else {
					if (adrefuse == null) {
						adrefuse = new MyListviewAd(view.getContext(), handledlistrefuse);
						examination_refuse_listview.getRefreshableView().setAdapter(adrefuse);
					}
					adrefuse.setlist(handledlistrefuse);
				}
				examination_refuse_listview.onPullDownRefreshComplete();
				examination_refuse_listview.onPullUpRefreshComplete();
				break;

			}
		}

	};

	void getlistcontennt(final int page, final int type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread. page and type are final copies, so later counter
				// changes don't affect this request, and type here is the tab index, hiding the
				// String field.
				httpconn = new HttpClientUtil(C.api.myaskfor + "page=" + page + "&type=" + type + "&member=" + memberId);
				String s = httpconn.get();
				Log.e("Result-申请", C.api.myaskfor + "page=" + page + "&type=" + type + "&member=" + memberId + "<----->" + s);
				// A null body means the request failed and is reported as -1. A body whose Flag is
				// false parses to null instead.
				if (s == null) {
					myhandler.sendEmptyMessage(-1);
				} else {
					switch (type) {
					case 0:
						// When the sorcll flag is true (pull-down), the list is replaced, even
						// with null. When it is false (pull-up), the new rows are appended to a copy of
						// the existing list, which then replaces it. A null result on append posts -2 and leaves the list and
						// the page counter as they are.
						if (sorcllno) {
							handledlistno = json(s, type);
						} else {
							List<Handled> temp = json(s, type);
							if (temp == null) {
								myhandler.sendEmptyMessage(-2);
								break;
							}
							// Building a new list leaves the adapter's list unchanged until
							// setlist swaps the new one in on the handler's thread, so the
							// ListView never sees its item count change without a notification.
							List<Handled> merged = handledlistno == null ? new ArrayList<Handled>() : new ArrayList<Handled>(handledlistno);
							merged.addAll(temp);
							handledlistno = merged;
						}
						myhandler.sendEmptyMessage(0);
						break;
					case 1:
						if (sorcllyes) {
							handledlistyes = json(s, type);
						} else {
							List<Handled> temp = json(s, type);
							if (temp == null) {
								myhandler.sendEmptyMessage(-2);
								break;
							}
							List<Handled> merged = handledlistyes == null ? new ArrayList<Handled>() : new ArrayList<Handled>(handledlistyes);
							merged.addAll(temp);
							handledlistyes = merged;
						}
						myhandler.sendEmptyMessage(1);
						break;
					case 2:
						if (sorcllrefuse) {
							handledlistrefuse = json(s, type);
						} else {
							List<Handled> temp = json(s, type);
							if (temp == null) {
								myhandler.sendEmptyMessage(-2);
								break;
							}
							List<Handled> merged = handledlistrefuse == null ? new ArrayList<Handled>() : new ArrayList<Handled>(handledlistrefuse);
							merged.addAll(temp);
							handledlistrefuse = merged;
						}
						myhandler.sendEmptyMessage(2);
						break;
					}
				}
			}
		}).start();
	}

	// 图标数组
	int[][] icon = { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 },

	{ R.string.examtion_0, R.string.examtion_1, R.string.examtion_2, R.string.examtion_3, R.string.examtion_4,
			R.string.examtion_5, R.string.examtion_6, R.string.examtion_7, R.string.examtion_8, R.string.examtion_9,
			R.string.examtion_10, R.string.examtion_11 },
			{ R.color.examtion_0, R.color.examtion_1, R.color.examtion_2, R.color.examtion_3, R.color.examtion_4,
					R.color.examtion_5, R.color.examtion_6, R.color.examtion_7, R.color.examtion_8, R.color.examtion_9,
					R.color.examtion_10, R.color.examtion_11 },
	};
	/**
	 * Returns null when Flag is false or any key is missing or malformed, which drops rows already
	 * parsed. An empty Content array or a type outside 0 to 2 gives an empty list: the handler
	 * shows that as the empty view, and an append adds nothing.
	 */
	List<Handled> json(String json, int type) {
		List<Handled> l = new ArrayList<Handled>();
		try {
			JSONObject myjson = new JSONObject(json);
			if (myjson.getBoolean("Flag")) {
				JSONArray myjsonarray = myjson.getJSONArray("Content");
				int iconnum;
				switch (type) {
				case 0:
					for (int i = 0; i < myjsonarray.length(); i++) {
						JSONObject j = myjsonarray.getJSONObject(i);
						// org.json returns a JSON null read through getString as the text "null",
						// which maps to icon 0. A missing Icon key throws instead.
						if (j.getString("Icon") != null && !j.getString("Icon").equals("null")) {
							iconnum = j.getInt("Icon");
						} else {
							iconnum = 0;
						}
						l.add(new Handled(j.getString("MemberName"), j.getString("WfNO"), j.getString("Name"),
								j.getString("DateTime"), j.getString("Id"),
								j.getString("Wid"), iconnum));
					}
					break;
				case 1:
					for (int i = 0; i < myjsonarray.length(); i++) {
						JSONObject j = myjsonarray.getJSONObject(i);
						if (j.getString("Icon") != null && !j.getString("Icon").equals("null")) {
							iconnum = j.getInt("Icon");
						} else {
							iconnum = 0;
						}
						l.add(new Handled(j.getString("MemberName"), j.getString("WfNO"), j.getString("Name"),
								j.getString("DateTime"), j.getString("Id"), j.getString("Wid"), iconnum));
					}
					break;
				case 2:
					for (int i = 0; i < myjsonarray.length(); i++) {
						JSONObject j = myjsonarray.getJSONObject(i);
						if (j.getString("Icon") != null && !j.getString("Icon").equals("null")) {
							iconnum = j.getInt("Icon");
						} else {
							iconnum = 0;
						}
						l.add(new Handled(j.getString("MemberName"), j.getString("WfNO"), j.getString("Name"),
								j.getString("DateTime"), j.getString("Id"), j.getString("Wid"), iconnum));
					}
					break;
				}

			} else {
				l = null;
			}
			return l;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Takes the row from the current tab's list at the clicked position. isOwner compares the
		// logged-in user id with memberId, and the result of request 999 comes back through
		// onActivityResult.
		Intent intent = new Intent();
		List<Handled> h = null;
		switch (mypage.getCurrentItem()) {
		case 0:
			h = handledlistno;
			break;
		case 1:
			h = handledlistyes;
			break;
		case 2:
			h = handledlistrefuse;
			break;
		}
		intent.setClass(getFraContext(), UiExaminationdetail.class);
		boolean isOwner = User.userid.equals(memberId);
		intent.putExtra("isOwner", isOwner);
		intent.putExtra("id", h.get(position).getId());
		intent.putExtra("m", "0");
		intent.putExtra("wid", h.get(position).getWid());
		startActivityForResult(intent, 999);
	}

	/**
	 * Ends both pull directions on all three lists, whichever tab started the request.
	 */
	void pullre() {
		examination_refuse_listview.onPullUpRefreshComplete();
		examination_yes_listview.onPullUpRefreshComplete();
		examination_no_listview.onPullUpRefreshComplete();
		examination_refuse_listview.onPullDownRefreshComplete();
		examination_yes_listview.onPullDownRefreshComplete();
		examination_no_listview.onPullDownRefreshComplete();
	}

	void error() {
		// Shown in place of the paged view. Its click refreshes the first tab, whichever tab
		// failed, and hides the message.
		shownomsgview(view, 0, 0, R.id.mypage, R.id.nomsglayout, R.string.askfor, "木有加载粗来，点击重新加载", true, new OnClickListener() {
			@Override
			public void onClick(View v) {
				examination_no_listview.doPullRefreshing(true, 300);
				hidenomsgview();
			}
		});
	}

	/**
	 * Shows message s inside the given page view, in place of the list with the given id; its
	 * click does nothing.
	 */
	void noDate(View view, String s, int id) {
		shownomsgview(view, 0, 0, id, R.id.nomsglayout, R.string.askfor, s, true, new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode only. 123 refreshes the list when the first tab is showing, and
		// every other case is ignored.
		switch (resultCode) {
		case 123:
			switch (mypage.getCurrentItem()) {
			case 0:
				examination_no_listview.doPullRefreshing(true, 300);
				break;
			default:
				break;
			}

			break;
		}
	}
}
