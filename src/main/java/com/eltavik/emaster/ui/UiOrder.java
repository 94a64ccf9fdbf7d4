/*
 * Shows a pageable, pull-to-refresh list of orders fetched from the order-list API. A title
 * drop-down switches between three order kinds, and a member row narrows the third kind to one
 * member. Each load runs getaddresslistdata on a worker thread, which parses the JSON reply with
 * Gson, puts the orders into the shared CrmModel list through the handler h, and then sends a
 * message code that h turns into adapter updates, empty or error notes, and paging state. The
 * fields kind, memberId and addresspage carry the current query between the menu, the member
 * picker, the refresh callbacks and the worker; addresspage is raised before a pull-up request and
 * lowered again when that request fails.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.Crm_Order_Adapter;
import com.eltavik.emaster.adapter.UiClientDetailslistAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.Client;
import com.eltavik.emaster.model.ClientRecord;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.CrmSalessTage;
import com.eltavik.emaster.model.Crm_Chance_Model;
import com.eltavik.emaster.model.Crm_Order_Model;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.model.SubExecutor;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the header buttons itself; onClick dispatches on the view id.
 */
public class UiOrder extends BaseUi implements OnClickListener,UiClientDetailslistAdapter.clientdetailclick{
TextView back,title,titleIc,search_cancel,memberName;
RelativeLayout membersLayout;
ImageView client_search; 
ExpandImageView memberFace;
LinearLayout searchlayout,linearlayout,contentlayout,address_buttonlayout;
Button timebtn,Screeningbtn,crm_timebtn,crm_Screeningbtn;
String memberId;
/**
 * Track which drop-down panel under the buttons is marked open, istimebtn for the time list; both
 * are cleared whenever the panel is hidden.
 */
boolean isScreeningbtn,istimebtn;
TextView client_plus;
/**
 * Drop-down menu under the title, built once in getpopwindows and toggled by taps on the title.
 */
PopupWindow p;
Crm_Order_Adapter addressAd;
HttpClientUtil conn;
private PullToRefreshListView list1;
ImageLoader   imageLoader;
/**
 * Request code for the member picker; onActivityResult checks it alongside 222, the code used for
 * the new-order screen.
 */
public static final int ADDRESS_MEMBER = 50;
String  path;
/**
 * Query parameters for the list URL; kind selects which order set is requested, is set to 1, 2 or
 * 3 by the title menu, and starts at 2 to match the first load in init.
 */
String kind="2",kw="",tagids="",sort="0",size="10";
/**
 * listSize holds the size of the last page received; the handler compares it with 10 to decide
 * whether more pages exist.
 */
int page=1,listSize;
List<Crm_Chance_Model> addresslist=new ArrayList<Crm_Chance_Model>();
String addresskw="",addresstagids="",addresssort="";
/**
 * Number of the last requested page: pull-down resets it to 1, pull-up raises it before the
 * request, and the worker lowers it again when that request fails.
 */
int addresspage=1;
String startdate="",enddate="",stage="";
List<StringModel> chancetimelist=new ArrayList<StringModel>();
private List<CrmSalessTage> clientlistscreenlist = new ArrayList<CrmSalessTage>();
List<Client> list=new ArrayList<Client>();
String timekey="";
Gson gson=new Gson();
@Override
public void onCreate(Bundle savedInstanceState) {
	// The title's tap handler reads p, so getpopwindows must run before any tap can reach it;
	// showMembers runs last and is where memberId is first set to empty and the member-row views
	// are found.
	super.onCreate(savedInstanceState);
	setContentView(R.layout.ui_client);
	init();
	 getpopwindows();
	 showMembers();
}

/**
 * Wires the member row to open UiMemberChoice for a result, which onActivityResult matches with
 * ADDRESS_MEMBER; an empty memberId sends the lowers parameter blank.
 */
private void showMembers() {
	membersLayout = (RelativeLayout) findViewById(R.id.client_member_layout);
	membersLayout.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(UiOrder.this, UiMemberChoice.class);
			startActivityForResult(intent, ADDRESS_MEMBER);
		}
	});
	memberId = "";
	imageLoader = ImageLoaderFactory.create(this);
	memberName = (TextView) findViewById(R.id.client_member_name);
	memberFace = (ExpandImageView) findViewById(R.id.single_client_member_face);
}
/**
 * Builds the views, then starts the first load of page 1 with kind 2, replacing rather than
 * appending (isup false).
 */
