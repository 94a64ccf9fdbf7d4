/*
 * Shows one activity entry taken from the shared CrmModel map and lets the user work on it: its
 * follow-up records, a contact list, a chance list, a state picker, a follow toggle, and a
 * composer that posts text, voice, images and files as a new record. Network calls run on plain
 * threads and report back through the handler's message codes: 0 full load, 1 record reload, 2
 * contacts page, 3 chances page, -1 network, -2 parse, -3 server text. The handler then updates
 * the adapters on the UI thread. init may run only once the model for the id is in the map, and
 * initdata appends to the lists, so callers clear them before a reload. Attachments pass through
 * C.selectList and the upload buffers, then a location lookup leads to sendContent.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.testimageloader.ExpandImageView;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.MyImgView.Info;
import com.eltavik.emaster.MyInterface.CrmFileGridInterface;
import com.eltavik.emaster.MyInterface.Crm_Attention_Interface;
import com.eltavik.emaster.MyInterface.LocationInterface;
import com.eltavik.emaster.MyInterface.UploadFileCallBack;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.Crm_addresslist_Adapter;
import com.eltavik.emaster.adapter.Crm_chance_Adapter;
import com.eltavik.emaster.adapter.PhotoView_Adapter;
import com.eltavik.emaster.adapter.StringAdapter;
import com.eltavik.emaster.adapter.UiClientDetailslistAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.ClientRecord;
import com.eltavik.emaster.model.ContractModel;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.CrmType;
import com.eltavik.emaster.model.Crm_Chance_Model;
import com.eltavik.emaster.model.Crm_address_model;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.model.Tag;
import com.eltavik.emaster.model.TagModel;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.selecttupian.ui.LocalAlbum;
import com.eltavik.emaster.util.AfinalUploadFile;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.GetFileType;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.UploadFile;
import com.eltavik.emaster.voice.PressToSpeakListen;
import com.eltavik.emaster.widget.SelectPopWin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 活动详情界面
 * 
 * 
 */
public class UiActivityDetails extends BaseUi implements View.OnClickListener,UiClientDetailslistAdapter.clientdetailclick,PressToSpeakListen.doneRecordListener{
	
	LinearLayout client_details_more_layout;
	HttpClientUtil conn;
	UiClientDetailslistAdapter cldetad;
	GridView gv;
	ImageView getimg;
	ImageView getfile;
	LinearLayout clientrecordlayout;
	LinearLayout clientSignlayout;
 	TextView Signtext1,Signtext2;
	private String _id;
	private ExpandImageView icon;
	TextView back,more,right,usernametext;
	ListView taglistview,listview;
	/**
	 * Grows the view from zero to full size around its own centre; it opens the photo overlay
	 * (mParent) when an image in a record is tapped.
	 */
	Animation in = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
			0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	/**
	 * Reverse of the opening animation. The listener set in init hides mParent when it ends, so a
	 * back press with the overlay open only plays this animation.
	 */
	Animation out = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF,
			0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	/**
	 * Path of the last file picked through the explorer (request 6); cleared once a record has
	 * been posted.
	 */
	String filePath ="";
	/**
	 * Image descriptors from finished uploads, each "Name|Path|Thumb|^". Sent as Images and
	 * replaced with an empty buffer after every post attempt.
	 */
	private StringBuffer buffer= new StringBuffer();
	/**
	 * File descriptors "Name|Path|Size" from finished uploads, sent as the Files field of the next
	 * post.
	 */
	StringBuffer httpFilePath= new StringBuffer();
	/**
	 * JSON array text of the last uploaded images; attached to the locally inserted record after a
	 * successful post, then reset to "".
	 */
	String tempImgjdon = "";
	String tempFilejdon = "";
	TextView recordtext1,recordtext2,addresstext1,addresstext2;
	EditText editmessage;
	TextView crm_icon_Record,crm_icon_more;
	private LinearLayout clientrecordbutton_layout;
	LinearLayout tagview,client_details_address_layout;
	TextView clientdetails_trace,clientdetails_title,label,plus;
	TextView crm_icon_Opportunity,crm_icon_address,soundtext;
	/**
	 * Collects the response JSON of each file in the running upload batch; sendfile creates it and
	 * sets it to null when the batch reports "0".
	 */
	JSONArray jsonarr;
	List<Object> ztlist ;
	RelativeLayout clientlayout;
	SelectPopWin pop ;
	PopupWindow p;
	/**
	 * Chance rows shown in chancelistview. A pull-down refresh replaces this reference, so the
	 * handler passes the current list to the adapter again.
	 */
	protected ArrayList<Crm_Chance_Model> chancelist = new ArrayList<Crm_Chance_Model>();
	ContractModel mModel;
	PullToRefreshListView addresslistview,chancelistview;
	LinearLayout crm_file_layout;
	TextView moretext1,moretext2,crm_plus_file;
	InputMethodManager imm;
	private TextView crm_attention;
	Crm_chance_Adapter chanceAd;
	Crm_addresslist_Adapter addressAd;
	RelativeLayout recording_container;
	ListView listviewcontract;
	FinalBitmap finbm;
	
