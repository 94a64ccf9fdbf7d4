/*
 * Shows a paged, pull-to-refresh list of rivals from the rival API, narrowed by a tag and, for the
 * subordinates tag, by a picked member. Each refresh or page load builds a URL from tagid, size,
 * addresspage and memberId. getaddresslistdata fetches that URL on a worker thread, parses the
 * rows and posts them to the main thread, where they go into the list held by the CrmModel
 * singleton. The handler h then binds the adapter, shows an empty or error view, and turns
 * scroll-loading on or off. A row tap opens its details, the add button and the empty view open a
 * new-rival screen, and returning from any screen reloads the list.
 */
package com.eltavik.emaster.ui;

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
import com.eltavik.emaster.adapter.Crm_Activity_Adapter;
import com.eltavik.emaster.adapter.UiClientDetailslistAdapter;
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

public class UiRival extends BaseUi implements OnClickListener,UiClientDetailslistAdapter.clientdetailclick {
	/**
	 * Request code for the member picker; onActivityResult reads the picked "pos" extra only when
	 * the result carries this code with RESULT_OK.
	 */
	public static final int ADDRESS_MEMBER = 50;//选择下属查看对手

	private ExpandImageView icon;
	TextView title, back;
	LinearLayout address_buttonlayout;
	LinearLayout linearlayout;
	LinearLayout contentlayout;
	LinearLayout searchlayout;//搜索
	TextView search_cancel;
	PopupWindow p;
	Button Screeningbtn,crm_Screeningbtn;
	Button timebtn,crm_timebtn;
	/**
	 * Each flag is true while the drop-down linearlayout holds its own panel; a tab button closes
	 * the panel only when its own flag is set, and both flags are then cleared together.
	 */
	boolean isScreeningbtn, istimebtn;
	String path;
	ImageLoader imageLoader;
	TextView client_plus;
	ImageView client_search;
	private PullToRefreshListView list1;
	Crm_Activity_Adapter addressAd;
	/**
	 * Set to "2", "1" or "3" by the popup items; until one is picked, requests go out with an
	 * empty tagid value.
	 */
	String tagid = ""; // 全部0 关注1 参与2
	String kw = ""; // 搜索关键字
	String tagids = ""; // 标签列表 1,3,4
	String sort = "0"; // 默认排序
	int page = 1;
	/**
	 * Sent as the page size, while the handler tests listSize against a literal 10, so changing
	 * this value alone leaves that test at 10.
	 */
	String size = "10";

	/**
	 * Sent as the "lowers" query value; a pick of the current user is stored as empty.
	 */
	String memberId;//查看哪一个下属的, 空表示自己
	RelativeLayout membersLayout;
	TextView memberName;
	ExpandImageView memberFace;
	TextView titleIc;
	