void init(){
	initview();
	getaddresslistdata(false,C.api.getOrderList+"tagid=&page=1&kind=2&kw=&size=10&sort=0&lowers="+memberId);
}
void initview(){
	title = (TextView) findViewById(R.id.client_title);
	title.setText("订单");
	title.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Tapping the title toggles the kind menu, anchored below the title's parent so it
			// sits under the whole header.
			if (p.isShowing()) {
				p.dismiss();
			}else{
				p.showAsDropDown((View)title.getParent());
			}
		}
	});
	titleIc = (TextView) findViewById(R.id.client_title_ic);
	titleIc.setTypeface(gettypeface());
	titleIc.setVisibility(View.VISIBLE);
	back = (TextView) findViewById(R.id.client_back);
	client_search = (ImageView) findViewById(R.id.client_search);
	searchlayout=(LinearLayout)findViewById(R.id.client_search_layout);
	 linearlayout=(LinearLayout)findViewById(R.id.client_linearlayout);
	 search_cancel=(TextView)findViewById(R.id.client_search_cancel);
	 list1=(PullToRefreshListView)findViewById(R.id.client_list1);
	 Screeningbtn=(Button)findViewById(R.id.crm_Screeningbtn);
	 client_search.setVisibility(View.GONE);
	 timebtn=(Button)findViewById(R.id.crm_timebtn);
	 timebtn.setVisibility(View.GONE);
	 Screeningbtn.setVisibility(View.GONE);
	 timebtn.setText("全部时间");
	    address_buttonlayout=(LinearLayout)findViewById(R.id.address_buttonlayout);
	    address_buttonlayout.setVisibility(View.GONE);
	    client_plus=(TextView)findViewById(R.id.client_plus);
	    client_plus.setOnClickListener(this);
	    Screeningbtn.setOnClickListener(this);
	    timebtn.setOnClickListener(this);
	    client_plus.setText(R.string.plus);
	    back.setText(R.string.back);
	    back.setOnClickListener(this);
		client_search.setOnClickListener(this);
		 search_cancel.setOnClickListener(this);
		 settexttypeface(client_plus,back);
		  // More rows come from scrolling to the end rather than from an explicit pull; the
		  // handler later turns scroll loading off once a short page arrives.
		  list1.setPullLoadEnabled(false);
		  list1.setScrollLoadEnabled(true);
		  list1.getRefreshableView().setDividerHeight(0);
		  list1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down starts over at page 1 and replaces the shared list, keeping the
				// current kind and member.
				addresspage=1;
				getaddresslistdata(false,C.api.getOrderList+"kind="+kind+"&kw=&size="+size+"&page="+addresspage+"&tagid=&lowers="+memberId);
				setLastUpdateTime(list1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page and appends. For example, after page 1 it
				// requests page 2; if that call fails, the worker returns addresspage to 1, so the
				// next pull-up asks for page 2 again.
				addresspage=addresspage+1;
				list1.getFooterLoadingLayout().setVisibility(View.VISIBLE);
				
				getaddresslistdata(true,C.api.getOrderList+"kind="+kind+"&kw=&size="+size+"&page="+addresspage+"&tagid=&lowers="+memberId);
			}
		});
		  list1.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position arg2 indexes straight into the shared order list that the adapter
				// shows, so the detail screen receives that order's id and its owner's id.
				Intent in=new Intent();
				in.putExtra("index",arg2);
				in.putExtra("id", CrmModel.getmodel().getOrdertlist().get(arg2).getId());
				in.putExtra("clientid", CrmModel.getmodel().getOrdertlist().get(arg2).getOwner().getId());
				System.out.println(CrmModel.getmodel().getOrdertlist().get(arg2).getOwner().getId());
				in.setClass(UiOrder.this, UiOrderDetils.class);
				startActivity(in);
			}
		});
}
/**
 * Fetches one page from url on a new thread and reports back through h: -1 when the reply is null,
 * -2 when Flag is false or anything throws (bad JSON, missing keys), -20 when a pull-up page is
 * empty, and 1 otherwise. A pull-up that gets -1 or -2 also undoes the page increment its caller
 * made. The url must already hold every query parameter; none are added here.
 */
