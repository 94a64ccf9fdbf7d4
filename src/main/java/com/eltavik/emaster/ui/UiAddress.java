/*
 * Activity that lists the user's contacts, fetched page by page from the server into the list held
 * by CrmModel. A popup opened from the title switches between three contact kinds ("1", "2", "3").
 * Kind "2" also shows a member row whose picker sets memberId for the lowers parameter.
 * getaddresslistdata runs the HTTP GET on a new thread and parses the JSON. It then posts the list
 * change to Handler h, whose message codes 1, -1, -2 and -20 bind the adapter and set the refresh
 * and load-more state. addresspage, listSize and conn are written by that worker thread and read
 * by later requests and by the handler.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase.OnRefreshListener;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.Crm_addresslist_Adapter;
import com.eltavik.emaster.adapter.UiClientDetailslistAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.Client;
import com.eltavik.emaster.model.ClientRecord;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.Crm_address_model;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.SubExecutor;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App说明：联系人列表界面
 */

public class UiAddress extends BaseUi implements OnClickListener,UiClientDetailslistAdapter.clientdetailclick{

	/**
	 * title also toggles the kind popup p when tapped.
	 */
	TextView title,client_plus,back,titleIc,search_cancel;
	EditText edit;
	private PullToRefreshListView list1;
	ImageView client_search;
	LinearLayout  address_buttonlayout,contentlayout,searchlayout,linearlayout;
	/**
	 * Set by getscreeningp or gettimep; tapping the matching button while its flag is set hides
	 * linearlayout and clears both flags.
	 */
	boolean isScreeningbtn,istimebtn;
	Button Screeningbtn,timebtn,crm_Screeningbtn,crm_timebtn;
	String path;
    /**
     * Built by getpopwindows during initview, so it exists before title can be tapped.
     */
    PopupWindow p;
    /**
     * Replaced on every request, from the worker thread.
     */
    HttpClientUtil conn;
	/**
	 * kind picks which contact set the server returns; kw holds the URL-encoded search text.
	 */
	String kind = "1",kw= "",tagids ="",sort = "0";
	int page = 1;
	/**
	 * size is sent as the page size; the handler treats a page with fewer than 10 items as the
	 * last one, so the two values go together.
	 */
	String size = "10",addresskw = "",addresstagids = "",addresssort = "";
	/**
	 * Page number sent in the next request: set to 1 on refresh, raised before a load-more,
	 * lowered again when a response fails.
	 */
	int addresspage = 0;
	/**
	 * Item count of the last parsed page, written by the worker thread and read by handler message
	 * 1.
	 */
	int listSize;
	List<Client> list = new ArrayList<Client>();
	/**
	 * Created on the first message 1, then only refilled.
	 */
	Crm_addresslist_Adapter addressAd;
	