	List<ContractModel> addresslist = new ArrayList<ContractModel>();// 通讯录列表
	String addresskw = "";// 通讯录搜索
	String addresstagids = "";// 通讯录分类
	String addresssort = "";// 通讯录排序
	/**
	 * Page to request next: a pull-up raises it before sending, and a failed pull-up lowers it
	 * again, so the next scroll asks for the same page.
	 */
	int addresspage = 1;// 通讯录列表第几页
	List<ContractModel> list = new ArrayList<ContractModel>();// crm列表
	 /**
	  * Row count of the latest successful response, set on the main thread before the handler
	  * reads it to decide whether more pages exist.
	  */
	 int listSize;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_client);
		init();
		showMembers();
	}

	/**
	 * Wires the member bar to open UiMemberChoice for a result, sets memberId to empty, and finds
	 * the name and face views that the third popup item and onActivityResult fill in.
	 */
	private void showMembers() {
		membersLayout = (RelativeLayout) findViewById(R.id.client_member_layout);
		membersLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UiRival.this, UiMemberChoice.class);
				startActivityForResult(intent, ADDRESS_MEMBER);
			}
		});

		memberId = "";//默认是空
		imageLoader = ImageLoaderFactory.create(this);
		memberName = (TextView) findViewById(R.id.client_member_name);
		memberFace = (ExpandImageView) findViewById(R.id.single_client_member_face);
	}

	void init() {
		initview();
		getpopwindows();
		// The first load runs through the pull-down listener, so it builds the same URL and page
		// reset as a manual pull.
		list1.doPullRefreshing(true, 300);
	}

	void initview() {

		title = (TextView) findViewById(R.id.client_title);
		title.setText("对手");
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

		// 设置标题栏字体
		client_plus = (TextView) findViewById(R.id.client_plus);
		client_plus.setOnClickListener(this);
		Screeningbtn.setOnClickListener(this);
		client_search.setVisibility(View.GONE);
		timebtn.setOnClickListener(this);
		client_plus.setText(R.string.plus);
		back.setText(R.string.back);
		back.setOnClickListener(this);
		client_search.setOnClickListener(this);
		search_cancel.setOnClickListener(this);
		settexttypeface(client_plus, back);

		// 列表
		list1.setPullLoadEnabled(false);
		// Later pages come from scroll-loading, which calls onPullUpToRefresh; the handler
		// switches scroll-loading off once a short page arrives.
		list1.setScrollLoadEnabled(true);
		list1.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down always restarts at page 1 and keeps the chosen member; the worker
				// also resets the page and clears the shared list when isup is false.
				addresspage = 1;
				Log.e("44", C.api.rival + "tagid=" + tagid + "&kw=&size="
								+ size + "&page=" + addresspage);
				getaddresslistdata(
						false,
						C.api.rival + "tagid=" + tagid
								+ "&kw=&size=" + size + "&page=" + addresspage + "&lowers=" + memberId);
				setLastUpdateTime(list1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				addresspage++;
				// The footer shows while the next page loads; every message handled by h ends both
				// refresh indicators.
				list1.getFooterLoadingLayout().setVisibility(View.VISIBLE);
				getaddresslistdata(
						true,
						C.api.rival + "tagid=" + tagid
								+ "&kw=&size=" + size + "&page=" + addresspage + "&lowers=" + memberId);
			}
		});

		list1.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped row is read from CrmModel's rival list, the same list the
						// adapter is given; its id, price, state and name go to UiMarketDetails
						// under the keys id, pid, State and username.
						Intent in = new Intent();
						in.putExtra("id", CrmModel.getmodel().getRavillist().get(position).getId());
						in.putExtra("pid", CrmModel.getmodel().getRavillist().get(position).getPrice());
						in.putExtra("State", CrmModel.getmodel().getRavillist().get(position).getState());
						in.putExtra("username", CrmModel.getmodel().getRavillist().get(position).getName());
						in.setClass(UiRival.this, UiMarketDetails.class);
						startActivity(in);
					}
				});
	}

HttpClientUtil conn;
/**
 * Fetches one page on a worker thread and reports through h: 1 rows shown, -20 empty next page, -2
 * Flag false or unreadable response, -1 no response. isup true appends, false replaces the list.
 */