void getaddresslistdata(final boolean isup,final String url){
	showLoadBar();
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			try { 
				conn=new HttpClientUtil(url);
				String addresscontent=conn.get();
				Log.e("Order-Url", url);
				Log.e("Order-Result", String.valueOf(addresscontent));
				hideLoadBar();
				if(addresscontent==null){
					if(isup){
						addresspage--;
					}
			  h.sendEmptyMessage(-1);
			  }else{
			// The reply must carry a boolean Flag and, when it is true, a Content object whose
			// List field holds the orders as a JSON array, which Gson maps to Crm_Order_Model
			// items.
			JSONObject addressjson=new JSONObject(addresscontent);
			  if(addressjson.getBoolean("Flag")){
				  JSONObject jsoncontent=addressjson.getJSONObject("Content");
				  List<Crm_Order_Model> list=gson.fromJson(jsoncontent.getString("List"), new TypeToken<List<Crm_Order_Model>>(){}.getType());
					  log(list);
					  listSize=list.size();
			  // An empty further page sends -20, which turns off loading more; an empty first page
			  // goes on to message 1, which shows the empty note.
			  if(listSize==0&&isup){
				  h.sendEmptyMessage(-20);
			  }else{
				  if(list.size()==0){
					  if(isup){
						 addresspage--; 
					  }
				  }
				  // A refresh or a new filter replaces the shared order list, while a pull-up
				  // (isup) appends to it; both on the UI thread, where the adapter reads it.
				  h.post(new Runnable() {
					  @Override
					  public void run() {
						  if(!isup){
							  CrmModel.getmodel().clearOrderList();
						  }
						  CrmModel.getmodel().addOrder(list);
					  }
				  });
				  for (Crm_Order_Model m : list) {
					System.out.println(m.getOwner().getId()+"*"+m.getOwner().getName());
				}
				  // The posted runnable sits ahead of this message in the same queue, so by the
				  // time h handles 1 the shared list already holds the new page.
				  h.sendEmptyMessage(1);
			  }
			 }else{
				 if(isup){
						addresspage--;
					}
					h.sendEmptyMessage(-2);
					
			 }
			 }
			}catch (Exception e) {
			e.printStackTrace();
			if(isup){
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
	 // The search icon swaps the search bar with the filter buttons, so after a tap only one of
	 // the two is visible.
	 case R.id.client_search:
		  if (searchlayout.getVisibility()==View.VISIBLE) {
             searchlayout.setVisibility(View.GONE);
             address_buttonlayout.setVisibility(View.VISIBLE);
		 }else{
			 searchlayout.setVisibility(View.VISIBLE);
			 address_buttonlayout.setVisibility(View.GONE);
		 }
		break;
	case R.id.client_back:
		
		  finish();
		break;
	
	// Opens the new-order screen with id 0 under request code 222; a RESULT_OK return reloads page
	// 1 in onActivityResult.
	case R.id.client_plus:
		Intent in=new Intent();
		 in.setClass(this, UiNewOrder.class);
		 in.putExtra("id","0");
		 startActivityForResult(in, 222);
        break;
	// Highlights the screening button and, only when the panel is marked open for screening,
	// slides it out and clears both flags; this button never opens a panel itself.
	case R.id.crm_Screeningbtn://筛选
		timebtn.setBackgroundColor(getResources().getColor(R.color.gray_3));
		Screeningbtn.setBackgroundColor(getResources().getColor(R.color.white));
		
		timebtn.setTextColor(getResources().getColor(R.color.black));
		Screeningbtn.setTextColor(getResources().getColor(R.color.bule_title));
		  if (isScreeningbtn) {
				Animation hyperspaceJumpAnimation = AnimationUtils
	                    .loadAnimation(this, R.anim.top_out);
			linearlayout.setAnimation(hyperspaceJumpAnimation);
			linearlayout.setVisibility(View.GONE);
			isScreeningbtn=false;
			istimebtn=false;
		}
		break;
	// Highlights the time button; when the time panel is closed, gettimep rebuilds and opens it,
	// otherwise it slides out and both flags are cleared.
	case R.id.crm_timebtn://时间
		Screeningbtn.setBackgroundColor(getResources().getColor(R.color.gray_3));
		timebtn.setBackgroundColor(getResources().getColor(R.color.white));
		Screeningbtn.setTextColor(getResources().getColor(R.color.black));
		timebtn.setTextColor(getResources().getColor(R.color.bule_title));
		  if (!istimebtn) {
			gettimep();
		}else{
			Animation hyperspaceJumpAnimation = AnimationUtils
                    .loadAnimation(this, R.anim.top_out);
		linearlayout.setAnimation(hyperspaceJumpAnimation);
		linearlayout.setVisibility(View.GONE);
		isScreeningbtn=false;
		istimebtn=false;}
		break;
	// Hides the search bar only when the cancel label no longer reads as the search action text.
	case R.id.client_search_cancel:
		if (!search_cancel.getText().toString().equals("搜索")) {
			address_buttonlayout.setVisibility(View.VISIBLE);
		searchlayout.setVisibility(View.GONE);
		 }
		break;

	default:
		break;
	}
	
}

/**
 * Required by the clientdetailclick interface; nothing happens here.
 */
@Override
public void myonclick(View v, int n, List<ClientRecord> list) {
	
}
@Override
public void onResume() {
	super.onResume();
	// On every return to the screen the adapter is told its data may have changed, and the list is
	// asked for a pull-down refresh with 300 as the delay argument.
	if(addressAd!=null){
		addressAd.notifyDataSetChanged();
	}
	if(list1!=null){
		list1.doPullRefreshing(true, 300);
	}
}



/**
 * Rebuilds the time panel from chancetimelist with one row per entry, then slides the panel in if
 * it is hidden and marks it as the open panel.
 */
void gettimep(){
	linearlayout.removeAllViews();
	for (int i = 0; i < chancetimelist.size(); i++) {
		final int n=i;
		
		linearlayout.addView(getpopitem(0,0, chancetimelist.get(i).getId(), new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each entry's name must hold a start and an end joined by '-': for "A-B",
				// startdate becomes A and enddate becomes B, and a name without '-' makes index 1
				// throw. Picking an entry then reloads page 1 and closes the panel.
				timekey=chancetimelist.get(n).getName();
				startdate=chancetimelist.get(n).getName().split("-")[0];
				enddate=chancetimelist.get(n).getName().split("-")[1];
                getaddresslistdata(false, C.api.getOrderList+"tagid=&page=1&kind="+kind+"&kw=&size=10&sort=0&lowers="+memberId);
				linearlayout.setVisibility(View.GONE);
				isScreeningbtn=false;
				istimebtn=false;
			}
		}, getResources().getColor(R.color.black_half)));
	}
	if(linearlayout.getVisibility()==View.GONE){
		Animation hyperspaceJumpAnimation = AnimationUtils
                .loadAnimation(this, R.anim.top_in);
	linearlayout.setAnimation(hyperspaceJumpAnimation);
	linearlayout.setVisibility(View.VISIBLE);}
	istimebtn=true;
	isScreeningbtn=false;
}
/**
 * Inflates one menu row. id and rightid are string resource ids for icon-font glyphs, and 0 leaves
 * that icon empty; a color of 0 keeps the layout's own background.
 */
