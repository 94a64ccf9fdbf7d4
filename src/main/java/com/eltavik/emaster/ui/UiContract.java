/*
 * Shows the user's contracts in a pull-to-refresh list, and a popup under the title switches
 * between three kinds of list. Kind "3" also shows a team-member bar whose choice filters by
 * subordinate. Every load goes through getaddresslistdata, which fetches one page on a worker
 * thread, parses the rows, posts them into the list held by CrmModel and then signals handler h.
 * The message code then drives the adapter, the empty or error note and whether more pages may
 * load. The page counter addresspage, kind and memberId are shared by the UI callbacks and the
 * worker, and every URL is built from them. New contracts and member choices come back through
 * onActivityResult, which restarts the list from page 1.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase.OnRefreshListener;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.Crm_Contract_Adapter;
import com.eltavik.emaster.adapter.UiClientDetailslistAdapter.clientdetailclick;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.ClientRecord;
import com.eltavik.emaster.model.ContractModel;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.SubExecutor;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UiContract extends BaseUi implements OnClickListener, clientdetailclick {
	/**
	 * 请求成员的id
	 */
	public final static int ADDRESS_MEMBER = 50;
	TextView title, titleIc, back, search_cancel;
	Button Screeningbtn, timebtn;
	private PullToRefreshListView list1;
	LinearLayout searchlayout, linearlayout, contentlayout, address_buttonlayout;
	ImageView client_search;
	TextView client_plus;
	Crm_Contract_Adapter addressAd;
	PopupWindow p;
	/**
	 * kind is sent as the kind parameter: "2" at start matches the first popup item, "1" the
	 * second and "3" the subordinate list.
	 */
	String kind = "2", kw = "", tagids = "", sort = "0", path, addresskw = "";
	HttpClientUtil conn;
	/**
	 * addresspage is the page last requested; pull-up raises it before fetching, and the worker
	 * lowers it again when that fetch fails. listSize holds the row count of the last parsed page;
	 * the worker sets it and message 1 reads it.
	 */
	int page = 1, addresspage = 1, listSize;
	Button crm_Screeningbtn, crm_timebtn;
	boolean isScreeningbtn, istimebtn;
	/**
	 * size is the page size sent to the server; message 1 compares listSize with 10 to decide
	 * whether another page can exist. memberId is the lowers filter and is empty for none.
	 */
	String size = "10", memberId, addresstagids = "", addresssort = "";
	RelativeLayout teamBar;
	ExpandImageView memberFace;
	TextView memberName;
	ImageLoader imageLoader;
	/**
	 * Built in a field initializer, so it is bound to the looper of the thread that creates the
	 * activity; the worker reaches the UI only through it. Each message first hides the load bar
	 * and ends both pull animations, whatever its code.
	 */
	Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			hideLoadBar();
			list1.onPullDownRefreshComplete();
			list1.onPullUpRefreshComplete();
			switch (msg.what) {
			// -20 means the server returned an empty further page. Loading more is stopped, and
			// the adapter is re-bound to the shared list.
			case -20:
				list1.setPullLoadEnabled(false);
				list1.setHasMoreData(false);
				if (addressAd != null) {
					addressAd.setlist(CrmModel.getmodel().getContractlist());
				}
				break;
			case -1:
				toast("网络连接失败");
				error();
				break;
			case -2:
				toast("数据解析错误");
				error();
				break;
			case 1:
				if (C.DBG)
					System.out.println("case开始");
				// The adapter is made on the first successful load and reused after that,
				// rebinding to the same shared list. The else branch also hides any empty or error
				// note left from earlier.
				if (addressAd == null) {
					addressAd = new Crm_Contract_Adapter(UiContract.this, CrmModel.getmodel().getContractlist());
					list1.getRefreshableView().setAdapter(addressAd);
				} else {
					addressAd.setlist(CrmModel.getmodel().getContractlist());
					hidenomsgview();
				}
				if (C.DBG) {
					System.out.println("加载结束");
				}
				// An empty list after a load shows a note whose tap opens UiNewContract with id
				// "0" under request 222, as the plus button does, so a created contract triggers a
				// refresh in onActivityResult.
				if (CrmModel.getmodel().getContractlist().size() == 0) {
					Log.e("4", CrmModel.getmodel().getContractlist().size() + "");
					shownomsgview(0, 0, R.id.client_list1, R.id.nomsglayout, R.string.crm_Contract, "你还没有合同，点击创建", true,
							new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent in = new Intent();
									in.setClass(UiContract.this, UiNewContract.class);
									in.putExtra("id", "0");
									startActivityForResult(in, 222);
								}
							});
				}
				// Scroll loading is switched on again for each load, then switched off when the
				// page was short. Example: a page of 7 rows gives listSize 7 < 10, so no more
				// pages are offered; a full page of 10 keeps loading on.
				list1.setHasMoreData(true);
				list1.setScrollLoadEnabled(true);
				if (listSize < 10) {
					list1.setScrollLoadEnabled(false);
					list1.setHasMoreData(false);
				}
				break;
			case 2:
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_client);
		init();
		// teamBar, memberFace and imageLoader are only set here, after init; getaddresslistdata
		// and the kind "3" popup item use them. memberId starts empty, so lowers is blank until a
		// member is picked.
		initMemberBar();
	}

	private void initMemberBar() {
		teamBar = (RelativeLayout) this.findViewById(R.id.client_member_layout);
		memberFace = (ExpandImageView) this.findViewById(R.id.single_client_member_face);
		memberName = (TextView) this.findViewById(R.id.client_member_name);
		imageLoader = ImageLoaderFactory.create(this);
		teamBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UiContract.this, UiMemberChoice.class);
				startActivityForResult(intent, ADDRESS_MEMBER);
			}
		});
		memberId = "";
	}

	void init() {
		initview();
		getpopwindows();
		list1.doPullRefreshing(true, 300);
	}

	void initview() {
		title = (TextView) findViewById(R.id.client_title);
		title.setText("合同");
		titleIc = (TextView) findViewById(R.id.client_title_ic);
		titleIc.setTypeface(gettypeface());
		titleIc.setVisibility(View.VISIBLE);
		back = (TextView) findViewById(R.id.client_back);
		client_search = (ImageView) findViewById(R.id.client_search);
		searchlayout = (LinearLayout) findViewById(R.id.client_search_layout);
		linearlayout = (LinearLayout) findViewById(R.id.client_linearlayout);
		search_cancel = (TextView) findViewById(R.id.client_search_cancel);
		list1 = (PullToRefreshListView) findViewById(R.id.client_list1);
		Screeningbtn = (Button) findViewById(R.id.crm_Screeningbtn);
		timebtn = (Button) findViewById(R.id.crm_timebtn);
		address_buttonlayout = (LinearLayout) findViewById(R.id.address_buttonlayout);
		address_buttonlayout.setVisibility(View.GONE);
		client_plus = (TextView) findViewById(R.id.client_plus);
		client_plus.setOnClickListener(this);
		title.setOnClickListener(this);
		Screeningbtn.setOnClickListener(this);
		client_search.setVisibility(View.GONE);
		timebtn.setOnClickListener(this);
		client_plus.setText(R.string.plus);
		back.setText(R.string.back);
		back.setOnClickListener(this);
		client_search.setOnClickListener(this);
		search_cancel.setOnClickListener(this);
		settexttypeface(client_plus, back);
		list1.setPullLoadEnabled(false);
		list1.setScrollLoadEnabled(true);
		list1.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts at page 1 and replaces the list; the URL carries
				// lowers, so a picked member stays applied.
				addresspage = 1;
				Log.e("111", C.api.Contract + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage);

				getaddresslistdata(false,
						C.api.Contract + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage + "&lowers=" + memberId);
				setLastUpdateTime(list1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page and appends it. If the fetch fails, the worker
				// steps addresspage back, so a retry asks for the same page. Example: page 2
				// fails, addresspage returns to 1, and the next pull-up asks for 2 again.
				addresspage++;
				getaddresslistdata(true, C.api.Contract + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage
						+ "&lowers=" + memberId);
			}

		});
		list1.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position arg2 indexes the shared contract list directly; it is passed as "mod",
				// along with that contract's id, to UiContractDetails.
				Intent in = new Intent();
				new Bundle();
				in.putExtra("mod", arg2);
				in.putExtra("id", CrmModel.getmodel().getContractlist().get(arg2).getId());
				in.setClass(UiContract.this, UiContractDetails.class);
				startActivity(in);
			}
		});
		// A view keeps one click listener, so this one replaces the activity listener set on title
		// above. It toggles popup p, which getpopwindows builds after initview; that order works
		// because p is only read on click.
		title.setOnClickListener(new OnClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if (p.isShowing()) {
					p.dismiss();
				} else {
					p.showAsDropDown((View) title.getParent());
				}
			}
		});
	}

	/**
	 * Loads one page of contracts on a background thread and reports to h: 1 on rows, -20 on an
	 * empty page, -1 on no response, -2 when Flag is false or parsing throws. isup true appends the
	 * next page; false replaces the list.
	 */
	void getaddresslistdata(final boolean isup, final String url) {
		// The team bar shows only for kind "3", the one list filtered by a chosen member.
		if (kind.equals("3")) {
			teamBar.setVisibility(View.VISIBLE);
		} else {
			teamBar.setVisibility(View.GONE);
		}
		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(url);

					String addresscontent = conn.get();
					hideLoadBar();
					Log.e("addresscontent", String.valueOf(addresscontent));
					// A null body counts as a network failure (-1); a failed pull-up also rolls
					// back the page number.
					if (addresscontent == null) {
						if (isup) {
							addresspage--;
						}
						h.sendEmptyMessage(-1);
					} else {
						JSONObject addressjson = new JSONObject(addresscontent);
						// A missing Flag or Content throws, and the catch below turns that into
						// -2, the same as a false Flag.
						boolean isok = addressjson.getBoolean("Flag");
						if (!isok) {
							if (isup) {
								addresspage--;
							}
							h.sendEmptyMessage(-2);
						} else {
							JSONArray addressarray = addressjson.getJSONObject("Content").getJSONArray("List");
							// A replacing load resets the page to 1 and empties the shared list
							// before any row is added. Callers build the URL with page 1 too.
							if (!isup) {
								addresspage = 1;
							}
							listSize = addressarray.length();
							// An empty further page sends -20; an empty first page goes on to
							// message 1, which shows the empty note.
							if (listSize == 0 && isup) {
								h.sendEmptyMessage(-20);
							} else {
								// Rows are parsed into a local list on the worker; the shared
								// CrmModel list only changes inside the posted runnable, on the
								// handler's thread.
								final List<ContractModel> rows = new ArrayList<ContractModel>();
								for (int i = 0; i < addressarray.length(); i++) {
									JSONObject temp = addressarray.getJSONObject(i);
									// Each row needs Id, Name, Price, PayRecordPrice, State,
									// EndDate, IsFollow and a Count object with Record, PayPlan
									// and PayRecord. Any missing key aborts the whole page with
									// -2.
									ContractModel model = new ContractModel(temp.getString("Id"), temp.getString("Name"), temp
											.getString("Price"), temp.getString("PayRecordPrice"), temp.getString("State"), temp
											.getJSONObject("Count").getInt("Record"), temp.getJSONObject("Count").getInt("PayPlan"),
											temp.getJSONObject("Count").getInt("PayRecord"));
									model.setEndDate(temp.getString("EndDate"));
									model.setIsFollow(temp.getBoolean("IsFollow"));
									rows.add(model);
									Log.e("55", "555555555");

								}
								if (addressarray.length() == 0) {
									if (isup) {
										addresspage--;
									}
								}
								// post and sendEmptyMessage queue on the same handler in that
								// order, so the list is cleared or extended before message 1
								// rebinds the adapter and checks for an empty list.
								h.post(new Runnable() {
									@Override
									public void run() {
										if (!isup) {
											CrmModel.getmodel().clearContractList();
										}
										for (ContractModel row : rows) {
											CrmModel.getmodel().addcontract(row);
										}
									}
								});
								h.sendEmptyMessage(1);
							}
						}
					}
				} catch (Exception e) {
					// Any network or parse exception reports -2 and, for a pull-up, undoes the
					// page increase.
					hideLoadBar();
					e.printStackTrace();
					Log.e("Exp-2", e.getMessage() + "<>" + e.getCause());
					if (isup) {
						addresspage--;
					}
					h.sendEmptyMessage(-2);
				}

			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.client_search:
			// Toggles between the search row and the button row; one shows while the other hides.
			if (searchlayout.getVisibility() == View.VISIBLE) {
				searchlayout.setVisibility(View.GONE);
				address_buttonlayout.setVisibility(View.VISIBLE);

			} else {
				searchlayout.setVisibility(View.VISIBLE);
				address_buttonlayout.setVisibility(View.GONE);
			}
			break;
		case R.id.client_back:
			finish();
			break;
		case R.id.crm_Screeningbtn:
			// Marks the filter tab active, white with bule_title text, and the time tab inactive.
			// If the filter panel was open, it slides out with top_out and both flags reset.
			timebtn.setBackgroundColor(getResources().getColor(R.color.gray_3));
			Screeningbtn.setBackgroundColor(getResources().getColor(R.color.white));
			timebtn.setTextColor(getResources().getColor(R.color.black));
			Screeningbtn.setTextColor(getResources().getColor(R.color.bule_title));
			if (isScreeningbtn) {
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_out);
				linearlayout.setAnimation(hyperspaceJumpAnimation);
				linearlayout.setVisibility(View.GONE);
				isScreeningbtn = false;
				istimebtn = false;

			}
			break;
		case R.id.crm_timebtn:
			// Mirror of the filter tab: the time tab becomes active, and an open time panel slides
			// out with both flags reset.
			Screeningbtn.setBackgroundColor(getResources().getColor(R.color.gray_3));
			timebtn.setBackgroundColor(getResources().getColor(R.color.white));
			Screeningbtn.setTextColor(getResources().getColor(R.color.black));
			timebtn.setTextColor(getResources().getColor(R.color.bule_title));
			if (istimebtn) {
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_out);
				linearlayout.setAnimation(hyperspaceJumpAnimation);
				linearlayout.setVisibility(View.GONE);
				isScreeningbtn = false;
				istimebtn = false;

			}
			break;
		case R.id.client_plus:
			// Opens UiNewContract with id "0" under request 222; a RESULT_OK reply reloads the
			// list.
			Intent in = new Intent();
			in.setClass(this, UiNewContract.class);
			in.putExtra("id", "0");
			startActivityForResult(in, 222);
			break;
		case R.id.client_search_cancel:
			// The search row closes only when the button label is not 搜索.
			if (!search_cancel.getText().toString().equals("搜索")) {
				address_buttonlayout.setVisibility(View.VISIBLE);
				searchlayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void myonclick(View v, int n, List<ClientRecord> list) {
	}

	void getscreeningp() {
		// Clears linearlayout and slides it in with top_in if it is hidden, then marks the filter
		// panel open, so the next tap on the filter button closes it.
		linearlayout.removeAllViews();
		if (linearlayout.getVisibility() == View.GONE) {
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_in);
			linearlayout.setAnimation(hyperspaceJumpAnimation);
			linearlayout.setVisibility(View.VISIBLE);
		}
		isScreeningbtn = true;
		istimebtn = false;

	}

	void getpopwindows() {
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setBackgroundColor(getResources().getColor(R.color.bule_title));
		// Each item resets the shared list and sets the page to 1, then loads with replace; kinds
		// "2" and "1" hide the team bar and send no lowers parameter.
		l.addView(getpopitem(R.string.crm_newOpportunity, 0, "我负责或我参与的", new OnClickListener() {

			@Override
			public void onClick(View v) {
				CrmModel.getmodel().setListHasData(list1,true);
				CrmModel.getmodel().clearContractList();
				teamBar.setVisibility(View.GONE);
				kind = "2";
				addresspage = 1;
				Log.e("222", C.api.Contract + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage);

				getaddresslistdata(false, C.api.Contract + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage);
				p.dismiss();

			}
		}, -1));
		l.addView(getpopitem(R.string.crm_newaddres, 0, "我关注的", new OnClickListener() {

			@Override
			public void onClick(View v) {
				CrmModel.getmodel().setListHasData(list1,true);
				CrmModel.getmodel().clearContractList();
				teamBar.setVisibility(View.GONE);
				kind = "1";
				addresspage = 1;
				getaddresslistdata(false, C.api.Contract + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage);
				p.dismiss();

			}
		}, -1));
		l.addView(getpopitem(R.string.crm_cancel, 0, "我下属负责或参与的", new OnClickListener() {

			@Override
			public void onClick(View v) {
				CrmModel.getmodel().setListHasData(list1,true);
				CrmModel.getmodel().clearContractList();
				// Kind "3" shows the team bar with the current user's icon and name and sends
				// memberId as lowers.
				kind = "3";
				addresspage = 1;
				teamBar.setVisibility(View.VISIBLE);
				memberFace.loadImage(imageLoader, User.iconurl, R.drawable.address_list_down);
				memberName.setText(User.username);
				getaddresslistdata(false, C.api.Contract + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage
						+ "&lowers=" + memberId);
				p.dismiss();
			}
		}, -1));
		// Focusable, touchable outside and given a background drawable, so a touch outside the
		// popup dismisses it.
		p = new PopupWindow(l, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		p.setFocusable(true);
		p.setOutsideTouchable(true);
		p.setBackgroundDrawable(new PaintDrawable());
	}

	void gettimep() {
		linearlayout.removeAllViews();
		// Fills linearlayout with two sort items whose clicks do nothing, slides it in and marks
		// the time panel open.
		linearlayout.addView(getpopitem(0, 0, "倒序", new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		}, getResources().getColor(R.color.black_half)));
		linearlayout.addView(getpopitem(0, 0, "升序", new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		}, getResources().getColor(R.color.black_half)));
		if (linearlayout.getVisibility() == View.GONE) {
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_in);
			linearlayout.setAnimation(hyperspaceJumpAnimation);
			linearlayout.setVisibility(View.VISIBLE);
		}
		istimebtn = true;
		isScreeningbtn = false;
	}

	/**
	 * Builds one popup row. s is the label; id and rightid are string resources shown in the left
	 * and right icon views in the app typeface, with 0 meaning none. A nonzero color tints the
	 * left icon and the label. The -1 passed by the popup items is 0xFFFFFFFF, opaque white, while
	 * 0 keeps the layout colors, so fully transparent can't be chosen.
	 */
	View getpopitem(int id, int rightid, String s, OnClickListener li, int color) {
		View v = getLayoutInflater().inflate(R.layout.item_popwindows1, null);
		v.setBackgroundColor(getResources().getColor(R.color.bule_title));
		v.findViewById(R.id.pop1_item_view);
		TextView t2 = (TextView) v.findViewById(R.id.pop1_item_text), img1 = (TextView) v.findViewById(R.id.pop1_item_img), imgright = (TextView) v
				.findViewById(R.id.pop1_item_img_right);
		t2.setText(s);
		if (id != 0) {
			img1.setText(id);
			img1.setTypeface(AppUtil.gettypeface(this));
		}
		if (rightid != 0) {
			imgright.setText(rightid);
			imgright.setTypeface(AppUtil.gettypeface(this));
		}
		if (color != 0) {
			img1.setTextColor(color);
			t2.setTextColor(color);
		}
		v.setOnClickListener(li);
		return v;
	}

	void error() {
		// Shows the load-failure note; tapping it requests a pull refresh again and hides the
		// note.
		shownomsgview(0, 0, R.id.client_list1, R.id.nomsglayout, R.string.crm_Contract, "木有加载粗来，点击重新加载", true,
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						list1.doPullRefreshing(true, 300);
						hidenomsgview();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so the first display requests another refresh on top
		// of the one from init. Later returns, for example from UiContractDetails, reload the list
		// too.
		if (addressAd != null)
			addressAd.notifyDataSetChanged();
		if (list1 != null)
			list1.doPullRefreshing(true, 300);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning result hides the note first; a successful create under 222 then reloads
		// the list.
		this.hidenomsgview();
		if (requestCode == 222 && resultCode == RESULT_OK) {
			list1.doPullRefreshing(true, 300);

		}
		if (requestCode == ADDRESS_MEMBER && resultCode == RESULT_OK && null != data) {
			// For a member choice, pos indexes MapExecutor, and picking the current user clears
			// memberId so lowers is sent blank; the list then restarts from page 1.
			CrmModel.getmodel().clearContractList();
			CrmModel.getmodel().setListHasData(list1,true);
			int pos = data.getIntExtra("pos", 0);
			SubExecutor member = MapExecutor.getInstance().get(pos);
			memberId = member.getId();
			if (memberId.equals(User.userid)) {
				memberId = "";
			}
			String name = member.getName();
			memberFace.loadImage(imageLoader, member.getHeader(), R.drawable.address_list_down);
			memberName.setText(name);
			addresspage = 1;
			getaddresslistdata(false, C.api.Contract + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage + "&lowers="
					+ memberId);
		}
	}

}