void getaddresslistdata(final boolean isup,final String url) {
// Each call starts its own thread, and results are applied in the order their responses arrive.
new Thread(new Runnable() {
	public void run()
	{
		try{
		    
		// Each call uses its own connection, so overlapping loads keep their own responses.
		HttpClientUtil conn = new HttpClientUtil(url);
		String addresscontent = conn.get();

		if (addresscontent != null) {
			// The response must hold a boolean Flag and a Content object with a List array; a
			// missing key throws and ends in the catch, which sends -2.
			JSONObject addressjson = new JSONObject(addresscontent);
			boolean addressflag = addressjson.getBoolean("Flag");
			if (addressflag) {
				JSONObject Contentobj = addressjson.getJSONObject("Content");
				JSONArray addressarray = Contentobj.getJSONArray("List");
				// Rows are parsed here and applied to the shared list on the main thread, where the
				// adapter reads it.
				final List<ContractModel> rows = new ArrayList<ContractModel>();
				for (int i = 0; i < addressarray.length(); i++) {
					JSONObject temp = addressarray.getJSONObject(i);
					// Each entry's Id and Name, plus the Name and Id of its nested Power object,
					// become one ContractModel.
					rows.add(
							new ContractModel( temp.getString("Id"), temp.getString("Name"), temp
									.getJSONObject("Power").getString("Name"), temp
									.getJSONObject("Power").getString("Id")));
				}
				h.post(new Runnable() {
					public void run() {
				// A refresh clears the shared rival list only once its own response arrives, so
				// the old rows stay on screen while it loads.
				if(!isup)
				{
					addresspage=1;
					CrmModel.getmodel().clearRavilList();
				}
				listSize = rows.size();
				// An empty next page sends -20; an empty refresh goes through 1 so the adapter and
				// the empty view are updated. Neither lowers addresspage.
				if(listSize==0){
					h.handleMessage(h.obtainMessage(isup ? -20 : 1));
				}else{
				for (ContractModel row : rows) {
					CrmModel.getmodel().addRavils(row);
				}
				// Never true here, since an empty array already took the branch above.
				if(rows.size()==0){
					if(isup){addresspage--;}
				}
				// Handled right away on the main thread, where the adapter and the views may be
				// touched.
				h.handleMessage(h.obtainMessage(1));
				}
					}
				});
			}else{
				  // Example: a pull-up from page 2 sends page 3; if Flag is false, addresspage
				  // drops back to 2 and the handler shows the parse error view.
				  if(isup){addresspage--;}
				  h.sendEmptyMessage(-2);
			}
			
		} else {
			  if(isup){addresspage--;}
			  h.sendEmptyMessage(-1);
		}
		}catch (Exception e) {
			// Any exception from the request or the parsing is reported like a false Flag, with
			// the same page rollback for a pull-up.
			e.printStackTrace();
			if(isup){addresspage--;}
			h.sendEmptyMessage(-2);
		 }
	}
}).start();
}
@Override
public void myonclick(View v, int n,List<ClientRecord> list) {
	
	
}
	@Override
	public void onClick(View v) {
		Intent in;
		switch (v.getId()) {
		case R.id.client_search:

			// The search bar and the button bar swap places, so only one of them is visible at a
			// time.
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
		case R.id.client_plus:
			 in = new Intent();
			in.setClass(UiRival.this, UiNewRivals.class);
			in.putExtra("id", "");
			// onActivityResult reloads the list for every request code, so request code 222 has no
			// handling of its own.
			startActivityForResult(in, 222);
			break;
		case R.id.crm_Screeningbtn:
				// The tapped tab turns white with blue text and the other turns gray with black
				// text; the panel slides out only if the screening panel was open.
				timebtn.setBackgroundColor(getResources().getColor(
						R.color.gray_3));
				Screeningbtn.setBackgroundColor(getResources().getColor(
						R.color.white));
				timebtn.setTextColor(getResources().getColor(R.color.black));
				Screeningbtn.setTextColor(getResources().getColor(
						R.color.bule_title));
				if (isScreeningbtn) {
					Animation hyperspaceJumpAnimation = AnimationUtils
							.loadAnimation(this, R.anim.top_out);
					linearlayout.setAnimation(hyperspaceJumpAnimation);
					linearlayout.setVisibility(View.GONE);
					isScreeningbtn = false;
					istimebtn = false;
				}

			break;
		case R.id.crm_timebtn:
					Screeningbtn.setBackgroundColor(getResources().getColor(
							R.color.gray_3));
					timebtn.setBackgroundColor(getResources().getColor(
							R.color.white));
					Screeningbtn.setTextColor(getResources().getColor(
							R.color.black));
					timebtn.setTextColor(getResources().getColor(
							R.color.bule_title));
					if (istimebtn) {
						Animation hyperspaceJumpAnimation = AnimationUtils
								.loadAnimation(this, R.anim.top_out);
						linearlayout.setAnimation(hyperspaceJumpAnimation);
						linearlayout.setVisibility(View.GONE);
						isScreeningbtn = false;
						istimebtn = false;
					}

			break;
		case R.id.client_search_cancel:

			// Cancel hides the search bar and brings back the button bar unless the cancel view's
			// text reads "搜索".
			if (!search_cancel.getText().toString().equals("搜索")) {
				address_buttonlayout.setVisibility(View.VISIBLE);
				searchlayout.setVisibility(View.GONE);
			}

			break;

		}
	}

	// 显示筛选栏
	void getscreeningp() {
		// Empties the panel, slides it in with top_in only if it is hidden, and marks the
		// screening panel as open so that the next Screeningbtn tap closes it.
		linearlayout.removeAllViews();
		if (linearlayout.getVisibility() == View.GONE) {
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
					this, R.anim.top_in);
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
		l.addView(getpopitem(R.string.crm_newOpportunity, 0, "我负责或我参与的",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Choosing an item marks the list as having data, hides the member bar,
						// stores tagid for later pulls, reloads the list and dismisses the popup.
						CrmModel.getmodel().setListHasData(list1, true);
						membersLayout.setVisibility(View.GONE);
						tagid = "2";
						Log.e("22", C.api.rival + "tagid=" + tagid
								+ "&kw=&size=" + size + "&page=" + addresspage);
						getaddresslistdata(
								false,
								C.api.rival + "tagid=" + tagid
										+ "&kw=&size=" + size + "&page="
										+ addresspage);
						p.dismiss();
					}
				}, -1));

		l.addView(getpopitem(R.string.crm_newaddres, 0, "我关注的",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						CrmModel.getmodel().setListHasData(list1, true);
						membersLayout.setVisibility(View.GONE);
						tagid = "1";
						Log.e("11", C.api.rival + "tagid=" + tagid
								+ "&kw=&size=" + size + "&page=" + addresspage);
						getaddresslistdata(
								false,
								C.api.rival + "tagid=" + tagid
										+ "&kw=&size=" + size + "&page="
										+ addresspage);
						p.dismiss();
					}
				}, -1));

		l.addView(getpopitem(R.string.crm_cancel, 0, "我下属负责或参与的",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						CrmModel.getmodel().setListHasData(list1, true);
						// Shows the member bar with the current user's face and name, while
						// memberId keeps any earlier pick.
						membersLayout.setVisibility(View.VISIBLE);
						memberFace.loadImage(imageLoader, User.iconurl, R.drawable.address_list_down);
						memberName.setText(User.username);
						tagid = "3";
						Log.e("33", C.api.rival + "tagid=" + tagid
								+ "&kw=&size=" + size + "&page="
								+ addresspage + "&lowers=" + memberId);
						getaddresslistdata(
								false,
								C.api.rival + "tagid=" + tagid
										+ "&kw=&size=" + size + "&page="
										+ addresspage + "&lowers=" + memberId);
						p.dismiss();
					}
				}, -1));

		p = new PopupWindow(l, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		p.setFocusable(true);
		p.setOutsideTouchable(true);
		// Focusable and outside-touchable with a non-null background, so a touch outside the
		// window or the back key dismisses it.
		p.setBackgroundDrawable(new PaintDrawable());
	}

	// 时间筛选窗
	void gettimep() {
		// Builds the two sort items in a half-black color and marks the time panel as open, so the
		// next timebtn tap slides it out.
		linearlayout.removeAllViews();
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
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
					this, R.anim.top_in);
			linearlayout.setAnimation(hyperspaceJumpAnimation);
			linearlayout.setVisibility(View.VISIBLE);
		}
		istimebtn = true;
		isScreeningbtn = false;
	}

	// popwindows弹出框子项
	View getpopitem(int id, int rightid, String s, OnClickListener li, int color) {
		// id and rightid are string resources for glyphs drawn in the app typeface, and 0 skips
		// that glyph; a non-zero color tints the text and the left glyph only. The popup items
		// pass -1, which is opaque white as an ARGB int.
		View v = getLayoutInflater().inflate(R.layout.item_popwindows1, null);
		v.setBackgroundColor(getResources().getColor(R.color.bule_title));
		v.findViewById(R.id.pop1_item_view);
		TextView t2 = (TextView) v.findViewById(R.id.pop1_item_text);
		TextView img1 = (TextView) v.findViewById(R.id.pop1_item_img);
		TextView imgright = (TextView) v.findViewById(R.id.pop1_item_img_right);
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
	// 加载失败时显示重新加载提示
	void error() {
		// Tapping the error view starts the pull-down load again and hides the message.
		shownomsgview(0, 0, R.id.client_list1,
				R.id.nomsglayout,R.string.crm_Competitor, "木有加载粗来，点击重新加载", true,
				new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						list1.doPullRefreshing(true, 300);
						hidenomsgview();
						
					}
				});
	}

	
	Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message first hides the load bar and ends both refresh indicators, so each
			// outcome leaves the list idle.
			hideLoadBar();
			list1.onPullDownRefreshComplete();
			list1.onPullUpRefreshComplete();
			switch (msg.what) {
                                case -1:
					toast("网络连接失败");
					error();
					break;
				case -20://没有更多数据
					list1.onPullUpRefreshComplete();
					list1.onPullDownRefreshComplete();
					// No more pages: loading stays off until a page of at least 10 rows turns
					// scroll-loading back on in case 1.
					list1.setPullLoadEnabled(false);
					list1.setHasMoreData(false);
					list1.setPullLoadEnabled(false);
					break;
                                case -2:
					toast("数据解析错误");
					error();
					break;
			case 1:
				// The adapter is created on the first data message and is handed the list again on
				// each later one.
				if (addressAd == null) {
				addressAd = new Crm_Activity_Adapter(UiRival.this, CrmModel.getmodel().getRavillist());
				list1.getRefreshableView().setAdapter(addressAd);
				} else {
					addressAd.setlist(CrmModel.getmodel().getRavillist());
				}
				if(CrmModel.getmodel().getRavillist().size()==0){
					// The empty view offers the same new-rival screen as the add button, under the
					// same request code.
					shownomsgview(0, 0, R.id.client_list1, R.id.nomsglayout, R.string.crm_Competitor, "你没有对手，高处不胜寒", true, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent in=new Intent();
							in.setClass(UiRival.this, UiNewRivals.class);
							in.putExtra("id", "");
							startActivityForResult(in, 222);
						}
					});
				}
				list1.onPullDownRefreshComplete();
				list1.onPullUpRefreshComplete();
				list1.setHasMoreData(true);
				// Fewer than 10 rows means the last page was reached; with size "10", 7 rows
				// disables scroll-loading. A later full page turns scroll-loading back on.
				if(listSize<10){
					list1.setScrollLoadEnabled(false);
					list1.setHasMoreData(false);
				} else {
					list1.setScrollLoadEnabled(true);
				}
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from any screen reloads the list through the pull-down path, which also resets
		// the page; it is posted, so it asks for the member picked below.
		hidenomsgview();
		list1.doPullRefreshing(true, 300);
		// Only an OK result with data from the member picker changes memberId; pos indexes the
		// MapExecutor singleton. Picking the current user stores "", so requests send "lowers="
		// with no value.
		if (requestCode == ADDRESS_MEMBER && resultCode == RESULT_OK && data != null) {
			int pos = data.getIntExtra("pos", 0);
			SubExecutor member = MapExecutor.getInstance().get(pos);
			memberId = member.getId();
			if (memberId.equals(User.userid)) {//如果是自己, 则设成空
				memberId = "";
			}
			String name = member.getName();
			memberFace.loadImage(imageLoader, member.getHeader(), R.drawable.address_list_down);
			memberName.setText(name);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On each resume, the current rows are redrawn and then page 1 is reloaded through the
		// pull-down path.
		if (addressAd != null) {
			addressAd.notifyDataSetChanged();
		}

		if (list1 != null) {
			list1.doPullRefreshing(true, 300);
		}
	}

}