View getpopitem(int id,int rightid,String s,OnClickListener li,int color){
	View v=getLayoutInflater().inflate(R.layout.item_popwindows1, null);
	View view=v.findViewById(R.id.pop1_item_view);
	if (color!=0) {
		view.setBackgroundColor(color);
	}
	TextView t2=(TextView)v.findViewById(R.id.pop1_item_text);
	TextView img1=(TextView)v.findViewById(R.id.pop1_item_img);
	TextView imgright=(TextView)v.findViewById(R.id.pop1_item_img_right);
	// Any label containing the all-marker text is shown as just that text.
	t2.setText(s.contains("全部")?"全部":s);
	if (id!=0) {
		img1.setText(id);
		img1.setTypeface(AppUtil.gettypeface(this));
	}
	if (rightid!=0) {
		imgright.setText(rightid);
		imgright.setTypeface(AppUtil.gettypeface(this));
	}
	v.setOnClickListener(li);
	return v;
}

@Override
protected void onActivityResult(int arg0, int arg1, Intent arg2) {
	super.onActivityResult(arg0, arg1, arg2);
	addresspage=0;
	if (arg0 == 222&& arg1 == RESULT_OK) {
		
		getaddresslistdata(false, C.api.getOrderList+"tagid=&page=1&kind="+kind+"&kw=&size=10&sort=0&lowers="+memberId);
		
	}
	// Member picker result: the chosen member is read back by position from MapExecutor (pos
	// defaults to 0), the list is cleared, and page 1 is loaded for that member.
	if (arg0 == ADDRESS_MEMBER && arg1 == RESULT_OK && arg2 != null) {
		CrmModel.getmodel().clearOrderList();
		CrmModel.getmodel().setListHasData(list1, true);
		int pos = arg2.getIntExtra("pos", 0);
		SubExecutor member = MapExecutor.getInstance().get(pos); 
		memberId = member.getId();
		// Picking oneself clears memberId, so lowers goes out blank, the same as before any member
		// is picked.
		if (memberId.equals(User.userid)) {
			memberId = "";
		}
		String name = member.getName();
		memberFace.loadImage(imageLoader,member.getHeader(),
				R.drawable.address_list_down);
		memberName.setText(name);
		getaddresslistdata(false, C.api.getOrderList+"tagid=&page=1&kind="+kind+"&kw=&size=10&sort=0&lowers="+memberId);
		}
	}