	/**
	 * Records shown in listview. The same list object is handed to the adapter, so reloads clear
	 * and refill it rather than replacing it.
	 */
	List<ClientRecord> recordlist = new ArrayList<ClientRecord>();
	List<Crm_address_model> addresslist = new ArrayList<Crm_address_model>();
	View mParent;
	ViewPager mPhotoViewVP;
	PressToSpeakListen pressToSpeakListen;
	String recordPath;
	String recordTime;
	String adcardRecordPath;
	/**
	 * relid is the model id and the key for every CrmModel lookup and request; username and
	 * rezhuangtai both hold the model's name.
	 */
	String relid = "",rezhuangtai="",username="",rezhuangtaiid="",kw="";
	/**
	 * Record page number; it is only read, so every record and first contact query asks for page
	 * 0.
	 */
	int page = 0;
	/**
	 * tagid is the tag chosen in the tag panel and is sent as Tags with the next post; chancekind
	 * "3" selects the kind of chance list requested.
	 */
	String tagid="",chancekind="3",chancekw="",chancetagids="",chancesort="0";
	int chancepage=0;
	/**
	 * Page size sent with chance queries; a pull-up still asks for the next page number with the
	 * same size.
	 */
	String chancesize="1000000",kind="1",addresskw="",addresstagids="",addresssort="";
	int addresspage=0;
	String state;
	/**
	 * State labels for the picker; showPop gives each one the id of its index plus one.
	 */
	String[] zt = {"执行前","进行中","已结束","终止"};
	Info mInfo;
	/**
	 * Page size used for record and contact queries.
	 */
	String size = "1000000";
	List<StringModel> taglist = new ArrayList<StringModel>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_clientdetails);
		// Kept for showing and hiding the soft keyboard when the input mode or attachment panel is
		// switched.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		Intent in = getIntent();
		_id = in.getStringExtra("id");
		
		// With an "id" extra the model is expected to be in the shared map already, so init runs
		// at once. Otherwise the "_id" extra is used, and the model is fetched first; init then
		// runs only after that fetch has stored it.
		if(_id == null)
		{
			_id = in.getStringExtra("_id");
			getDataById(_id);
		}else{
			init();
		}
		
	}
	/**
	 * 按id获取活动数据
	 */
	void getDataById(final String id)
	{
		// Runs the fetch on a worker thread. A null body sends -1, Flag false sends -3 with the
		// server's Content text, and any exception sends -2. On success a ContractModel is built
		// from Id, Name and State.Name.
		new Thread(new Runnable() {
			
			public void run() {
				try {
					conn = new HttpClientUtil(C.api.newmarket + id);
					String userjson = conn.get();
					// 如果拿下来的数据为空的话，就刷新失败，否则就设置数据
					if (userjson == null) {
						handler.sendEmptyMessage(-1);
					} else {
						JSONObject json = new JSONObject(userjson);
						if (!json.getBoolean("Flag")) {
							Message m = new Message();
							Bundle b = new Bundle();
							b.putString("data", json.getString("Content"));
							m.setData(b);
							m.what = -3;
							handler.sendMessage(m);
						} else {
							JSONObject jsonContent = json
									.getJSONObject("Content");
							ContractModel model = new ContractModel(
									 jsonContent.getString("Id"),jsonContent.getString("Name"),
									jsonContent.getJSONObject("State").getString("Name"));
							// init reads the map with _id, so it finds this model only when the
							// returned Id equals the requested id.
							CrmModel.getmodel().getmap().put(model.getId(), model);
							// init touches views, so it is posted to the UI thread, and only after
							// the model is in the map.
							runOnUiThread(new Runnable() {
								
								public void run() {
									init();
								}
							});
							/*
							 * 数据已经放进去了
							 */
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(-2);/* 数据解析错误 */
				}
			}
		}).start();
	}
	
	public void onBackPressed() {
		// mParent is null until init has run, for example while getDataById is still loading, so
		// back behaves normally then.
		if (mParent == null) {
			super.onBackPressed();
			return;
		}
		// While the photo overlay is visible, back plays the closing animation instead of leaving
		// the screen.
		if (mParent.getVisibility() == View.VISIBLE) {
			mParent.startAnimation(out);
		} else {
			super.onBackPressed();
		}
	};
	
	void init() {
		// Both overlay animations last 300 ms.
		in.setDuration(300);
		out.setDuration(300);
		out.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				mParent.setVisibility(View.GONE);
			}
		});
		mParent = findViewById(R.id.parent);
		mPhotoViewVP = (ViewPager) findViewById(R.id.photoView_pager);
		// Requires the map to hold a ContractModel under _id; relid is then taken from that model
		// and used for all later lookups.
		mModel = (ContractModel) CrmModel.getmodel().getmap().get(_id);
		relid  =mModel.getId();
		System.out.println(((ContractModel) CrmModel.getmodel().getmap().get(relid)).getState());
		rezhuangtai = ((ContractModel) CrmModel.getmodel().getmap().get(relid)).getName();
		// rezhuangtaiid and state both receive the model's state text.
		rezhuangtaiid = mModel.getState();
		state =((ContractModel) CrmModel.getmodel().getmap().get(relid)).getState();
		username = ((ContractModel) CrmModel.getmodel().getmap().get(relid)).getName();
		// initview must run before the next lines, because it looks up Signtext2,
		// clientdetails_trace, taglistview and the other views they use.
		initview();
		
		Signtext2.setText("回款计划");
		clientdetails_trace.setText(state);
		taglistview.setDividerHeight(0);
		taglistview.setAdapter(new StringAdapter(taglist,this));
		// Picking a tag stores its id for the next post and closes the tag panel.
		taglistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				tagid = taglist.get(arg2).getId();
				tagview.setVisibility(View.GONE); 
			}
		});
		// A record row opens RecordDetailes with request code 99. onActivityResult reloads
		// everything when that screen returns.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in = new Intent();
				Bundle b = new Bundle();
				b.putSerializable("s", recordlist.get(position));
				in.putExtra("n", position);
				in.putExtra("b", b);
				in.setClass(UiActivityDetails.this, RecordDetailes.class);
				
				startActivityForResult(in,99);
				
			}
		});
		// A chance row opens UiChanceDetails, passing its id, customer name, name, estimated date
		// and price.
		chancelistview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent in = new Intent();
				in.putExtra("id", chancelist.get(arg2).getId());
				in.putExtra("username",chancelist.get(arg2).getCustname());
				in.putExtra("name", chancelist.get(arg2).getName());
				in.putExtra("Estdate", chancelist.get(arg2).getEstdate());
				in.putExtra("Price", chancelist.get(arg2).getPrice());
				
				in.setClass(UiActivityDetails.this, UiChanceDetails.class);
				startActivity(in);
			}
		});
		editmessage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Starts the network load last, after every view and listener exists, because the handler
		// touches them when results arrive.
		initdata();
	}
	void setAttontion()
	{
		// A follow value of 0 shows the follow label and 1 shows the followed label; any other
		// value leaves the current text.
		switch (((ContractModel) CrmModel.getmodel().getmap().get(relid)).getIntFollow()) {
		case 0:
			crm_attention.setText("+关注");
			break;
		case 1:
			crm_attention.setText("+已关注");
			break;

		default:
			break;
		}
	
	}
	 /**
	  * Binds every view and listener. It runs once per init and before any data arrives, so labels
	  * here show defaults until the handler fills them.
	  */
	 void initview()
	{
		crm_file_layout = (LinearLayout) findViewById(R.id.crm_files_layout);
		crm_plus_file = (TextView) findViewById(R.id.crm_plus_file);
		crm_plus_file.setTypeface(gettypeface());
		crm_plus_file.setOnClickListener(this);
		getimg = (ImageView) findViewById(R.id.getimg);
		getfile = (ImageView) findViewById(R.id.getfile);
		takephoto = (ImageView) findViewById(R.id.takephone);
		getfile.setOnClickListener(this);
		getimg.setOnClickListener(this);
		takephoto.setOnClickListener(this);
		crm_attention = (TextView) findViewById(R.id.crm_attention);
		crm_attention.setOnClickListener(this);
		// Shows the follow state the model already holds; initdata refreshes IsFollow and the
		// handler calls this again after loading.
		setAttontion();
		// The follow row opens UiPrincipal for this id with the type set to CrmType.Activity.
		findViewById(R.id.crm_follow).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(UiActivityDetails.this, UiPrincipal.class);
				in.putExtra("Id", relid);
				in.putExtra("type", CrmType.Activity);
				startActivity(in);
			}
		});
		findViewById(R.id.clientdetails_trace_icon).setVisibility(View.VISIBLE);
		findViewById(R.id.clientdetails_tracelayout).setOnClickListener(this);
		((TextView)findViewById(R.id.clientdetails_trace_icon)).setTypeface(gettypeface());
		clientrecordbutton_layout = (LinearLayout)findViewById(R.id.clientrecordbutton_layout);
		// The record button row is hidden on this screen; posting goes through the composer bar
		// instead.
		clientrecordbutton_layout.setVisibility(View.GONE);
		tagview = (LinearLayout) findViewById(R.id.tagview);
		taglistview = (ListView) findViewById(R.id.taglist);
		back = (TextView) findViewById(R.id.UiClientDetailslist_back);
		listview = (ListView) findViewById(R.id.uiclientdetailslist);
		clientrecordlayout = (LinearLayout) findViewById(R.id.clientrecordlayout);
		clientSignlayout = (LinearLayout) findViewById(R.id.clientSignlayout);
		Signtext1 = (TextView) findViewById(R.id.Signtext1);
		Signtext2 = (TextView) findViewById(R.id.Signtext2);
		right  = (TextView) findViewById(R.id.clientdetails_right);
		usernametext = (TextView) findViewById(R.id.thisusername);
		usernametext.setText(username);
		icon = (ExpandImageView) findViewById(R.id.detailicon);
		icon.setVisibility(View.GONE);
		addresslistview = (PullToRefreshListView) findViewById(R.id.uiclientdetaiconaddressslist);
		// Contacts load more by scrolling to the end rather than by pulling up; the chance list
		// below is set the same way.
		addresslistview.setPullLoadEnabled(false);
		addresslistview.setScrollLoadEnabled(true);
		clientdetails_trace = (TextView) findViewById(R.id.clientdetails_trace);
		// The down-arrow string is appended here, but init's later setText(state) replaces the
		// whole text.
		clientdetails_trace.append(getResources().getString(R.string.crm_down));
		recordtext1 = (TextView) findViewById(R.id.recordtext1);
		recordtext2 = (TextView) findViewById(R.id.recordtext2);
		addresstext1 = (TextView) findViewById(R.id.clientdetails_address_text1);
		addresstext2 = (TextView) findViewById(R.id.clientdetails_address_text2);
		// The address tab is relabelled as payment records; its click opens UiPaymentRecords
		// rather than showing contacts.
		addresstext2.setText("汇款记录");
		crm_icon_Record = (TextView) findViewById(R.id.clientdetails_Record);
		client_details_address_layout = (LinearLayout) findViewById(R.id.clientaddresslayout);
		crm_icon_Opportunity = (TextView) findViewById(R.id.clientdetails_Opportunity);
		crm_icon_address  = (TextView) findViewById(R.id.clientdetails_address);
		crm_icon_more  = (TextView) findViewById(R.id.clientdetails_ff);
		clientlayout = (RelativeLayout) findViewById(R.id.clientlayout);
		more = (TextView) findViewById(R.id.UiClientDetailslist_more);
		chancelistview = (PullToRefreshListView) findViewById(R.id.uiclientdetaiconchancelist);
		chancelistview.setPullLoadEnabled(false);
		chancelistview.setScrollLoadEnabled(true);
		more.setOnClickListener(this);
		more.setText(R.string.crm_mune);
		clientlayout.setOnClickListener(this);
		editmessage = (EditText)findViewById(R.id.editmessage);
		label = (TextView) findViewById(R.id.crm_label);
		plus = (TextView) findViewById(R.id.crm_plus);
		label.setText(R.string.crm_Label);
		label.setTypeface(AppUtil.gettypeface(this));
		label.setOnClickListener(this);
		plus.setOnClickListener(this);
		plus.setText(R.string.keyborad);
		plus.setTypeface(AppUtil.gettypeface(this));
		soundtext = (TextView) findViewById(R.id.soundtext);
		// The keyboard action posts the text. Empty input shows a prompt and returns false;
		// otherwise sendRecard fetches the location and then sendContent posts.
		editmessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean z = true;
				if(editmessage.getText().toString().equals(""))
				{
					toast("请填写内容");
					z = false;
				}
				else{
					showLoadBar();
					sendRecard();
					z = true;
				}
				return z;
			}
		});
		recording_container = (RelativeLayout) findViewById(R.id.recording_container);
		// The empty listener keeps taps on the recording overlay from reaching the views beneath
		// it.
		recording_container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
			}
		});
		// Holding soundtext records voice. When recording ends the listener calls doneRecord on
		// this activity, which uploads the clip and posts it.
		pressToSpeakListen = new PressToSpeakListen(this,plus, (TextView) findViewById(R.id.recording_hint), 
				(ImageView) findViewById(R.id.mic_image), recording_container);
		soundtext.setOnTouchListener(pressToSpeakListen);
		pressToSpeakListen.setDoneRecordListener(UiActivityDetails.this);
		client_details_address_layout.setOnClickListener(this);
		crm_icon_more.setText(R.string.crm_Product);
		crm_icon_Record.setText(R.string.crm_Record);
		crm_icon_Opportunity.setText(R.string.crm_Opportunity);
		crm_icon_address.setText(R.string.crm_address);
		crm_icon_Record.setTypeface(AppUtil.gettypeface(this));
		crm_icon_address.setTypeface(AppUtil.gettypeface(this));
		crm_icon_Opportunity.setTypeface(AppUtil.gettypeface(this));
		crm_icon_more.setTypeface(AppUtil.gettypeface(this));
		back.setText(R.string.back);
		clientdetails_title = (TextView)findViewById(R.id.clientdetails_title);
		clientdetails_title.setText("活动详情");
		client_details_more_layout = (LinearLayout) findViewById(R.id.client_details_more_layout);
		client_details_more_layout.setVisibility(View.GONE);
		moretext1 = (TextView) findViewById(R.id.client_details_more_text1);
		moretext2 = (TextView) findViewById(R.id.client_details_more_text2);
		client_details_more_layout.setOnClickListener(this);
		clientdetails_title.setOnClickListener(this);
		clientSignlayout.setOnClickListener(this);
		clientrecordlayout.setOnClickListener(this);
		back.setOnClickListener(this);
		// The menu button is hidden, so gettitlepopview is not reached from this screen.
		more.setVisibility(View.GONE);
		settexttypeface(back,more,right,clientdetails_trace);
		// A contact row opens UiAddressDetails with the contact's id.
		addresslistview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent in = new Intent();
				in.putExtra("id", addresslist.get(arg2).getId());
				in.setClass(UiActivityDetails.this, UiAddressDetails.class);
				startActivity(in);
				
			}
		});
		
		// Pull-down resets addresspage to 0 and replaces the list. Pull-up increments it and
		// appends, e.g. page 0 becomes 1 and "&page=1" is requested with the same kind, sort "1"
		// and empty keyword.
		addresslistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				addresspage = 0;
				
				getaddresslistdata(false,C.api.crmaddreslist+"kind="+kind+"&sort="+"1"+"&kw="+"&size="+size+"&page="+addresspage);

			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				addresspage++;
				addresslistview.getFooterLoadingLayout().setVisibility(View.VISIBLE);
				getaddresslistdata(true,C.api.crmaddreslist+"kind="+kind+"&sort="+"1"+"&kw="+"&size="+size+"&page="+addresspage);
				
			}
		});
		// Same paging as the contact list, driven by chancepage and chancekind, and answered with
		// message 3.
		chancelistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				chancepage = 0;
				getchancelistdata(false,C.api.crmchancelist+"kind="+chancekind+"&sort="+"1"+"&kw="+"&size="+chancesize+"&page="+chancepage);
				
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				chancepage++;
				chancelistview.getFooterLoadingLayout().setVisibility(View.VISIBLE);
				getchancelistdata(true,C.api.crmchancelist+"kind="+chancekind+"&sort="+"1"+"&kw="+"&size="+chancesize+"&page="+chancepage);
			}
		});
		
	}
	/**
	 * Loads the whole screen in one worker thread, in order: follow flag, records, record tags,
	 * tag groups, contacts, chances. Everything is appended to the existing lists, so a reload
	 * must clear them first, as onActivityResult does.
	 */
	void initdata()
	{
		// The load bar stays up until the first handler message, since handleMessage hides it for
		// every code.
		showLoadBar();
		new Thread(new Runnable() {
			
			public void run() {
				
				try {
					// The first request only refreshes the model's IsFollow flag. A null body or
					// Flag false sends -1 and nothing else is loaded.
					conn = new HttpClientUtil(C.api.newmarket +relid);
					String modelcontent = conn.get();
					if(modelcontent == null)
						
					{
						handler.sendEmptyMessage(-1);
					}else{
						JSONObject modeljson = new JSONObject(modelcontent);
						if(!modeljson.getBoolean("Flag"))
						{
							handler.sendEmptyMessage(-1);
						}else{
							/*拿到个人装态,存进去*/
							JSONObject model = modeljson.getJSONObject("Content");
							((ContractModel) CrmModel.getmodel().getmap().get(relid)).setIsFollow(model.getBoolean("IsFollow"));
							/*拿到这里的数据*/
							conn = new HttpClientUtil(C.api.getclientRecord+"relid="+relid+"&kw="+"&size="+size+"&page="+page);
							String content = conn.get();
								if (content != null) {
									JSONObject json = new JSONObject(content);
									if (json.getBoolean("Flag")) {
										final JSONObject jsoncontent = json.getJSONObject("Content");
										
										runOnUiThread(new Runnable() {
											
											public void run() {
												try {
													// The counter shows the server's Count, which may
													// differ from the number of rows in this page.
													recordtext1.setText(jsoncontent.getInt("Count")+"");
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
										JSONArray jsonlist = jsoncontent.getJSONArray("List");
										for (int i = 0; i < jsonlist.length(); i++) {
											JSONObject temp = jsonlist.getJSONObject(i);
											// Only the first tag of a record is kept; a record
											// without tags gets "".
											JSONArray ids = temp.getJSONArray("Tags");
											String tagid ="";
											if(ids.length()>0)
											{
												tagid = ids.getJSONObject(0).getString("Id");
											}
											ClientRecord cr = new ClientRecord(
													temp.getString("Id"),
													temp.getString("Date"), 
													temp.getJSONObject("Location").getString("Address"), 
													temp.getJSONObject("Voice").getString("Path"), 
													temp.getJSONObject("Voice").getString("Timer"), 
													temp.getBoolean("IsTop"), 
													temp.getString("Text"), 
													temp.getJSONObject("Count").getInt("Reply"), 
													temp.getJSONObject("Count").getInt("Top"), 
													User.username,
													tagid,
													temp.getString("CreatorId")
													);
											// Images and files are kept as raw JSON text for the
											// adapter's grids.
											cr.setImgJson(temp.getString("Imgs"));
											cr.setFileJson(temp.getString("Files"));
											cr.setDevice(temp.getJSONObject("Device").getString("Mode"));
											log("手机标示：", cr.getDevice()+"***");
											temp.getJSONArray("Imgs");
											recordlist.add(cr);
										}
									}
									
									// Record tags fill taglist for the tag panel and AppUtil's
									// id-to-name tag map.
									conn = new HttpClientUtil(C.api.Recordtag);
									String contetn = conn.get();
									JSONObject j = new JSONObject(contetn);
									if (j.getBoolean("Flag")) {
										JSONObject jj = j.getJSONObject("Content");
										JSONArray item = jj.getJSONArray("Items");
										for (int i = 0; i < item.length(); i++) {
											taglist.add(new StringModel(item
													.getJSONObject(i).getString(
															"Id"), item.getJSONObject(i)
															.getString("Name")));
											AppUtil.settagmap(item.getJSONObject(i).getString("Id"), item.getJSONObject(i).getString("Name"));
										}
									}
									conn = new HttpClientUtil(C.api.gettag+"type=1&kw=");
									String contenttag = conn.get();
									if(contenttag != null)
									{
										JSONObject tagjson = new JSONObject(contenttag);
										if(tagjson.getBoolean("Flag"))
										{
											JSONArray jsonarray = tagjson.getJSONArray("Content");
											// Only the first tag group, at index 0, is read. Its
											// items fill Tag.list only while that list is empty,
											// so the first load wins for the rest of the app.
											for (int i = 0; i < 1; i++) {
												JSONObject tagj = jsonarray.getJSONObject(i);
												TagModel tag = new TagModel();
												tag.setId(tagj.getString("Id"));
												tag.setName(tagj.getString("Name"));
												List<StringModel> templist = new ArrayList<StringModel>();
												JSONArray ja = tagj.getJSONArray("Items");
												for (int k = 0; k < ja.length(); k++) {
													templist.add(new StringModel(ja.getJSONObject(k).getString("Id"),ja.getJSONObject(k).getString("Name")));
												}
												if(Tag.list.size() == 0)
												{
													Tag.list.addAll(templist);
												}
											}
										}
									}
									/*处理联系人*/
									conn = new HttpClientUtil(C.api.crmaddreslist+"kind="+kind+"&sort="+"1"+"&kw="+"&size="+size+"&page="+page);
									String addresscontent = conn.get();
									if(addresscontent!=null){
										JSONObject addressjson = new JSONObject(addresscontent);
										if(addressjson.getBoolean("Flag"))
										{
											JSONObject jsoncontent = addressjson.getJSONObject("Content");
											JSONArray addressarray = jsoncontent.getJSONArray("List");
											for (int i = 0; i < addressarray.length(); i++) {
												JSONObject temp = addressarray.getJSONObject(i);
												addresslist.add(new Crm_address_model(temp.getString("Id"),temp.getString("Name"), temp.getString("EnName"), temp.getString("Job"), temp.getString("Com"), temp.getString("Avatar"), temp.getJSONObject("Link").getString("Tel"), temp.getJSONObject("Link").getString("Mobile"), temp.getJSONObject("Link").getString("Email"),  temp.getJSONObject("Link").getString("Weixin"),  temp.getJSONObject("Link").getString("Weibo"),  temp.getJSONObject("Link").getString("Qq")));
											}
											// Chances are requested only after contacts came back
											// with Flag true, starting from the current
											// chancepage.
											conn = new HttpClientUtil(C.api.crmchancelist+"kind="+chancekind+"&sort="+"1"+"&kw="+"&size="+chancesize+"&page="+chancepage);
											String chancecontent = conn.get();
											if(chancecontent!=null){
											JSONObject addressjson1 = new JSONObject(chancecontent);
											if(addressjson1.getBoolean("Flag"))
											{
												JSONObject jsoncontent1 = addressjson1.getJSONObject("Content");
												JSONArray addressarray1 = jsoncontent1.getJSONArray("List");
												for (int i = 0; i < addressarray1.length(); i++) {
													JSONObject temp = addressarray1.getJSONObject(i);
													chancelist.add(new Crm_Chance_Model(
															
															temp.getString("Id"), 
															temp.getString("Name"), 
															temp.getJSONObject("Cust").getString("Id"), 
															temp.getJSONObject("Cust").getString("Name"), 
															temp.getString("Price"), 
															temp.getString("EstDate"),
															temp.getString("CreateDate"), 
															temp.getString("OwnerId"), 
															temp.getJSONObject("Stage").getString("Id"),
															temp.getJSONObject("Stage").getString("Name"),
															temp.getJSONObject("Stage").getString("Value")
															)
															);
												}
											}else{
												// Flag false on chances undoes a page step, sends -2
												// and returns, so message 0 is never sent and no
												// adapters are built. A null chance body skips
												// straight to message 0.
												chancepage--;
												handler.sendEmptyMessage(-2);/*数据解析错误*/
												return;
											}
											}
											// Message 0 builds all three adapters from the lists
											// filled above.
											handler.sendEmptyMessage(0);
											/*数据解析完毕*/
										}else{
											handler.sendEmptyMessage(-2);/*数据解析错误*/
										}
									}else{
										
										// A null contacts body sends -1; a null records body sends
										// -1 as well.
										handler.sendEmptyMessage(-1);
									}
									
								}else
							{
								
								handler.sendEmptyMessage(-1);
								/*连接失败*/
							}
						}
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(-2);/*数据解析错误*/
					e.printStackTrace();
				} catch (Exception e1) {
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
	/**
	 * 获取联系人里面的
	 * @param isup
	 * @param url
	 */
	void getaddresslistdata(final boolean isup,final String url)
	{
		// Fetches one contacts page. With isup false it replaces the list and resets addresspage;
		// with isup true it appends, and message 2 then hands the list to the adapter.
		new Thread(new Runnable() {
			
			public void run() {
				try {
					conn = new HttpClientUtil(url);
					String addresscontent = conn.get();
					if(addresscontent!=null){
						JSONObject addressjson = new JSONObject(addresscontent);
						if(addressjson.getBoolean("Flag"))
						{
							JSONObject jsoncontent = addressjson.getJSONObject("Content");
							JSONArray addressarray = jsoncontent.getJSONArray("List");
							if(!isup)
							{
								addresspage = 0;
								// A new list object is assigned, so the adapter keeps the old one
								// until message 2 calls setlist.
								addresslist  = new ArrayList<Crm_address_model>();
								addresslist.clear();
							}
							for (int i = 0; i < addressarray.length(); i++) {
								JSONObject temp = addressarray.getJSONObject(i);
								addresslist.add(new Crm_address_model(temp.getString("Id"),temp.getString("Name"), temp.getString("EnName"), temp.getString("Job"), temp.getString("Com"), temp.getString("Avatar"), temp.getJSONObject("Link").getString("Tel"), temp.getJSONObject("Link").getString("Mobile"), temp.getJSONObject("Link").getString("Email"),  temp.getJSONObject("Link").getString("Weixin"),  temp.getJSONObject("Link").getString("Weibo"),  temp.getJSONObject("Link").getString("Qq")));
							}
							handler.sendEmptyMessage(2);
						}else{
							// Undoes the page step of a failed pull-up, e.g. page 2 that fails
							// goes back to 1, so the next pull-up asks for page 2 again.
							addresspage--;
							handler.sendEmptyMessage(-2);/*数据解析错误*/
						}
					}else{
						
						addresspage--;
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					
			}
		}).start();
		
	}
	/**
	 * 获取机会列表
	 * @param isup
	 * @param url
	 */
	void getchancelistdata(final boolean isup,final String url)
	{
		// Fetches one chance page with the same replace-or-append rules as the contact list,
		// answering with message 3.
		new Thread(new Runnable() {
			
			public void run() {
				try {
					conn = new HttpClientUtil(url);
					String addresscontent = conn.get();
					if(addresscontent!=null){
					JSONObject addressjson = new JSONObject(addresscontent);
					if(addressjson.getBoolean("Flag"))
					{
						JSONObject jsoncontent = addressjson.getJSONObject("Content");
						JSONArray addressarray = jsoncontent.getJSONArray("List");
						if(!isup)
						{
							chancepage = 0;
							chancelist  = new ArrayList<Crm_Chance_Model>();
							chancelist.clear();
						}
						for (int i = 0; i < addressarray.length(); i++) {
							JSONObject temp = addressarray.getJSONObject(i);
							chancelist.add(new Crm_Chance_Model(
									
									temp.getString("Id"), 
									temp.getString("Name"), 
									temp.getJSONObject("Cust").getString("Id"), 
									temp.getJSONObject("Cust").getString("Name"), 
									temp.getString("Price"), 
									temp.getString("EstDate"),
									temp.getString("CreateDate"), 
									temp.getString("OwnerId"), 
									temp.getJSONObject("Stage").getString("Id"),
									temp.getJSONObject("Stage").getString("Name"),
									temp.getJSONObject("Stage").getString("Value")
									)
									);
						}
						handler.sendEmptyMessage(3);
					}else{
						// A failed page is stepped back so the next pull-up asks for it again.
						chancepage--;
						handler.sendEmptyMessage(-2);/*数据解析错误*/
					}
					}else{
						
						chancepage--;
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler =  new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Each message hides the load bar and closes both refresh indicators. The lists are
			// null before initview, which happens when getDataById reports -1, -2 or -3.
			hideLoadBar();
			if(addresslistview != null&&chancelistview != null)
			{
				addresslistview.onPullDownRefreshComplete();
				addresslistview.onPullUpRefreshComplete();
				addresslistview.getFooterLoadingLayout().setVisibility(View.GONE);
				chancelistview.onPullDownRefreshComplete();
				chancelistview.onPullUpRefreshComplete();
				chancelistview.getFooterLoadingLayout().setVisibility(View.GONE);
			}
			switch (msg.what) {
			case 0:
				// After a full load the record adapter is built with a grid callback. Type 0 opens
				// the tapped image in the pager overlay; type 1 downloads the file and opens it in
				// another app.
				cldetad = new UiClientDetailslistAdapter(UiActivityDetails.this, recordlist,UiActivityDetails.this,new CrmFileGridInterface() {
					
					@Override
					public void clickGridItem(String path, String thum ,Info info,List<StringModel> list, int index,final int type) {
							switch (type) {
							case 0:
								mInfo = info;
								mParent.setVisibility(View.VISIBLE);
								mParent.startAnimation(in);
								// Tapping a page in the viewer calls onBackPressed, which plays
								// the closing animation.
								PhotoView_Adapter pageAd = new PhotoView_Adapter(UiActivityDetails.this, list, new PhotoView_Adapter.Click() {
									
									public void click() {
										UiActivityDetails.this.onBackPressed();
									}
								});
								mPhotoViewVP.setAdapter(pageAd);
								// The pager starts at the tapped image's index within the record's
								// image list.
								mPhotoViewVP.setCurrentItem(index);
								mPhotoViewVP.setVisibility(View.VISIBLE);
								break;
							case 1:
								try {
									showLoadBar();
									final FinalHttp fh = new FinalHttp();
									// The local copy is named after the remote path, with each "/"
									// turned into "-". For example "up/a/b.pdf" becomes
									// "up-a-b.pdf" inside C.dircache.
									fh.download(path, C.dircache+path.replace("/","-"), new AjaxCallBack() {
										@Override
										public void onLoading(long count, long current) {
										}
										@Override
										public void onSuccess(Object t) {
											hideLoadBar();
											File file = new File(C.dircache+path.replace("/","-"));
											
											/* 调用系统的方法打开这个文件 */
											Intent intent = new Intent();
											// The view intent is started from a download callback,
											// and the flag lets it open in a new task.
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											// 设置intent的Action属性
											intent.setAction(Intent.ACTION_VIEW);
											// 获取文件file的MIME类型
											String type = GetFileType.getMIMEType(file);
											// 设置intent的data和Type属性。
											intent.setDataAndType(/* uri */
													Uri.fromFile(file), type);
											// 跳转
										
											System.out.println(file.getPath()+"**"+type);
											startActivity(intent);
										}
										@Override
										public void onFailure(Throwable t, int errorNo, String strMsg) {
											// A failed download hides the bar and shows the
											// network error text.
											hideLoadBar();
											toast("网络连接失败");
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							default:
								break;
							}
					}
				});
				listview.setAdapter(cldetad);
				addressAd = new Crm_addresslist_Adapter(UiActivityDetails.this,addresslist,UiActivityDetails.this);
				// Contact and chance adapters are built only here, so messages 2 and 3 need a
				// prior message 0.
				addresslistview.getRefreshableView().setAdapter(addressAd);
				chanceAd = new Crm_chance_Adapter(UiActivityDetails.this, chancelist);
				chancelistview.getRefreshableView().setAdapter(chanceAd);
				// The chance tab shows the number of chance rows loaded.
				Signtext1.setText(chancelist.size()+"");
				setAttontion();
				break;
			case 1:
				// Same grid behaviour as message 0, but only the record adapter is rebuilt;
				// contacts and chances are left as they are.
				cldetad = new UiClientDetailslistAdapter(UiActivityDetails.this, recordlist,UiActivityDetails.this,new CrmFileGridInterface() {
					@Override
					public void clickGridItem(String path, String thum ,Info info,List<StringModel> list, int index,final int type) {
							switch (type) {
							case 0:
								mInfo = info;
								mParent.setVisibility(View.VISIBLE);
								mParent.startAnimation(in);
								PhotoView_Adapter pageAd = new PhotoView_Adapter(UiActivityDetails.this, list, new PhotoView_Adapter.Click() {
									
									public void click() {
										UiActivityDetails.this.onBackPressed();
									}
								});
								mPhotoViewVP.setAdapter(pageAd);
								mPhotoViewVP.setCurrentItem(index);
								mPhotoViewVP.setVisibility(View.VISIBLE);
								break;
							case 1:
								try {
									showLoadBar();
									final FinalHttp fh = new FinalHttp();
									fh.download(path, C.dircache+path.replace("/","-"), new AjaxCallBack() {
										@Override
										public void onLoading(long count, long current) {
										}
										@Override
										public void onSuccess(Object t) {
											hideLoadBar();
											File file = new File(C.dircache+path.replace("/","-"));
											
											/* 调用系统的方法打开这个文件 */
											Intent intent = new Intent();
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											// 设置intent的Action属性
											intent.setAction(Intent.ACTION_VIEW);
											// 获取文件file的MIME类型
											String type = GetFileType.getMIMEType(file);
											// 设置intent的data和Type属性。
											intent.setDataAndType(/* uri */
													Uri.fromFile(file), type);
											// 跳转
										
											System.out.println(file.getPath()+"**"+type);
											startActivity(intent);
										}
										@Override
										public void onFailure(Throwable t, int errorNo, String strMsg) {
											hideLoadBar();
											toast("网络连接失败");
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							default:
								break;
							}
					}
				});
				listview.setAdapter(cldetad);
				setAttontion();
				break;
			case -1:
				// Network and parse failures show a fixed text, and -3 shows the server's own
				// text; each then shows the empty-state view over the record list.
				toast("网络连接失败");
				error();
				break;
			case -2:
				toast("数据解析错误");
				error();
				break;
			case -3:
				toast(msg.getData().getString("data"));
				error();
				break;
			case 2:
				// Needed because a pull-down refresh may have replaced addresslist with a new
				// object.
				addressAd.setlist(addresslist);
				break;
			case 3:
				// Hands the current chancelist to the adapter, for the same reason.
				chanceAd.setlist(chancelist);
				break;
			default:
				break;
			}
		};
	};
	
	
	void getdata(final String url)
	{
		showLoadBar();
		new Thread(new Runnable() {
			
			public void run() {
				
				try {
					conn = new HttpClientUtil(url);
					String content = conn.get();
					
					if(content!=null){
						JSONObject json = new JSONObject(content);
						if(json.getBoolean("Flag"))
						{
							final JSONArray jsoncontent = json.getJSONArray("Content");
							runOnUiThread(new Runnable() {
								
								public void run() {
									// Here the counter is the number of rows in the array, not a
									// server count.
									recordtext1.setText(jsoncontent.length()+"");
								}
							});
							recordlist.clear();
							for (int i = 0; i < jsoncontent.length(); i++) {
								JSONObject temp = jsoncontent.getJSONObject(i);
								JSONArray ids = temp.getJSONArray("Tags");
								String tagid ="";
								if(ids.length()>0)
								{
									tagid = ids.getJSONObject(0).getString("Id");
								}
								ClientRecord cr = new ClientRecord(
										temp.getString("Id"),
										temp.getString("Date"), 
										temp.getJSONObject("Location").getString("Address"), 
										temp.getJSONObject("Voice").getString("Path"), 
										temp.getJSONObject("Voice").getString("Timer"), 
										temp.getBoolean("IsTop"), 
										temp.getString("Text"), 
										temp.getJSONObject("Count").getInt("Reply"), 
										temp.getJSONObject("Count").getInt("Top"), 
										"蔡少芬",
										tagid,
										temp.getString("CreatorId")
										);
								temp.getJSONArray("Imgs");
							
								recordlist.add(cr);
							}
						}
						// A non-null body sends 1 even when Flag is false, which rebuilds the
						// adapter with the cleared list. A null body sends no message.
						handler.sendEmptyMessage(1);
					}
					
					
				}  catch (JSONException e) {
					handler.sendEmptyMessage(-2);/*数据解析错误*/
					e.printStackTrace();
				}  catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
		
	}
	
	
	ImageView takephoto;
	
	public void onClick(View v) {
		Intent in;
		switch (v.getId()) {
		case R.id.takephone:
			// The camera writes to a fixed file. The old copy is deleted first, so the existence
			// check for request 8 only succeeds for a new capture.
			Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			
			File f = new File(Environment.getExternalStorageDirectory()+"/superspace.jpg");
			
			if (f.exists()) {
				f.delete();
			}
			// The camera starts only when external storage is mounted, with request code 8;
			// otherwise a short toast is shown.
			if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) ) { 
				intent_photo.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "superspace.jpg")));
						
						//参数返回到onActivityResult
			startActivityForResult(intent_photo,8);
			}else{
				Toast.makeText(this ,"sd不存在", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.getimg:
			Intent intent1=new Intent(this,LocalAlbum.class);
			// The album picker returns with request code 7, and its images are uploaded as type 0.
			startActivityForResult(intent1,7);
			break;
		case R.id.getfile:
			Intent fileIntent = new Intent(this,UiExplorerFile.class);
			// The explorer starts at "/sdcard" with any MIME type and returns with request code 6.
			fileIntent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
			startActivityForResult(fileIntent,6);
			break;
		case R.id.editmessage:
			crm_file_layout.setVisibility(View.GONE);
			break;
		case R.id.UiClientDetailslist_back:
			finish();
			break;
		case R.id.clientlayout:
			in = new Intent();
			in.putExtra("id",relid);
			in.setClass(UiActivityDetails.this, UiNewActivity.class);
			startActivityForResult(in,5);
			break;
		case R.id.clientdetails_tracelayout:
			showPop();
			break;
		case R.id.crm_attention:
			showLoadBar();
			((ContractModel) CrmModel.getmodel().getmap().get(relid)).setMarketAttention(uiHandler,new Crm_Attention_Interface() {

				
				public void reSult(Boolean Flag, String result, int isfllow) {
					System.out.println(result);
					switch (isfllow) {
					case 0:
						crm_attention.setText("+关注");
						break;
					case 1:
						crm_attention.setText("+已关注");
						break;

					default:
						break;
					}	
					hideLoadBar();
				}
			});
			break;
		case R.id.clientrecordlayout:
			// Passes 16 views in groups of four (two texts, an icon, a layout). The first group,
			// the record tab, is highlighted and the other three are reset; then only the record
			// list stays visible.
			initclicklayout(recordtext1,recordtext2,crm_icon_Record,clientrecordlayout,Signtext1,Signtext2,crm_icon_Opportunity,clientSignlayout,moretext1,moretext2,crm_icon_more,client_details_more_layout,addresstext1,addresstext2,crm_icon_address,client_details_address_layout);
			listview.setVisibility(View.VISIBLE);
			addresslistview.setVisibility(View.GONE);
			chancelistview.setVisibility(View.GONE);
			break;
		case R.id.clientSignlayout:
			// The chance tab opens the payment plan screen for this id instead of showing the
			// chance list here.
			Intent UiPaymentPlanin = new Intent();
			UiPaymentPlanin.setClass(UiActivityDetails.this,
					UiPaymentPlan.class);
			UiPaymentPlanin.putExtra("cid", relid);
			startActivity(UiPaymentPlanin);
			break;
		case R.id.clientaddresslayout:
			Intent uiPaymentrIntentin = new Intent();
			uiPaymentrIntentin.setClass(UiActivityDetails.this,
					UiPaymentRecords.class);
			uiPaymentrIntentin.putExtra("cid", relid);
			startActivity(uiPaymentrIntentin);
			break;
		case R.id.crm_label:
			// Shows or hides the tag panel; picking a tag also hides it.
			if(tagview.getVisibility()==View.VISIBLE)
			{
				tagview.setVisibility(View.GONE); 
			}else{
				tagview.setVisibility(View.VISIBLE); 
			}
			break;
		case R.id.crm_plus_file:
				// The keyboard is hidden before the attachment panel is toggled, so the two do not
				// overlap.
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			if(crm_file_layout.getVisibility()==View.VISIBLE)
			{
			crm_file_layout.setVisibility(View.GONE);
			}else{
				crm_file_layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.crm_plus:

			
			// Switches between hold-to-talk and text input and changes the plus label to match.
			// The attachment panel is closed either way.
			crm_file_layout.setVisibility(View.GONE);
			if(soundtext.getVisibility() == View.VISIBLE)
			{
				soundtext.setVisibility(View.GONE);
				editmessage.setVisibility(View.VISIBLE);
				editmessage.setFocusable(true);
				editmessage.requestFocus();
				plus.setText(R.string.recorddown);
				// In this branch editmessage was just made visible, so the keyboard is toggled on;
				// in the other branch it was hidden, so the keyboard is hidden.
				if(editmessage.getVisibility()==View.VISIBLE)
				{	
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}else{
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				}
				
			}else{
				soundtext.setVisibility(View.VISIBLE);
				editmessage.setVisibility(View.GONE);
				plus.setText(R.string.keyborad);
				if(editmessage.getVisibility()==View.VISIBLE)
				{	
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}else{
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				}
			}
			break;
		default:
			break;
		}
		// After any click the composer bar shows only while the record list is visible; otherwise
		// the attachment panel is hidden too.
		if(listview.getVisibility()==View.VISIBLE)
		{
			findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);	
		}else
		{
			findViewById(R.id.edit_layout).setVisibility(View.GONE);
			findViewById(R.id.crm_files_layout).setVisibility(View.GONE);
			
		}
	}
	void showPop()
	{
		// The picker is built on first use and reused on later opens.
		if (pop == null) {
			ztlist = new ArrayList<Object>();
			for (int i = 0; i < zt.length; i++) {
				// Ids run from "1" for the first label to "4" for the last, e.g. the second label
				// gets id "2".
				ztlist.add(new StringModel(""+(i+1), zt[i]));
			}
			pop = new SelectPopWin(
					UiActivityDetails.this,
					ztlist,
					findViewById(R.id.detailrootlayout),
					false,
					"活动状态",0,new SelectPopWin.onSelectInterface() {
						
						@Override
						public void select(Map<String, Object> select) {
							// An empty selection does nothing. If the map holds several entries,
							// the last one iterated is used.
							if(select.size() != 0)
							{
							String id = null,name= null;
							for (String i : select.keySet()) {
								id = i;
								name = (String)select.get(i);
							}
							final String id2 = id;
							final String name2 = name;
							Map<String, Object> usermap = new HashMap<String, Object>();
							showLoadBar();
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									try {
										// The chosen state id goes in the query string and the
										// posted map is empty.
										conn = new HttpClientUtil(C.api.remarketsatte+relid+"?state="+id2);
										String re = conn.post(usermap);
										if(re != null)
										{	
											try {
												JSONObject json = new JSONObject(re);
												if(json.getBoolean("Flag"))
												{
													runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															toast("修改成功");
															// On success the label and the shared model take the
															// new state name, so onResume shows it too.
															clientdetails_trace.setText(name2+"  ");
															((ContractModel) CrmModel.getmodel().getmap().get(relid)).setState(name2);
															hideLoadBar();
														}
													});
												}else{
													// Flag false shows the server's Content text.
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															try {
																toast(json.getString("Content"));
																hideLoadBar();
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}
													});
												}
											} catch (JSONException e) {
												// Parse and network failures go through the handler,
												// which also shows the empty-state view.
												handler.sendEmptyMessage(-2);
												e.printStackTrace();
											}
										}else{
											handler.sendEmptyMessage(-1);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						};
						}

		
}); 
		}
		// The picker opens at the bottom of the root layout.
		pop.showAtLocation((View) findViewById(R.id.detailrootlayout),
				Gravity.BOTTOM, 0, 0);
	}
	private void sendContent(){
		// Builds the record post from the composer text, the chosen tag, the upload descriptors,
		// an optional voice clip and the location.
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("Type", "1");
		map.put("RelId", relid);
		map.put("Text", editmessage.getText().toString());
		// Tags and Location are placeholders here; both are overwritten below before the post.
		map.put("Tags", "");
		map.put("Location", "");
		map.put("Device",Device);
		map.put("Files",httpFilePath.toString());
		map.put("Images", buffer.toString());
		if(recordPath !=null)
		{
			// A voice clip with recordTime below 1000 cancels the whole post. A clip such as path
			// "v/1.amr" with recordTime "3200" is sent as "v/1.amr|3200".
			if(Integer.parseInt(recordTime)<1000){
				toast("录音时间太短");
				return;
			}
			map.put("Voice", recordPath+"|"+recordTime);
		}else{
			map.put("Voice", "");
		}
		map.put("Tags", tagid);
		// Location is sent as coords, Address and IP joined with "|".
		map.put("Location", coords+"|"+Address+"|"+IP);
	
		new Thread(new Runnable() {
						
			public void run() {
				try {					
					conn = new HttpClientUtil(C.api.Record);
					String content = conn.post(map);
					// The buffers and the selection are reset right after the request returns,
					// before Flag is checked, so a failed post also drops its attachments.
					buffer =new StringBuffer();
					httpFilePath = new StringBuffer();
					C.selectList.clear();
					if(content!=null){
						JSONObject json = new JSONObject(content);
						if(json.getBoolean("Flag"))
						{
							
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									toast("成功");
									try {
										// On success the record is built locally from the returned
										// Id and the composer state, then inserted at the top, so
										// the list updates without a reload.
										ClientRecord cr = new ClientRecord(
												json.getString("Id"),
												"", 
												DeviceType, 
												"", 
												"", 
												false, 
												editmessage.getText().toString(), 
												0, 
												0, 
												User.username,
												tagid,
												User.userid
												);
										cr.setFileJson(tempFilejdon);
										// The attachment JSON and voice fields are cleared once
										// copied into the record, so the next post starts empty.
										tempFilejdon = "";
										filePath = "";
										cr.setImgJson(tempImgjdon);
										tempImgjdon="";
										cr.setAddress(Address);
										cr.setVoicetime(recordTime);
										cr.setVoive(adcardRecordPath);
										recordPath = null;
										adcardRecordPath = null;
										cr.setDevice(DeviceType);
										recordlist.add(0, cr);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									
									recordPath = null;
									// Refreshes the record list and empties the input.
									cldetad.setlist(recordlist);
									editmessage.setText("");
									hideLoadBar();
								}

							});
						}else{
							// Flag false, a null body and any exception all end in sendFailed.
							sendFailed();
						}
					}else{
						sendFailed();
					}
				} catch (Exception e) {
					sendFailed();
				}
			
			}
		}).start();
	}
	
	View gettitlepopview()
	{
		LinearLayout l = new LinearLayout(this);
		// Orientation 1 is LinearLayout.VERTICAL, so the items stack.
		l.setOrientation(0+1);
		l.addView(getpopitem(R.string.crm_newOpportunity,"新建签约机会",new View.OnClickListener() {
			
			public void onClick(View v) {
				// These items move on to another screen and then dismiss p, so p must already be
				// showing this view.
				forward(UiNewChance.class);
				p.dismiss();
			}
		}));
		l.addView(getpopitem(R.string.crm_newaddres,"新建联系人",new View.OnClickListener() {
			
			public void onClick(View v) {
				forward(UiNewAddress.class);
				p.dismiss();
			}
		}));
		// Items given a null listener do nothing when tapped.
		l.addView(getpopitem(R.string.crm_updataclient,"更改客户状态",null));
		l.addView(getpopitem(R.string.crm_delclient,"删除用户",null));
		l.addView(getpopitem(R.string.crm_cancel,"取消",new View.OnClickListener() {
			
			public void onClick(View v) {
				p.dismiss();
			}
		}));
		return l;
	}
	void getclientdata()
	{
		// Copies client fields into a local map on a worker thread; only the first tag's TagId
		// reaches the screen, written into the state label.
		Map<String,Object> usermap = new HashMap<String, Object>();
		new Thread(new Runnable() {
			
			public void run() {

				try {
					conn = new HttpClientUtil(C.api.Client+relid);
					String userjson = conn.get();
					// 如果拿下来的数据为空的话，就刷新失败，否则就设置数据
					if(userjson != null)
					{
						JSONObject j = new JSONObject(userjson);
						if(j.getBoolean("Flag"))
						{
							JSONObject jj = j.getJSONObject("Content");
							usermap.put("Id", jj.getString("Id"));
							usermap.put("ShortName", jj.getString("ShortName"));
							usermap.put("FullName", jj.getString("FullName"));
							usermap.put("OwnerId", jj.getString("OwnerId"));
							usermap.put("Address", jj.getString("Address"));
							
							usermap.put("Website", jj.getString("Website"));
							usermap.put("CustNo", jj.getString("CustNo"));
							usermap.put("Desc", jj.getString("Desc"));
							usermap.put("Create", jj.getJSONObject("Date").getString("Create"));
							usermap.put("LastEdit", jj.getJSONObject("Date").getString("LastEdit"));
							JSONArray tags = jj.getJSONArray("Tags");
							if(tags.length()>0)
							{
								// The label gets the tag id followed by the down-arrow string; a
								// client without tags leaves the label unchanged.
								clientdetails_trace.setText(tags.getJSONObject(0).getString("TagId")+"  "+getResources().getString(R.string.crm_down));
							}
						}
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		}).start();
	}
	View getpopitem(int id, String s, View.OnClickListener li)
	{
		// Inflates one popup row. An id of 0 leaves the icon text blank; otherwise the icon font
		// is used.
		View v = getLayoutInflater().inflate(R.layout.item_popwindows, null);
		TextView t2 = (TextView) v.findViewById(R.id.pop_item_text);
		TextView img1=(TextView) v.findViewById(R.id.pop_item_img);
		t2.setText(s);
		if(id!=0)
		{
			img1.setText(id);
			img1.setTypeface(AppUtil.gettypeface(this));
		}
		v.setOnClickListener(li);
		return v;
	}
	void initclicklayout(View... v)
	{
		((TextView) v[0]).setTextColor(getResources().getColor(R.color.white));
		((TextView) v[1]).setTextColor(getResources().getColor(R.color.white));
		((TextView) v[2]).setTextColor(getResources().getColor(R.color.white));
		// The first three views get white text and the fourth a blue background, marking that
		// group as selected.
		v[3].setBackgroundColor(getResources().getColor(R.color.bule_title));
		for(int i=0;i<v.length;i++)
		{
			// Resets each later group of four. With 16 views, i = 3, 7 and 11 reset views 4–7,
			// 8–11 and 12–15; at i = 15 the check i < 15 fails and the loop stops.
			if((i+1)%4==0&&i<v.length-1)
			{
				((TextView) v[i+1]).setTextColor(getResources().getColor(R.color.bule_title));
				((TextView) v[i+2]).setTextColor(getResources().getColor(R.color.bule_title));
				((TextView) v[i+3]).setTextColor(getResources().getColor(R.color.bule_title));
				v[i+4].setBackgroundColor(getResources().getColor(R.color.white));
			}
		}
	}
	/**
	 * 点赞回调
	 */
	public void myonclick(final View v,final int n,final List<ClientRecord> list) {
		// Handles the praise button of record row n. The praise count on screen goes up or down by
		// one to match the server reply.
		View view = null;
		int firstVisiblePosition = listview.getFirstVisiblePosition();
		int lastVisiblePosition = listview.getLastVisiblePosition();
		// The row view is looked up only when n lies between the first and last visible positions;
		// otherwise view stays null.
		if (n >= firstVisiblePosition && n <= lastVisiblePosition) {
			view = listview.getChildAt(n - firstVisiblePosition);
		}
		
		final TextView tt = (TextView) view.findViewById(R.id.ui_clientdetail_praisecum);
		switch (v.getId()) {
		case R.id.ui_clientdetail_praise:
			// A praised record is unpraised with istop=0 and its count is decremented; otherwise
			// istop=1 is sent and the count is incremented.
			if(list.get(n).isIspraise())
			{
				new Thread(new Runnable() {
					
					public void run() {
						try {
							conn = new HttpClientUtil(C.api.top+list.get(n).getId()+"?istop=0");
							Map<String,Object> map = new HashMap<String, Object>();
							map.put("istop", 0);
							String content = conn.post(map);
							if(content!=null)
							{
								JSONObject json=	new JSONObject(content);
								if(json.getBoolean("Flag"))
								{
									runOnUiThread(new Runnable() {
										
										public void run() {
											((TextView) v).setText(R.string.crm_praise);
											toast("成功");
											// The new count comes from the row's current text
											// minus one, e.g. "5" becomes "4".
											tt.setText(""+(Integer.parseInt(tt.getText().toString())-1));
											list.get(n).setIspraise(false);
										}
									});
								}else{
									runOnUiThread(new Runnable() {
										
										public void run() {
											toast("失败");
										}
									});
								}
								// After any reply the button is clickable again; a null body or a
								// JSON error calls praiseFailed instead.
								cldetad.setPraiseIsClick(true);
							}else{
								cldetad.praiseFailed();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							cldetad.praiseFailed();
						}
					}
				}).start();
			
			}else{
				new Thread(new Runnable() {
					
					public void run() {
						try {
							conn = new HttpClientUtil(C.api.top+list.get(n).getId()+"?istop=1");
							Map<String,Object> map = new HashMap<String, Object>();
							map.put("istop", 1);
							String content = conn.post(map);
							if(content!=null)
							{
								JSONObject json=	new JSONObject(content);
								if(json.getBoolean("Flag"))
								{
									runOnUiThread(new Runnable() {
										
										public void run() {
											toast("成功");
											// The count goes up by one from the text on screen,
											// e.g. "4" becomes "5".
											tt.setText(""+(Integer.parseInt(tt.getText().toString())+1));
											((TextView) v).setText(R.string.crm_praise_click);
											list.get(n).setIspraise(true);
										}
									});
								}else{
									runOnUiThread(new Runnable() {
										
										public void run() {
											toast("失败");
										}
									});
								}
								cldetad.setPraiseIsClick(true);
							}else{
								cldetad.praiseFailed();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							cldetad.praiseFailed();
						}
					}
				}).start();
			}
			
			break;
		default:
			break;
		}
	}
	

	public void onResume() {
		super.onResume();
		// Redraws the record rows, since a child screen may have changed them.
		if(cldetad != null)
		{
		cldetad.notifyDataSetChanged();
		}
		// These views exist only after initview, which getDataById can delay. The state and name
		// come from the shared model, which the editor or the state picker may have changed.
		if(clientdetails_trace != null && usernametext != null)
		{
			clientdetails_trace.setText(((ContractModel) CrmModel.getmodel().getmap().get(relid)).getState());
			usernametext.setText(((ContractModel) CrmModel.getmodel().getmap().get(relid)).getName());
		}
	}
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		System.out.println(arg0+"***"+arg1);
		switch (arg0) {
		
		case 5:
		case 99:
			// Request 5 reloads only when the editor returns result 5. Request 99, from the record
			// details, always reloads. The lists are cleared first because initdata appends to them.
			if(arg1==5||arg0==99)
			{
				recordlist.clear();
				taglist.clear();
				addresslist.clear();
				chancelist.clear();
				initdata();
				
			}
			break;
		case 6:	
			try {
				// A cancelled pick returns no intent, and the resulting exception ends in the
				// empty catch, so nothing is queued.
				Uri pathUri = arg2.getData();
				String path = pathUri.getPath();
				System.out.println(pathUri.toString());
				System.out.println(path);
				filePath = path;
				C.selectList.add(path);
				// Picked files are uploaded as type 1, so their descriptors go into httpFilePath.
				sendfile(1);
			} catch (Exception e) {
			}
			break;
		case 7:
			// Uploads whatever paths C.selectList holds as images.
			sendfile(0);
			break;
		case 8:
			// The camera writes to a fixed file. That path is queued and uploaded only if the file
			// exists, which is not the case when the capture was cancelled.
			File f = new File(Environment.getExternalStorageDirectory()+"/superspace.jpg");
			if(f.exists())
			{
				C.selectList.add(Environment.getExternalStorageDirectory()+"/superspace.jpg");
				sendfile(0);
			}
			break;
		default:
			break;
		}
			
	}
	void sendfile(final int type)
	{
		// Resets the JSON kept for the previous batch before a new one starts.
		tempImgjdon = "";
		tempFilejdon = "";
		jsonarr = new JSONArray();
		List<File> list = new ArrayList<File>();
		// The paths are copied into File objects and the shared selection is cleared, so the same
		// paths are not uploaded again.
		for (String s : C.selectList) {
			
			list.add(new File(s));
		}
		C.selectList.clear();
		
		// An empty selection starts no upload and shows no load bar.
		if(list.size()!=0)
		{
			showLoadBar();
			// Uploads the batch for the current user, asking for 500×500 thumbnails.
			AfinalUploadFile.startUploadFiles(C.api.crmUploadImg+C.userId+"?isthumb=1&width=500&height=500",list, new UploadFileCallBack() {
				
				@Override
				public void uploaded(String result) {
					// The result "0" ends the batch: the bar is hidden, sendRecard starts the
					// location lookup, and the collected JSON is kept as image or file JSON by
					// type. sendContent reads it only in its success callback.
					if("0".equals(result))
					{
						hideLoadBar();
						sendRecard();
						if(type==0)
						{
							tempImgjdon = jsonarr.toString();
						}
						if(type==1)
						{
							tempFilejdon = jsonarr.toString();
						}
						jsonarr = null;
					}else{
						log("shangchuan ", result);
						try {
							JSONObject json = new JSONObject(result);	
							switch (type) {
							case 0:
								// An image adds "Name|Path|Thumb|^", e.g. name a.jpg, path p and
								// thumb t give "a.jpg|p|t|^".
								buffer.append(json.getString("Name")+"|");
								buffer.append(json.getString("Path")+"|");
								buffer.append(json.getString("Thumb")+"|");
								buffer.append("^");
								jsonarr.put(new JSONObject(result));
								break;
							case 1:
								// A file adds "Name|Path|Size" with no trailing separator.
								httpFilePath.append(json.getString("Name")+"|");
								httpFilePath.append(json.getString("Path")+"|");
								httpFilePath.append(json.getString("Size"));
								jsonarr.put(new JSONObject(result));
								break;

							default:
								break;
							}
						} catch (JSONException e) {
							// A reply that is not JSON shows the failure text, and that file is
							// left out of the post.
							toast("提交失败");
							e.printStackTrace();
						}
						
					}
					
				}
				
				@Override
				public void uploadError(String result) {
					// An upload error shows the failure text and hides the bar.
					toast("提交失败");
					hideLoadBar();
				}
			});
		}
	}
	void error()
	{
		// Shows the empty-state layout over the record list; its click listener does nothing.
		shownomsgview(100, 0, R.id.uiclientdetailslist, R.id.nomsglayout, R.string.msg, "木有加载粗来", true, new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
			}
		});
	}
	/**
	 * 当录音完成时的回调
	 */
	public void doneRecord(String path) {
		
		// The clip length comes from AppUtil.getMediaTime; values below 1000 are rejected here,
		// and sendContent checks them again.
		recordTime = ""+
				 AppUtil.getMediaTime(path, UiActivityDetails.this);
		 if(Integer.parseInt(recordTime)<1000){
			 toast("录音时间太短");
		 }else{
			 // The local path is kept so the inserted record can play the clip after posting.
			 adcardRecordPath = path;
			 showLoadBar();
			 // Uploads the voice file without a thumbnail; progress arrives through the listener.
			 UploadFile up = new UploadFile(path, C.api.crmupload+C.userId+"?isthumb=1&width=0&height=0");
			 up.setupProgreeslister(new UploadFile.updateprogress() {
				 
				@Override
				public void upProgress(Integer value, String re, TextView t)
				{
					// Value -100 means the upload failed. Value 100 carries the reply, whose
					// Content.Path becomes recordPath before sendRecard posts. Other values are
					// ignored.
					switch (value) {
					case -100:
						hideLoadBar();
						toast("录音上传失败");
						break;
					case 100:
						try {
							
							JSONObject fileJson = new JSONObject(re);
							System.out.println(re);
							recordPath = fileJson.getJSONObject("Content").getString("Path");
							System.out.println(recordPath);
							sendRecard();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						break;

					default:
						break;
					}
				}
			});
		 }
	}
	void sendRecard()
	{
		// Every post starts with a location lookup. A failure hides the bar and shows the error.
		// On success sendContent runs; it does not receive the callback's values and builds
		// Location from coords, Address and IP.
		getLocation(new LocationInterface() {
			
			@Override
			public void locationError(String error) {
				hideLoadBar();
				toast(error);
				
			}
			@Override
			public void location(Double Lat, Double lon, String coods, String address) {
				sendContent();
				
			}
		});
	}


}