	// 选择成员的请求码
	public static final int ADDRESS_MEMBER = 50;
	/**
	 * An empty memberId leaves the lowers parameter blank.
	 */
	String memberId; // 成员ID
	// 成员相关控件
	ImageLoader imageLoader;
	RelativeLayout membersLayout; // 成员显示区
	TextView memberName; // 成员名称
	ExpandImageView memberFace; // 成员头像
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_client);
		init();
		// showMembers runs after init, so the member row and imageLoader are ready before any
		// popup or picker result can use them.
		showMembers();
	}

	// 显示成员属性
	private void showMembers() {
		membersLayout = (RelativeLayout) findViewById(R.id.client_member_layout);
		membersLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UiAddress.this,
						UiMemberChoice.class);
				startActivityForResult(intent, ADDRESS_MEMBER);
			}
		});

		memberId = "";
		imageLoader = ImageLoaderFactory.create(this);

		memberName = (TextView) findViewById(R.id.client_member_name);

		memberFace = (ExpandImageView) findViewById(R.id.single_client_member_face);
	}
	
	/**
	 * Builds the views, starts a pull refresh after 300 ms, and makes the search button's label
	 * follow the edit text.
	 */
	void init(){
		initview();
		list1.setDividerDrawable(null);
		list1.doPullRefreshing(true,300);
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This label is the state that onClick reads for client_search_cancel: typing "a"
				// turns it to 搜索 so a tap searches, and clearing the text turns it back to 取消 so a
				// tap closes the bar.
				if(s.length()>0){
					search_cancel.setText("搜索");
				}else{
					search_cancel.setText("取消");
				}
			}
		});
	}
	
	void initview(){
		title = (TextView) findViewById(R.id.client_title); title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// p is always set by the getpopwindows call further down this method before the
				// view is shown.
				if(p.isShowing()){
					p.dismiss();
				}else p.showAsDropDown((View) title.getParent());
			}
		});
		title.setText("我的联系人");
		titleIc = (TextView) findViewById(R.id.client_title_ic);
		titleIc.setVisibility(View.VISIBLE);
		titleIc.setTypeface(gettypeface());
		back = (TextView) findViewById(R.id.client_back);
		back.setText(R.string.back);
		back.setOnClickListener(this);
		back.setTypeface(gettypeface());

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
		Screeningbtn.setOnClickListener(this);
		edit = (EditText) findViewById(R.id.client_search_editText);
		timebtn.setOnClickListener(this);
		client_plus.setText(R.string.plus);
		client_search.setOnClickListener(this);
		search_cancel.setOnClickListener(this);
		
		settexttypeface(client_plus, back);
		getpopwindows();

		// More pages load by scrolling to the end rather than by a pull-up gesture.
		list1.setPullLoadEnabled(false);
		list1.setScrollLoadEnabled(true); 
		list1.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always restarts at page 1 with the current search text and member
				// filter, and replaces the list (isup false).
				addresspage = 1;
				// Uri.encode keeps spaces and non-ASCII text valid inside the query string.
				kw= Uri.encode(edit.getText().toString());
				getaddresslistdata(false,C.api.crmaddreslist+"kind="+kind+"&sort=1&kw="+kw+"&size="+size+"&page="+addresspage+"&lowers="+memberId);
				setLastUpdateTime(list1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request; a Flag false or null response lowers it
				// back, e.g. page 2 loaded, request 3, failure leaves 2.
				addresspage++;
				getaddresslistdata(true,C.api.crmaddreslist+"kind="+kind+"&sort=1&kw=&size="+size+"&page="+addresspage+"&lowers="+memberId);
			}

		});
		
		// arg2 is used directly as an index into CrmModel's address list, the list the adapter is
		// built over; the model, its id and the position go to UiAddressDetails.
		list1.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent in = new Intent();
				in.putExtra("index", arg2);
				Bundle b =new Bundle();
				b.putSerializable("model", (Serializable)CrmModel.getmodel().getAddresslist().get(arg2));
				in.putExtras(b);
				in.putExtra("id", CrmModel.getmodel().getAddresslist().get(arg2).getId());
				in.setClass(UiAddress.this, UiAddressDetails.class);
				startActivity(in);
			}
		});
	}
	
	/**
	 * isup true appends to the shared list; false replaces it. Parsing runs off the main thread,
	 * but the list itself changes only inside h.post, so the adapter sees changes on the UI
	 * thread.
	 */
	void getaddresslistdata(final boolean isup,final String url){
		new Thread(new Runnable(){
			
			public void run() {
				String addresscontent = null;
				JSONObject addressjson;
				JSONArray addressarray;
				try {
					conn = new HttpClientUtil(url);
					addresscontent = conn.get();
					// The load bar is hidden as soon as a response arrives, whatever it holds.
					hideLoadBar();
					if(addresscontent!=null){
						addressjson = new JSONObject(addresscontent);
						// Expects {"Flag":..., "Content":{"List":[...]}}; any other shape throws
						// and ends in the catch below.
						if(addressjson.getBoolean("Flag")){
							JSONObject jsoncontent = addressjson.getJSONObject("Content");
							addressarray =jsoncontent.getJSONArray("List");
							final List<Crm_address_model> fetched = new ArrayList<Crm_address_model>();
							if(!isup){
								addresspage = 1;
							}
							listSize = addressarray.length();
							// An empty further page sends -20, which turns off loading more. An
							// empty first page goes on to message 1, which shows the empty note.
							if(addressarray.length()==0&&isup){
								h.sendEmptyMessage(-20);
							}else{
								for(int i =0;i<addressarray.length(); i++){
									JSONObject temp = addressarray.getJSONObject(i);									
									// Every item needs all these keys plus a Link object; a
									// missing one throws JSONException, so the whole page is
									// dropped in the catch and nothing is sent to h.
									Crm_address_model model = new Crm_address_model(temp.getString("Id"),temp.getString("Name"), temp.getString("EnName"),           temp.getString("Job"), temp.getString("Com"), temp.getString("Avatar"),temp.getJSONObject("Link").getString("Tel"),  temp.getJSONObject("Link").getString("Mobile"), 
																		temp.getJSONObject("Link").getString("Email"),
																		temp.getJSONObject("Link").getString("Weixin") ,
																		temp.getJSONObject("Link").getString("Weibo") ,
																		temp.getJSONObject("Link").getString("Qq") );
									fetched.add(model);
								}

								// Always false at this point, because an empty page reaches this
								// branch only on a first load.
								if(addressarray.length() ==0 && isup){
									addresspage--;
								}
								// Clearing and appending run on the main thread, and message 1 is
								// queued only after the list is updated.
								h.post(new Runnable(){
									public void run() {
										if(!isup){
											CrmModel.getmodel().clearAddressList();
										}
										for(Crm_address_model m : fetched){
											CrmModel.getmodel().addaddresslist(m);
										}
										if(addressAd!=null){
											addressAd.notifyDataSetChanged();
										}
										h.sendEmptyMessage(1);
									}
								});
							}
						}else{
							// Flag false: restore the page number and report a parse error (-2).
							addresspage--;
							h.sendEmptyMessage(-2);
						}
					}else{
						// No body: restore the page number and report a network failure (-1).
						addresspage--;
						h.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					// No message is sent from here, so the pull indicators and addresspage stay as
					// they were.
					hideLoadBar();
					e.printStackTrace();						
				}
			}
		}).start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.client_search:
			// Opening search turns off pull refresh, pull load and scroll load, so the list
			// changes only by an explicit search. Closing clears the text and turns pull refresh
			// and pull load back on.
			if (searchlayout.getVisibility() == View.VISIBLE) {
				searchlayout.setVisibility(View.GONE);
				edit.setText("");
				list1.setPullLoadEnabled(true);
				list1.setPullRefreshEnabled(true);
			} else {
				list1.setPullLoadEnabled(false);
				list1.setPullRefreshEnabled(false);
				list1.setScrollLoadEnabled(false);
				searchlayout.setVisibility(View.VISIBLE);
				address_buttonlayout.setVisibility(View.GONE);
			}
			break;
		case R.id.client_back:
			finish();
			break;
		case R.id.client_plus:
			Intent in = new Intent();
			in.setClass(UiAddress.this, UiNewAddress.class);
			// id "0" opens UiNewAddress for a new contact; on return the list reloads through
			// onResume.
			in.putExtra("id", "0");
			startActivityForResult(in, 222);
			break;
		case R.id.crm_Screeningbtn:
			// The tapped button gets the white background and blue text; the other goes grey with
			// black text.
			timebtn.setBackgroundColor(getResources().getColor(R.color.gray_3));
			Screeningbtn.setBackgroundColor(getResources().getColor(R.color.white));
			timebtn.setTextColor(getResources().getColor(R.color.black));
			Screeningbtn.setTextColor(getResources().getColor(R.color.bule_title));
			if(isScreeningbtn){
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
						UiAddress.this, R.anim.top_out);
				linearlayout.setAnimation(hyperspaceJumpAnimation);
				linearlayout.setVisibility(View.GONE);
				isScreeningbtn = false;
				istimebtn = false;
			}
			break;

		case R.id.crm_timebtn:
			Screeningbtn.setBackgroundColor(getResources().getColor(R.color.gray_3));
			timebtn.setBackgroundColor(getResources().getColor(R.color.white));
			Screeningbtn.setTextColor(getResources().getColor(R.color.black));
			timebtn.setTextColor(getResources().getColor(R.color.bule_title));
			if(istimebtn){
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
						UiAddress.this, R.anim.top_out);
				linearlayout.setAnimation(hyperspaceJumpAnimation);
				linearlayout.setVisibility(View.GONE);
				isScreeningbtn = false;
				istimebtn = false;
			}
			break;
		case R.id.client_search_cancel:
			// The label set by the TextWatcher decides whether this tap searches or closes the
			// bar.
			if(search_cancel.getText().toString().equals("搜索")){
				kw= Uri.encode(edit.getText().toString());
				addresspage = 1;
				// The search request carries no lowers parameter.
				getaddresslistdata(false,C.api.crmaddreslist+"kind="+kind+"&sort=1&kw="+kw+"&size="+size+"&page="+addresspage);
				// kw is cleared only after the URL string has been built, so the request already
				// has the search text.
				kw = "";
				list1.setPullLoadEnabled(false);
				list1.setPullRefreshEnabled(false);
				list1.setScrollLoadEnabled(false);
			}else{
				searchlayout.setVisibility(View.GONE);
				list1.setPullLoadEnabled(true);
				list1.setPullRefreshEnabled(true);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Empties the filter panel, slides it in if hidden, and marks it as the screening panel.
	 */
	void getscreeningp(){
		linearlayout.removeAllViews();
		if(linearlayout.getVisibility()==View.GONE){
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_in);
			linearlayout.setAnimation(hyperspaceJumpAnimation);
			linearlayout.setVisibility(View.VISIBLE);
		}
		isScreeningbtn=true;
		istimebtn=false;
	}
	/**
	 * Fills the filter panel with the two sort entries, slides it in if hidden, and marks it as
	 * the time panel.
	 */
	void gettimep(){
		linearlayout.removeAllViews();
		linearlayout.addView(getpopitem(0, 0, "倒序", new OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				
			}
		},getResources().getColor(R.color.black_half)));
		linearlayout.addView(getpopitem(0, 0, "升序", new OnClickListener() { 				
			@Override
			public void onClick(View v) {
				
			}
		},getResources().getColor(R.color.black_half)));

		if(linearlayout.getVisibility()==View.GONE){
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_in);
			linearlayout.setAnimation(hyperspaceJumpAnimation);
			linearlayout.setVisibility(View.VISIBLE);
		}
		istimebtn=true;
		isScreeningbtn = false;
	}
	/**
	 * id and rightid are string resource ids drawn with the icon typeface, and 0 means no icon; a
	 * color of 0 keeps the layout's background.
	 */
	View getpopitem(int id,int rightid,String s,OnClickListener li,int color){
		View v2 = this.getLayoutInflater().inflate(R.layout.item_popwindows1, null);
		View view = v2.findViewById(R.id.pop1_item_view);
		if(color!=0)view.setBackgroundColor(color);
		TextView t2 = (TextView) v2.findViewById(R.id.pop1_item_text);
		TextView img1 = (TextView) v2.findViewById(R.id.pop1_item_img);
		TextView imgright = (TextView) v2.findViewById(R.id.pop1_item_img_right);
		t2.setText(s);
		if(id!=0){
			img1.setText(id);
			img1.setTypeface(AppUtil.gettypeface(this));
		}
		if(rightid!=0){
			imgright.setText(rightid);
			imgright.setTypeface(AppUtil.gettypeface(UiAddress.this));
		}
		v2.setOnClickListener(li);
		return v2;
	}
	
	/**
	 * Only ADDRESS_MEMBER results are handled here. The list is cleared, then page 1 for the
	 * chosen member is loaded with isup true onto the empty list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADDRESS_MEMBER) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					CrmModel.getmodel().clearAddressList();
					CrmModel.getmodel().setListHasData(list1, true);
					// pos indexes the member list held by MapExecutor.
					int pos = data.getIntExtra("pos", 0);
					SubExecutor member = MapExecutor.getInstance().get(pos);
					memberId = member.getId();
					// Picking one's own entry sends "&lowers=" with no value.
					if (memberId.equals(User.userid)) {
						memberId = "";
					}
					String name = member.getName();
					memberFace.loadImage(imageLoader, member.getHeader(), R.drawable.address_list_down);
					memberName.setText(name);
					
					addresspage = 1;
					showLoadBar();
					getaddresslistdata(true,C.api.crmaddreslist+"kind="+kind+"&sort=1&kw=&size="+size+"&page="+addresspage+"&lowers="+memberId);
				}
			}
		} 
	}
	
	@Override
	public void myonclick(View v, int n, List<ClientRecord> list) {
				
	}
	/**
	 * Runs after onCreate and on every return to this screen, e.g. from UiNewAddress or
	 * UiAddressDetails, so each visit reloads page 1.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(addressAd!=null){
			addressAd.notifyDataSetChanged();
		}
		if(list1!=null){list1.doPullRefreshing(true, 300);}
	}
	/**
	 * Created on the main thread, so handleMessage and the runnables posted from the worker run on
	 * the UI thread. Every message first hides the load bar and ends both pull indicators.
	 */
	Handler h = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadBar();
			list1.onPullDownRefreshComplete();
			list1.onPullUpRefreshComplete();
			switch (msg.what) {
			case 1:
				if(addressAd==null){
					addressAd = new Crm_addresslist_Adapter(UiAddress.this,
							CrmModel.getmodel().getAddresslist(),UiAddress.this); 
					list1.getRefreshableView().setAdapter(addressAd);
				}else{
					// Later loads hand the same shared list back to the existing adapter.
					addressAd.setlist(CrmModel.getmodel().getAddresslist());
				}		
				// Scroll loading is turned on only when the list view is taller than the screen.
				if(list1.getHeight()>AppUtil.getScreenHight(UiAddress.this))list1.setScrollLoadEnabled(true);
				// An empty list shows the empty note with a link to create a contact; otherwise
				// the note is hidden.
				if(CrmModel.getmodel().getAddresslist().size() ==0){
					shownomsgview(0,0,R.id.client_list1,R.id.nomsglayout,R.string.crm_newaddres,"你还没有联系人，点击新建", true,new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent in = new Intent();
							in.setClass(UiAddress.this, UiNewAddress.class);
							in.putExtra("id", "0");
							startActivityForResult(in, 222);							
						}						
					});
				}else{
					shownomsgview(0,0,R.id.client_list1,R.id.nomsglayout,R.string.crm_newaddres,"你还没有联系人，点击新建", false,new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent in = new Intent();
							in.setClass(UiAddress.this, UiNewAddress.class);
							in.putExtra("id", "0");
							startActivityForResult(in, 222);							
						}						
					});
				}
				list1.onPullDownRefreshComplete();
				list1.onPullUpRefreshComplete();
				list1.setHasMoreData(true);
				// A page of fewer than 10 items is the last one, e.g. 7 items turns off scroll
				// loading and marks no more data.
				if(listSize<10){
					list1.setScrollLoadEnabled(false);
					list1.setHasMoreData(false);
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
			// An empty further page: stop loading more and refresh the adapter from the current
			// list.
			case -20:
				list1.onPullUpRefreshComplete();
				list1.onPullDownRefreshComplete();
				list1.setPullLoadEnabled(false);
				list1.setHasMoreData(false);
				list1.setPullLoadEnabled(false);
				if(addressAd!=null)addressAd.setlist(CrmModel.getmodel().getAddresslist());
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Shows a retry note; tapping it starts a pull refresh and hides the note.
	 */
	void error(){
		shownomsgview(0, 0, R.id.client_list1, R.id.nomsglayout,R.string.crm_newaddres,
			"木有加载粗来，点击重新加载", true, new OnClickListener() {				
				@Override
				public void onClick(View v) {
					list1.doPullRefreshing(true, 300);
					hidenomsgview();
				}
			});
	}
	/**
	 * Builds the kind popup. The first three rows set kind 1, 2 and 3, reset to page 1 and reload;
	 * the fourth row is hidden.
	 */
	void getpopwindows() {
		//最外层弹出布局界面
		View v2 = this.getLayoutInflater().inflate(R.layout.popwindows_up, null);
		// 第一个项目的点击区域,第二个.......
		LinearLayout newexaination = (LinearLayout) v2.findViewById(R.id.poplinear1);
		// Kind "2" shows the member row with the current user's face and name and keeps any
		// memberId picked earlier.
		LinearLayout myaskfor = (LinearLayout) v2.findViewById(R.id.poplinear2);
		LinearLayout myexaination = (LinearLayout) v2.findViewById(R.id.poplinear3);
		LinearLayout myapprove = (LinearLayout) v2.findViewById(R.id.poplinear4);
		myapprove.setVisibility(View.GONE);
		// 标题
		TextView t1 = (TextView) v2.findViewById(R.id.poptext1);
		TextView t2 = (TextView) v2.findViewById(R.id.poptext2);
		TextView t3 = (TextView) v2.findViewById(R.id.poptext3);
		// 图标
		TextView img1 = (TextView) v2.findViewById(R.id.popimg1);
		TextView img2 = (TextView) v2.findViewById(R.id.popimg2);
		TextView img3 = (TextView) v2.findViewById(R.id.popimg3);
		TextView img4 = (TextView) v2.findViewById(R.id.popimg4);

		// 设置新文本
		img1.setText(R.string.crm_myclient);
		img2.setText(R.string.crm_myclient);
		img1.setTypeface(AppUtil.gettypeface(this));
		img2.setTypeface(AppUtil.gettypeface(this));
		img3.setTypeface(AppUtil.gettypeface(this));
		img4.setTypeface(AppUtil.gettypeface(this));
		t1.setText("我的联系人");
		t2.setText("我下属的联系人");
		t3.setText("共享给我的");

		newexaination.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// Each kind switch clears the shared list first, then loads page 1 with isup=true.
				// This appends to the now-empty list.
				CrmModel.getmodel().setListHasData(list1, true);
				CrmModel.getmodel().clearAddressList();
				membersLayout.setVisibility(View.GONE);
				kind = "1";
				page = 1;
				addresspage = 1;
				title.setText("我的联系人");
				p.dismiss();
				showLoadBar();
				getaddresslistdata(true,C.api.crmaddreslist+"kind="+kind+"&sort=1&kw=&size="+size+"&page="+addresspage);
			}
		});
		myaskfor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CrmModel.getmodel().setListHasData(list1, true);
				CrmModel.getmodel().clearAddressList();
				kind = "2";
				page = 1;
				addresspage = 1;
				title.setText("下属联系人");
				p.dismiss();

				membersLayout.setVisibility(View.VISIBLE);
				memberFace.loadImage(imageLoader, User.iconurl, R.drawable.address_list_down);
				memberName.setText(User.username);
				
				showLoadBar();
				getaddresslistdata(true,C.api.crmaddreslist+"kind="+kind+"&sort=1&kw=&size="+size+"&page="+addresspage+"&lowers="+memberId);

			}

		});
		myexaination.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CrmModel.getmodel().setListHasData(list1, true);
				CrmModel.getmodel().clearAddressList();
				membersLayout.setVisibility(View.GONE);
				kind = "3";
				page = 1;
				addresspage = 1;
				title.setText("共享给我的");
				p.dismiss();
				showLoadBar();
				getaddresslistdata(true,C.api.crmaddreslist+"kind="+kind+"&sort=1&kw=&size="+size+"&page="+addresspage);
			}
		});
	
		// 创建弹出窗口 宽，高
		 p = new PopupWindow(v2, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Focusable with outside touch on and a background drawable set, so a tap outside or the
		// back key closes the popup.
		p.setFocusable(true);// 设置窗体获得焦点
		p.setOutsideTouchable(true);// 窗体之外可以被点击！
		p.setBackgroundDrawable(new PaintDrawable());
	}
}