/**
 * Shows the failure note over the list; tapping it asks for a pull-down refresh and hides the
 * note.
 */
void error() {
	shownomsgview(0,0,R.id.client_list1, R.id.nomsglayout, R.string.crm_Opportunity, "木有加载粗来，点击重新加载", true,new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				list1.doPullRefreshing(true,300);
				hidenomsgview();
			}
		});
}


/**
 * Created on the UI thread together with the activity, so its messages and posted runnables run
 * there; each message first ends the loading bar and both refresh indicators.
 */
Handler h=new Handler(){
	  public void handleMessage(Message msg) {
		  
		  super.handleMessage(msg);
		  hideLoadBar();
		  list1.onPullDownRefreshComplete();
			list1.onPullUpRefreshComplete();
		    switch(msg.what){
		      case 1:
		    	  // The adapter is created once, on the first successful load, and after that only
		    	  // receives the current list through setlist.
		    	  if(addressAd==null){
		    		  addressAd=new Crm_Order_Adapter(UiOrder.this,CrmModel.getmodel().getOrdertlist());
		    		  list1.getRefreshableView().setAdapter(addressAd);
		    	  }else{
		    		  addressAd.setlist(CrmModel.getmodel().getOrdertlist()); 
		    	  }
		    	  // An empty list after a load shows the note whose tap opens the new-order screen
		    	  // through client_plus; otherwise the same note is hidden by passing false.
		    	  if(CrmModel.getmodel().getOrdertlist().size()==0){
	    				shownomsgview(0,0,R.id.client_list1, R.id.nomsglayout, R.string.crm_Opportunity, "你还没有订单，点击创建", true,new OnClickListener() {
	    					
	    					@Override
	    					public void onClick(View arg0) {
	    						client_plus.performClick();
	    					}
	    				});
}else{
	shownomsgview(0,0,R.id.client_list1, R.id.nomsglayout, R.string.crm_Opportunity, "你还没有订单，点击创建", false,new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			client_plus.performClick();
		}
	});
}
		    	  list1.onPullDownRefreshComplete();
					list1.onPullUpRefreshComplete();
					list1.setScrollLoadEnabled(true);
					list1. setHasMoreData(true);
					// fewer than a full page means there is nothing more to load
					if(listSize<10){
						 list1.setScrollLoadEnabled(false);
						 list1.setHasMoreData(false);
					}
					break;
			  case -2:
					toast("数据解析错误");
					error();
					break;
			  case -1:
					toast("网络连接失败");
					error();
					break;
			  // Empty further page: more loading is switched off, and the adapter is handed the
			  // list again, which this path left unchanged.
			  case -20:
				  list1.onPullUpRefreshComplete();
				    list1.onPullDownRefreshComplete();
				  	list1.setPullLoadEnabled(false);
				  	list1.setHasMoreData(false);
				  	list1.setPullLoadEnabled(false);
					if (addressAd !=null) {
						
						addressAd.setlist(CrmModel.getmodel().getOrdertlist());
					}
		      }
	  }
};
 
 /**
  * Builds the title menu with three visible entries, hiding the fourth and fifth rows and their
  * dividers v4 and v5. Each entry clears the shared list, sets kind to 1, 2 or 3, updates the
  * title, dismisses the menu and loads page 1.
  */
 void getpopwindows(){
 	View v=getLayoutInflater().inflate(R.layout.popwindows_up, null);
 	LinearLayout newexaination=(LinearLayout)v.findViewById(R.id.poplinear1);
 	LinearLayout myaskfor=(LinearLayout)v.findViewById(R.id.poplinear2);
 	LinearLayout myexaination=(LinearLayout)v.findViewById(R.id.poplinear3);
 	LinearLayout mySubordinate=(LinearLayout)v.findViewById(R.id.poplinear4);
 	LinearLayout myFail=(LinearLayout)v.findViewById(R.id.poplinear5);
 	v.findViewById(R.id.v5).setVisibility(View.GONE);
 	v.findViewById(R.id.v4).setVisibility(View.GONE);
 	myFail.setVisibility(View.GONE);
 	mySubordinate.setVisibility(View.GONE);
 	TextView t1=(TextView)v.findViewById(R.id.poptext1);
 	TextView t2=(TextView)v.findViewById(R.id.poptext2); 
 	TextView t3=(TextView)v.findViewById(R.id.poptext3); 
 	TextView img1=(TextView)v.findViewById(R.id.popimg1);
 	TextView img2=(TextView)v.findViewById(R.id.popimg2);
 	TextView img3=(TextView)v.findViewById(R.id.popimg3);
 	img1.setText(R.string.crm_myclient);
 	img2.setText(R.string.crm_myclient);
 	img1.setTypeface(AppUtil.gettypeface(this));
 	img2.setTypeface(AppUtil.gettypeface(this));
 	img3.setTypeface(AppUtil.gettypeface(this));
 	t1.setText("我关注的");
 	t2.setText("我的订单");
 	t3.setText("下属订单");
 	newexaination.setOnClickListener(new OnClickListener() {
 		
 		@Override
 		public void onClick(View arg0) {
 			CrmModel.getmodel().setListHasData(list1, true);
 			CrmModel.getmodel().clearOrderList();
 			membersLayout.setVisibility(View.GONE);
 			kind = "1";
 			page=1;
 			title.setText("我关注的");
 			p.dismiss();
 			getaddresslistdata(false,C.api.getOrderList+"tagid=&page=1&kind="+kind+"&kw=&size=10&sort=0&lowers="+memberId);
 		}
 	});
 	myaskfor.setOnClickListener(new OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			CrmModel.getmodel().setListHasData(list1, true);
 			CrmModel.getmodel().clearOrderList();
 			 membersLayout.setVisibility(View.GONE);
 			
 			 kind = "2";
 			 page=1;
 			title.setText("我的订单");
 			 p.dismiss();
 			 getaddresslistdata(false,C.api.getOrderList+"tagid=&page=1&kind="+kind+"&kw=&size=10&sort=0&lowers="+memberId);
 		}
 	});
 	myexaination.setOnClickListener(new OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			CrmModel.getmodel().setListHasData(list1, true);
 			CrmModel.getmodel().clearOrderList();
 			// Only kind 3 shows the member row, resetting its face and name to the current user's;
 			// kinds 1 and 2 hide it.
 			membersLayout.setVisibility(View.VISIBLE);
 			memberFace.loadImage(imageLoader, User.iconurl, R.drawable.address_list_down);
			memberName.setText(User.username);
 			kind = "3";
 			page=1;
 			title.setText("下属负责或参与的订单");
 			p.dismiss();
 			getaddresslistdata(false,C.api.getOrderList+"tagid=&page=1&kind="+kind+"&kw=&size=10&sort=0&lowers="+memberId);
 		}
 	});
 	// Being focusable and outside-touchable with a background drawable lets a tap outside or the
 	// back key close the menu; older platform versions need the drawable for an outside tap to
 	// dismiss it.
 	p=new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
 	p.setFocusable(true);
 	p.setOutsideTouchable(true);
 	p.setBackgroundDrawable(new PaintDrawable());
 }

}
