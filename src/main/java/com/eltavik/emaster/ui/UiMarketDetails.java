/*
 * Shows one rival record and its related lists: a feed of follow-up records, a contacts list and
 * an opportunities list, and lets the user post new text, voice, image or file records against it.
 * onCreate either uses a ContractModel already stored in the shared CrmModel under the "id" extra,
 * or fetches it by "_id" in getDataById and stores it before calling init on the UI thread. init
 * reads name, state and old power id from that model, binds views through initview, then initdata
 * loads records, record tags, state tags, contacts and opportunities on a worker thread and posts
 * codes to handler, whose code 0 builds the three adapters. Posting runs editor action, voice
 * upload (doneRecord) or file upload (sendfile) into sendRecard, which waits for a location and
 * then sendContent posts the record and prepends it locally. The conn field, the upload buffers
 * and the list fields are shared between the worker threads and the UI thread.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.example.testimageloader.ExpandImageView;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.MyImgView.Info;
import com.eltavik.emaster.MyInterface.CrmFileGridInterface;
import com.eltavik.emaster.MyInterface.LocationInterface;
import com.eltavik.emaster.MyInterface.UploadFileCallBack;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase.OnRefreshListener;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.Crm_addresslist_Adapter;
import com.eltavik.emaster.adapter.Crm_chance_Adapter;
import com.eltavik.emaster.adapter.PhotoView_Adapter;
import com.eltavik.emaster.adapter.PhotoView_Adapter.Click;
import com.eltavik.emaster.adapter.StringAdapter;
import com.eltavik.emaster.adapter.UiClientDetailslistAdapter;
import com.eltavik.emaster.adapter.UiClientDetailslistAdapter.clientdetailclick;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.ClientRecord;
import com.eltavik.emaster.model.ContractModel;
import com.eltavik.emaster.model.CrmModel;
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
import com.eltavik.emaster.util.UploadFile.updateprogress;
import com.eltavik.emaster.voice.PressToSpeakListen;
import com.eltavik.emaster.voice.PressToSpeakListen.doneRecordListener;
import com.eltavik.emaster.widget.SelectPopWin;
import com.eltavik.emaster.widget.SelectPopWin.onSelectInterface;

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
 * Acts as its own click listener for every view wired in initview, as clientdetailclick to receive
 * praise taps from the record adapter in myonclick, and as doneRecordListener to receive finished
 * voice recordings in doneRecord.
 */
public class UiMarketDetails extends BaseUi implements OnClickListener,
		clientdetailclick,doneRecordListener {
	private ExpandImageView icon;
	/**
	 * Every worker thread assigns a new HttpClientUtil to this one field and then reads it back,
	 * so all loaders in this class share the field rather than a local.
	 */
	HttpClientUtil conn;
	/**
	 * Collects the JSON object of each uploaded file during one sendfile batch; sendfile starts a
	 * new array and the batch-end callback sets it to null after copying its text out.
	 */
	JSONArray jsonarr;
	ListView listview, taglistview;
	PullToRefreshListView addresslistview, chancelistview;
	TextView back, Signtext1, Signtext2, recordtext1, recordtext2,
			addresstext1, addresstext2, crm_icon_Record, crm_icon_more,
			crm_icon_Opportunity, crm_icon_address, clientdetails_trace,
			clientdetails_title, more, soundtext, moretext1, moretext2,
			label, plus, right;
	LinearLayout clientrecordbutton_layout, client_details_address_layout,
			crm_file_layout, tagview;
	RelativeLayout clientlayout, recording_container;
	Crm_addresslist_Adapter addressAd;
	Crm_chance_Adapter chanceAd;
	View mParent;
	PopupWindow p;
	Info mInfo;
	EditText editmessage;
	ListView listviewcontract;
	GridView gv;
	UiClientDetailslistAdapter cldetad;
	FinalBitmap finbm;
	InputMethodManager imm;
	LinearLayout clientrecordlayout, clientSignlayout, client_details_more_layout;
	List<StringModel> ztlist;
	List<ClientRecord> recordlist = new ArrayList<ClientRecord>();
	List<Crm_address_model> addresslist = new ArrayList<Crm_address_model>();
	/**
	 * Id of the shown rival, used as the key into the CrmModel map and sent as relid or cid to the
	 * server and to the screens opened from here.
	 */
	String relid = "";
	private String _id;
	String rezhuangtai = "", username = "", rezhuangtaiid = "", kw = "";
	/**
	 * Read only when initdata builds the record and first contacts URLs; nothing in this class
	 * changes it, so both requests ask for page 0.
	 */
	int page = 0;
	/**
	 * Id of the record tag picked from taglistview; empty until a tag is picked, then sent as Tags
	 * by every later sendContent.
	 */
	String tagid = "";
	/**
	 * Query values for the opportunity list URL; the URLs built in this class insert chancekind
	 * and hard-code sort=1 and an empty kw.
	 */
	String chancekind="3", chancekw="", chancetagids="", chancesort="0";
	/**
	 * Opportunity page: pull-down sets it to 0, pull-up adds one before the request, and any
	 * failed load subtracts one so the next pull-up asks for the same page again; from 0, a
	 * pull-up asks for 1 and a Flag false reply puts it back to 0.
	 */
	int chancepage = 0;
	String chancesize="100000";
	String kind="1", addresskw="", addresstagids="", addresssort="";
	int addresspage = 0;
	/**
	 * Options for the state selector, rebuilt from the Items of element 1 of the gettag reply;
	 * showPop hands this same list object to SelectPopWin when it first builds the popup.
	 */
	List<Object> zt=new ArrayList<Object>();
	ImageView getimg, getfile, takephoto;
	TextView crm_plus_file;
	/**
	 * Page size for the record and contacts requests, kept as a string because it is only
	 * concatenated into query strings.
	 */
	String size = "1000000";
	/**
	 * Record tags from the Recordtag reply; the tag list adapter wraps this same list object,
	 * which initdata clears and refills.
	 */
	List<StringModel> taglist=new ArrayList<StringModel>();
	/**
	 * Scales the photo viewer from nothing to full size; Animation.RESTART has the value 1, the
	 * same as RELATIVE_TO_SELF, so the 0.5f pivots are the centre of the view. init sets the
	 * duration.
	 */
	Animation in=new ScaleAnimation(0, 1, 0, 1,
			Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
	/**
	 * Reverse of the in animation; init attaches a listener that hides mParent when it ends, which
	 * is how onBackPressed and a tap in the pager close the viewer.
	 */
	Animation out=new ScaleAnimation(1.0f, 0, 1.0f, 0,
			Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
	/**
	 * Built on the first showPop call and reused afterwards, so its options are the zt contents at
	 * that time.
	 */
	private SelectPopWin pop;
	/**
	 * Touch handler on soundtext that records voice and reports the finished file through
	 * doneRecord, registered in initview.
	 */
	PressToSpeakListen pressToSpeakListen;

	/**
	 * Without "_id" the caller must already have stored the ContractModel for the "id" extra in
	 * CrmModel, because init reads it straight away; with "_id" the record is fetched first and
	 * init runs only after it is stored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_clientdetails);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent in=getIntent();
		_id=in.getStringExtra("_id");
		if(_id==null){
			relid=in.getStringExtra("id");
			init();
		}else{
			relid=_id;
			getDataById(_id);
		}
		
	}
	/**
	 * Runs on a worker thread: refreshes the state tags, then fetches the rival by id and stores a
	 * ContractModel for it. A null reply posts -1, Flag false posts -3 with the server text in
	 * "data", and any exception posts -2; -3 reaches the handler's default branch, which only
	 * hides the load bar.
	 */
	void getDataById(final String id){
		new Thread(new Runnable() {
			public void run() {
				try {
					// Same state tag request as in initdata; it refills zt so the state selector
					// has options even when init has not run yet.
					conn=new HttpClientUtil(C.api.gettag+"type=6&kw=");
					String contenttag = conn.get();
					if(contenttag!=null){
						JSONObject tagjson=new JSONObject(contenttag);
						if(tagjson.getBoolean("Flag")){
							Tag.list.clear();
							JSONArray jsonarray=tagjson.getJSONArray("Content");
							TagModel tag=null;
								// The loop runs once, with i equal to 1, so only Content element 1
								// is read and the i==1 check below always holds.
								for (int i = 1; i < 2; i++) {
								JSONObject tagj=jsonarray.getJSONObject(i);
								tag=new TagModel();
								tag.setId(tagj.getString("Id"));
								tag.setName(tagj.getString("Name"));
								List<StringModel> templist=new ArrayList<StringModel>();
								JSONArray ja=tagj.getJSONArray("Items");
								// Cleared before refilling so repeated loads do not duplicate the
								// selector options.
								zt.clear();
								for(int k=0;k<ja.length();k++){
									if(i==1){
										zt.add(new StringModel(ja.getJSONObject(k).getString("Id"),
										ja.getJSONObject(k).getString("Name")));
									}
								}
								// templist is never filled, so this call adds nothing and Tag.list
								// stays empty after the clear above. The state lookup below then
								// finds no match and stateName keeps the record's power name.
								if(Tag.list.size()==0)
								Tag.list.addAll(templist);
							}
						}
					}
					
					conn = new HttpClientUtil(C.api.newrival + id);
					String userjson = conn.get();
					if (userjson == null) {
						handler.sendEmptyMessage(-1);
					} else {
						JSONObject json = new JSONObject(userjson);
						// The record's power name is the default state text; the existing note
						// above explains why the tag lookup below leaves it unchanged.
						if (json.getBoolean("Flag")) {
							JSONObject jsonContent = json
									.getJSONObject("Content");
							String stateName=jsonContent.getJSONObject("Power").getString("Name");
							for(StringModel m:Tag.list){
								if(jsonContent.getJSONArray("Tags").getJSONObject(0).getString("ItemId").equals(m.getId())){
									m.getId();
									stateName=m.getName();
									break;
								}
							}
							// Built from Id, Name and the Power name and id; init later reads the
							// state set here through getState and the old power id through
							// getPrice.
							ContractModel cModel=new ContractModel(jsonContent.getString("Id"), jsonContent.getString("Name"),
									jsonContent.getJSONObject("Power").getString("Name"),jsonContent.getJSONObject("Power").getString("Id"));
							cModel.setState(stateName);
							// Stored in the shared model so init, onResume and showPop can read it
							// under relid, which onCreate set to this same id.
							CrmModel.getmodel().addRavils(cModel);
							// init binds and writes views, so it has to run on the UI thread
							// rather than on this worker.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									init();
								}
							});
						} else {
							Message m = new Message();
							Bundle b = new Bundle();
							b.putString("data", json.getString("Content"));
							m.setData(b);
							m.what = -3;
							handler.sendMessage(m);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-2);
				}
			}
		}).start();
	}
	
	/**
	 * While the photo viewer is visible, back plays the out animation, whose end listener hides
	 * the viewer, instead of leaving the screen; before init has set mParent the normal back
	 * behaviour runs.
	 */
	public void onBackPressed() {
		if(mParent==null){
			super.onBackPressed();
			return;
		}
		if(mParent.getVisibility()==View.VISIBLE){
			mParent.startAnimation(out);
		}else{
			super.onBackPressed();
		}
	}
	/**
	 * Requires a ContractModel under relid in CrmModel, since the three lookups below dereference
	 * it. Can run more than once, so the lists it fills are cleared in initdata before refilling.
	 */
	void init(){
		in.setDuration(300);
		out.setDuration(300);
			// The listener is attached here instead of in the field initializer because mParent is
			// only found by the next line.
			out.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					mParent.setVisibility(View.GONE);
				}
			});
		mParent=findViewById(R.id.parent);
		mPhotoViewVP=(ViewPager)findViewById(R.id.photoView_pager);
		// pid holds the power id the server currently has; showPop sends it as the old value when
		// the state changes.
		state = ((ContractModel) CrmModel.getmodel().getmap().get(relid)).getState();
		pid = ((ContractModel) CrmModel.getmodel().getmap().get(relid)).getPrice();
		username = ((ContractModel) CrmModel.getmodel().getmap().get(relid)).getName();
		initview();
		// These labels are set after initview because initview is where the views are looked up.
		Signtext2.setText("回款计划");
		// Replaces the whole text, including the string initview appended to this view.
		clientdetails_trace.setText(state);
		taglistview.setDividerHeight(0);
		// The adapter keeps the taglist object itself, so initdata refills it in place instead of
		// assigning a new list.
		taglistview.setAdapter(new StringAdapter(taglist, this));
		taglistview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The chosen tag id is sent with the next posted record; the tag panel closes once
				// a tag is picked.
				tagid=taglist.get(arg2).getId();
				tagview.setVisibility(View.GONE);	
			}
			
		});
		// Opens the record detail screen with the record serialized and its position as "n";
		// onActivityResult uses that "n" to write the returned comment and praise counts back into
		// recordlist.
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pos, View v, int index,
					long id) {
				Intent in = new Intent();
				Bundle b = new Bundle();
				b.putSerializable("s", recordlist.get(index));
				in.putExtra("n", index);
				in.putExtra("b", b);
				in.setClass(UiMarketDetails.this, RecordDetailes.class);
				startActivityForResult(in, 0);
			}
		});
		// The tapped position is used directly as the index into chancelist, the list the
		// opportunity adapter was given.
		chancelistview.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent in = new Intent();
				in.putExtra("id", chancelist.get(arg2).getId());
				in.putExtra("username", chancelist.get(arg2).getCustname());
				in.putExtra("name", chancelist.get(arg2).getName());
				in.putExtra("Estdate", chancelist.get(arg2).getEstdate());
				in.putExtra("Price", chancelist.get(arg2).getPrice());
				in.setClass(UiMarketDetails.this, UiChanceDetails.class);
				startActivity(in);
			}
		});
		editmessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		// Started last because its handler messages write into the views bound by initview.
		initdata();
	}
	/**
	 * Looks up and wires every view used elsewhere; until it runs these fields are null, which is
	 * why handler and onResume check for null first.
	 */
	void initview() {
		crm_file_layout = (LinearLayout) findViewById(R.id.crm_files_layout);
		crm_plus_file = (TextView) findViewById(R.id.crm_plus_file);
		crm_plus_file.setTypeface(gettypeface());
		crm_plus_file.setOnClickListener(this);
		// These hides apply to this screen's use of the shared layout.
		findViewById(R.id.crm_attention_layout).setVisibility(View.GONE);
		getimg = (ImageView) findViewById(R.id.getimg);
		getfile = (ImageView) findViewById(R.id.getfile);
		takephoto = (ImageView) findViewById(R.id.takephone);
		getfile.setOnClickListener(this);
		getimg.setOnClickListener(this);
		takephoto.setOnClickListener(this);
		findViewById(R.id.clientdetails_trace_icon).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.clientdetails_trace_icon)).setTypeface(gettypeface());
		findViewById(R.id.clientdetails_tracelayout).setOnClickListener(this);
		clientrecordbutton_layout = (LinearLayout) findViewById(R.id.clientrecordbutton_layout);
		clientrecordbutton_layout.setVisibility(View.GONE);
		tagview=(LinearLayout)findViewById(R.id.tagview);
		taglistview=(ListView)findViewById(R.id.taglist);
		back = (TextView) findViewById(R.id.UiClientDetailslist_back);
		listview = (ListView) findViewById(R.id.uiclientdetailslist);
		clientrecordlayout = (LinearLayout) findViewById(R.id.clientrecordlayout);
		clientSignlayout = (LinearLayout) findViewById(R.id.clientSignlayout);
		Signtext1 = (TextView) findViewById(R.id.Signtext1);
		Signtext2 = (TextView) findViewById(R.id.Signtext2);
		right = (TextView) findViewById(R.id.clientdetails_right);
		usernametext = (TextView) findViewById(R.id.thisusername);
		// username was read from the shared model in init before this method ran.
		usernametext.setText(username);
		addresslistview = (PullToRefreshListView) findViewById(R.id.uiclientdetaiconaddressslist);
		// Both lists load further pages by scrolling, not by pulling up.
		addresslistview.setPullLoadEnabled(false);
		addresslistview.setScrollLoadEnabled(true);
		clientdetails_trace = (TextView) findViewById(R.id.clientdetails_trace);
		// init later replaces this text with the stored state.
		clientdetails_trace.append(getResources().getString(R.string.crm_down));
		recordtext1 = (TextView) findViewById(R.id.recordtext1);
		recordtext2 = (TextView) findViewById(R.id.recordtext2);
		addresstext1 = (TextView) findViewById(R.id.clientdetails_address_text1);
		addresstext2 = (TextView) findViewById(R.id.clientdetails_address_text2);
		addresstext2.setText("汇款记录");
		icon = (ExpandImageView) findViewById(R.id.detailicon);
		// The avatar view is not shown on this screen.
		icon.setVisibility(View.GONE);
		crm_icon_Record = (TextView) findViewById(R.id.clientdetails_Record);
		client_details_address_layout = (LinearLayout) findViewById(R.id.clientaddresslayout);
		crm_icon_Opportunity = (TextView) findViewById(R.id.clientdetails_Opportunity);
		crm_icon_address = (TextView) findViewById(R.id.clientdetails_address);
		crm_icon_more = (TextView) findViewById(R.id.clientdetails_ff);
		clientlayout = (RelativeLayout) findViewById(R.id.clientlayout);
		more = (TextView) findViewById(R.id.UiClientDetailslist_more);
		chancelistview = (PullToRefreshListView) findViewById(R.id.uiclientdetaiconchancelist);
		chancelistview.setPullLoadEnabled(false);
		chancelistview.setScrollLoadEnabled(true);
		more.setOnClickListener(this);
		more.setText(R.string.crm_mune);
		clientlayout.setOnClickListener(this);
		editmessage = (EditText) findViewById(R.id.editmessage);
		label = (TextView) findViewById(R.id.crm_label);
		plus = (TextView) findViewById(R.id.crm_plus);
		label.setText(R.string.crm_Label);
		label.setTypeface(AppUtil.gettypeface(this));
		label.setOnClickListener(this);
		plus.setOnClickListener(this);
		plus.setText(R.string.keyborad);
		plus.setTypeface(AppUtil.gettypeface(this));
		soundtext=(TextView)findViewById(R.id.soundtext);
		// An empty message returns false, so the action is not consumed and nothing is sent;
		// otherwise the post goes through sendRecard, which gets a location before sendContent
		// posts.
		editmessage.setOnEditorActionListener(new OnEditorActionListener() {
			 @Override  
		     public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
		        if (editmessage.getText().toString().equals("")) {
						UiMarketDetails.this.toast("请填写内容");
						return false;
					}
		            showLoadBar();
					sendRecard();
					return true;
		     }  
		});
		recording_container = (RelativeLayout) findViewById(R.id.recording_container);
		// Giving the recording overlay a click listener makes it consume taps, so they do not
		// reach the views under it while recording.
		recording_container.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		pressToSpeakListen = new PressToSpeakListen(this, plus, (TextView)findViewById(R.id.recording_hint), 
				(ImageView)findViewById(R.id.mic_image), recording_container);
		soundtext.setOnTouchListener(pressToSpeakListen);
		pressToSpeakListen.setDoneRecordListener(this);
		// The contacts tab opens the payment records screen in onClick instead of switching lists.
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
		clientdetails_title = (TextView) findViewById(R.id.clientdetails_title);
		// The title text and tab labels are set in code because the layout is shared with the
		// client detail screen.
		clientdetails_title.setText("对手");
		client_details_more_layout = (LinearLayout) findViewById(R.id.client_details_more_layout);
		client_details_more_layout.setVisibility(View.GONE);
		moretext1 = (TextView) findViewById(R.id.client_details_more_text1);
		moretext2 = (TextView) findViewById(R.id.client_details_more_text2);
		client_details_more_layout.setOnClickListener(this);
		clientdetails_title.setOnClickListener(this);
		clientSignlayout.setOnClickListener(this);
		clientrecordlayout.setOnClickListener(this);
		back.setOnClickListener(this);
		// The menu button is hidden, so the popup menu built in onClick for it is not reachable
		// from this screen.
		more.setVisibility(View.GONE);
		settexttypeface(back, more, right, clientdetails_trace);
		addresslistview.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent in = new Intent();
				in.putExtra("id", addresslist.get(arg2).getId());
				in.setClass(UiMarketDetails.this, UiAddressDetails.class);
				startActivity(in);
			}
		});
		// Pull-down resets addresspage to 0 and replaces the list; pull-up advances the page first
		// and shows the footer, and the handler hides the footer again when the load reports back.
		addresslistview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				addresspage = 0;
				getaddresslistdata(false,
						C.api.crmaddreslist+"kind="+kind+"&sort=1&kw=&size="+size+"&page="+addresspage);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				addresspage++;
				addresslistview.getFooterLoadingLayout().setVisibility(View.VISIBLE);
				getaddresslistdata(true,
						C.api.crmaddreslist+"kind="+kind+"&sort=1&kw=&size="+size+"&page="+addresspage);
			}
		});
		// Same paging scheme as the contacts list, with chancepage and the opportunity URL.
		chancelistview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				chancepage = 0;
				getchancelistdata(false,
						C.api.crmchancelist+"kind="+chancekind+"&sort=1&kw=&size="+chancesize+"&page="+chancepage);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				chancepage++;
				chancelistview.getFooterLoadingLayout().setVisibility(View.VISIBLE);
				getchancelistdata(true,
						C.api.crmchancelist+"kind="+chancekind+"&sort=1&kw=&size="+chancesize+"&page="+chancepage);
			}
		});
	}
	/**
	 * One worker thread makes up to five requests in order: records, record tags, state tags,
	 * contacts, then opportunities. Records with Flag false still go on to the others; a null
	 * record reply posts -1, contacts with Flag false post -2, opportunities with Flag false post
	 * -2 and stop. JSON errors post -2, other exceptions -1, and a full run posts 0.
	 */
	void initdata() {
		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(C.api.getclientRecord
							+ "relid=" + relid+"&kw=&size=" + size+"&page="+page);
					String content = conn.get();
					if (content != null) {
						JSONObject json = new JSONObject(content);
						if (json.getBoolean("Flag")) {
							final JSONObject jsoncontent = json.getJSONObject("Content");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										// The count shown is the server's Count field, not the
										// number of items in this page.
										recordtext1.setText(""
												+ jsoncontent.getInt("Count"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							JSONArray jsonlist = jsoncontent.getJSONArray("List");
							// Cleared because init can run again, for example after edits on the
							// rival screen. taglist, addresslist and chancelist are cleared before
							// they are filled below for the same reason.
							recordlist.clear();
							for (int i = 0; i < jsonlist.length(); i++) {
								JSONObject temp = jsonlist.getJSONObject(i);
								// Only the first tag's Id is kept per record; a record with no
								// tags gets an empty tag id.
								JSONArray ids=temp.getJSONArray("Tags");
								String tagid;
								if(ids.length()>0){
									tagid=ids.getJSONObject(0).getString("Id");
								}else{
									tagid="";
								}
								ClientRecord cr = new ClientRecord(temp
										.getString("Id"), temp
										.getString("Date"), temp.getJSONObject(
										"Location").getString("Address"), temp
										.getJSONObject("Voice").getString(
												"Path"), temp.getJSONObject(
										"Voice").getString("Timer"), temp
										.getBoolean("IsTop"), temp
										.getString("Text"), temp.getJSONObject(
										"Count").getInt("Reply"), temp
										.getJSONObject("Count").getInt("Top"),
										User.username, tagid,temp.getString("CreatorId"));
								// Image and file arrays are kept as raw JSON text for the adapter
								// to parse when it draws the record.
								cr.setImgJson(temp.getString("Imgs"));
								cr.setFileJson(temp.getString("Files"));
								cr.setDevice(temp.getJSONObject("Device").getString("Mode"));
								log("手机标示：",cr.getDevice()+"***");
								temp.getJSONArray("Imgs");
								recordlist.add(cr);
							}
						}
						// Record tags also go into AppUtil's shared tag map, so code elsewhere can
						// turn a tag id into its name.
						conn=new HttpClientUtil(C.api.Recordtag);
						String contetn=conn.get();
						JSONObject j=new JSONObject(contetn);

						if(j.getBoolean("Flag")){
							JSONObject jj=j.getJSONObject("Content");
							JSONArray item=jj.getJSONArray("Items");
							taglist.clear();
							for (int i = 0; i < item.length(); i++) {
								taglist.add(new StringModel(item.getJSONObject(i).getString("Id"), item.getJSONObject(i).getString("Name")));
								AppUtil.settagmap(item.getJSONObject(i).getString("Id"), item.getJSONObject(i).getString("Name"));
							}

						}
						conn=new HttpClientUtil(C.api.gettag+"type=6&kw=");
						String contenttag = conn.get();
						if(contenttag!=null){
							JSONObject tagjson=new JSONObject(contenttag);
							if(tagjson.getBoolean("Flag")){
								Tag.list.clear();
								JSONArray jsonarray=tagjson.getJSONArray("Content");
								TagModel tag=null;

									// Runs once with i equal to 1, as in getDataById; zt ends up
									// with the Items of Content element 1.
									for (int i = 1; i < 2; i++) {
									JSONObject tagj=jsonarray.getJSONObject(i);
									tag=new TagModel();
									tag.setId(tagj.getString("Id"));
									tag.setName(tagj.getString("Name"));
									List<StringModel> templist=new ArrayList<StringModel>();
									JSONArray ja=tagj.getJSONArray("Items");
									zt.clear();
									for(int k=0;k<ja.length();k++){
										if(i==1){
											zt.add(new StringModel(ja.getJSONObject(k).getString("Id"),
											ja.getJSONObject(k).getString("Name")));
										}
									}
									if(Tag.list.size()==0)
									Tag.list.addAll(templist);
								}
							}
						}
						// Uses the page field, which stays 0, so the first contacts load always
						// asks for the first page.
						conn=new HttpClientUtil(C.api.crmaddreslist+"kind="+kind+"&sort=1&kw=&size="+size+"&page="+page);
						String addresscontent = conn.get();
						if (addresscontent != null) {
							JSONObject addressjson = new JSONObject(
									addresscontent);
							if (addressjson.getBoolean("Flag")) {
								final JSONObject jsoncontent = addressjson
										.getJSONObject("Content");
								JSONArray addressarray = jsoncontent
										.getJSONArray("List");
								addresslist.clear();
 
								for (int i = 0; i < addressarray.length(); i++) {
									JSONObject temp = addressarray
											.getJSONObject(i);
									addresslist.add(new Crm_address_model(temp
											.getString("Id"), temp
											.getString("Name"), temp
											.getString("EnName"), temp
											.getString("Job"), temp
											.getString("Com"), temp
											.getString("Avatar"), temp
											.getJSONObject("Link").getString(
													"Tel"), temp.getJSONObject(
											"Link").getString("Mobile"), temp
											.getJSONObject("Link").getString(
													"Email"), temp
											.getJSONObject("Link").getString(
													"Weixin"), temp
											.getJSONObject("Link").getString(
													"Weibo"), temp
											.getJSONObject("Link").getString(
													"Qq")));
								}
								// Opportunities are only requested after the contacts reply had
								// Flag true; otherwise the branch below posts -2 and this request
								// is skipped.
								conn=new HttpClientUtil(C.api.crmchancelist+"kind="+chancekind+"&sort=1&kw=&size="+chancesize+"&page="+chancepage);
								String chancecontent = conn.get();
								if (chancecontent != null) {
									JSONObject addressjson1 = new JSONObject(chancecontent);
									if (addressjson1.getBoolean("Flag")) {
										final JSONObject jsoncontent1 = addressjson1
												.getJSONObject("Content");
										JSONArray addressarray1 = jsoncontent1
												.getJSONArray("List");
										chancelist.clear();
		 
										for (int i = 0; i < addressarray1.length(); i++) {
											JSONObject temp = addressarray1
													.getJSONObject(i);
											chancelist.add(new Crm_Chance_Model(temp
													.getString("Id"), temp
													.getString("Name"), temp.getJSONObject("Cust")
													.getString("Id"), temp.getJSONObject("Cust").getString("Name"), temp
													.getString("Price"), temp
													.getString("EstDate"), temp
													.getString("CreateDate"), temp
													.getString("OwnerId"), temp
													.getJSONObject("Stage").getString(
															"Id"), temp.getJSONObject(
													"Stage").getString("Name"), temp
													.getJSONObject("Stage").getString(
															"Value")));
										}
									}else{
										// On the first load chancepage is 0, so this leaves it at
										// -1 and the next pull-up asks for page 0 again.
										chancepage--;
										handler.sendEmptyMessage(-2);
										return;
									}
								}
								// Also sent when the opportunity reply is null, in which case
								// chancelist keeps whatever it held before.
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(-2);
							}
						} else {
							handler.sendEmptyMessage(-1);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(-2);
					e.printStackTrace();
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
	/**
	 * Pull-to-refresh loader. With isup false it replaces the list and resets the page to 0; with
	 * isup true it appends the page already advanced by the caller. Message 2 pushes the list to
	 * the adapter, building it when message 0 has not.
	 */
	void getaddresslistdata(final boolean isup,final String url) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(url);
					String addresscontent = conn.get();
					if (addresscontent != null) {
						JSONObject addressjson = new JSONObject(addresscontent);
						if (addressjson.getBoolean("Flag")) {
							final JSONObject jsoncontent = addressjson.getJSONObject("Content");
							JSONArray addressarray = jsoncontent.getJSONArray("List");
							if(!isup){
								// A new list object replaces the field, so the adapter keeps
								// showing the old list until message 2 passes it the new one
								// through setlist.
								addresspage=0;
								addresslist = new ArrayList<Crm_address_model>();
								addresslist.clear();
							}
							for (int i = 0; i < addressarray.length(); i++) {
								JSONObject temp = addressarray.getJSONObject(i);
								addresslist.add(new Crm_address_model(temp
										.getString("Id"), temp.getString("Name"),
										temp.getString("EnName"), temp
												.getString("Job"), temp
												.getString("Com"), temp
												.getString("Avatar"), temp
												.getJSONObject("Link").getString(
														"Tel"), temp.getJSONObject(
												"Link").getString("Mobile"), temp
												.getJSONObject("Link").getString(
														"Email"), temp
												.getJSONObject("Link").getString(
														"Weixin"), temp
												.getJSONObject("Link").getString(
														"Weibo"), temp
												.getJSONObject("Link").getString(
														"Qq")));
							}
							handler.sendEmptyMessage(2);
						} else {
							// Undoes the pull-up increment so the same page is asked for on the
							// next pull-up.
							addresspage--;
							handler.sendEmptyMessage(-2);
						}
					} else {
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
	 * Opportunity counterpart of getaddresslistdata: isup false replaces chancelist and resets the
	 * page, isup true appends, and message 3 hands the list to the adapter, building it if message
	 * 0 has not.
	 */
	void getchancelistdata(final boolean isup,final String url) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(url);
					String addresscontent = conn.get();
					if (addresscontent != null) {
						JSONObject addressjson = new JSONObject(addresscontent);
						if (addressjson.getBoolean("Flag")) {
							final JSONObject jsoncontent = addressjson.getJSONObject("Content");
							JSONArray addressarray = jsoncontent.getJSONArray("List");
							if(!isup){
								chancepage=0;
								// As with contacts, the adapter sees this new list object only
								// after message 3 calls setlist.
								chancelist = new ArrayList<Crm_Chance_Model>();
								chancelist.clear();
							}
							for (int i = 0; i < addressarray.length(); i++) {
								JSONObject temp = addressarray.getJSONObject(i);
								chancelist.add(new Crm_Chance_Model(temp.getString("Id"), temp.getString("Name"), 
										temp.getJSONObject("Cust").getString("Id"), 
										temp.getJSONObject("Cust").getString("Name"), 
										temp.getString("Price"), temp.getString("EstDate"), 
										temp.getString("CreateDate"),temp.getString("OwnerId"), 
										temp.getJSONObject("Stage").getString("Id"), 
										temp.getJSONObject("Stage").getString("Name"),
										temp.getJSONObject("Stage").getString("Value")));
							}
							handler.sendEmptyMessage(3);
						} else {
							chancepage--;
							handler.sendEmptyMessage(-2);
						}
					} else {
						chancepage--;
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Loads records from a caller-built URL whose Content is a plain array, appends them to
	 * recordlist without clearing it, and posts 1 so the handler rebuilds only the record adapter.
	 */
	void getdata(final String url) {
		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(url);
					String content = conn.get();
					if (content != null) {
						JSONObject json = new JSONObject(content);
						if (json.getBoolean("Flag")) {
							final JSONArray jsoncontent = json
									.getJSONArray("Content");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The count shown is the array length, as this reply has no
									// Count field.
									recordtext1.setText("" + jsoncontent.length());
								}
							});
							for (int i = 0; i < jsoncontent.length(); i++) {
								JSONObject temp = jsoncontent.getJSONObject(i);
								JSONArray ids=temp.getJSONArray("Tags");
								String tagid;
								if(ids.length()>0){
									tagid=ids.getJSONObject(0).getString("Id");
								}else{
									tagid="";
								}
								ClientRecord cr = new ClientRecord(temp
										.getString("Id"), temp
										.getString("Date"), temp.getJSONObject(
										"Location").getString("Address"), temp
										.getJSONObject("Voice").getString(
												"Path"), temp.getJSONObject(
										"Voice").getString("Timer"), temp
										.getBoolean("IsTop"), temp
										.getString("Text"), temp.getJSONObject(
										"Count").getInt("Reply"), temp
										.getJSONObject("Count").getInt("Top"),
										"张三",tagid,temp
										.getString("CreatorId"));
								temp.getJSONArray("Imgs");
								recordlist.add(cr);
							}
						}
						// Posted whenever the reply was not null, also when Flag was false.
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(-2);
					e.printStackTrace();
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
	/**
	 * Created during construction on the main thread, so messages posted from worker threads are
	 * handled on the UI thread. Every message hides the load bar and ends both lists' refresh
	 * states before the switch.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadBar();
			// Messages from getDataById can arrive before initview has bound these lists.
			if(addresslistview!=null&&chancelistview!=null){
				addresslistview.onPullDownRefreshComplete();
				addresslistview.onPullUpRefreshComplete();
				addresslistview.getFooterLoadingLayout().setVisibility(View.GONE);
				
				chancelistview.onPullDownRefreshComplete();
				chancelistview.onPullUpRefreshComplete();
				chancelistview.getFooterLoadingLayout().setVisibility(View.GONE);
			}
			switch (msg.what) {
			// Both failure codes toast and call error, which shows the empty view over the record
			// list.
			case -1:
				toast("网络连接失败");
				error();
				break;
			case -2:
				toast("数据解析错误");
				error();
				break;
			case 0:
				// First full load: builds the record, contacts and opportunity adapters over the
				// lists initdata filled and shows the opportunity count. The grid callback's type
				// 0 opens the photo pager at the tapped index; type 1 downloads the file and opens
				// it.
				cldetad = new UiClientDetailslistAdapter(UiMarketDetails.this,
						recordlist,UiMarketDetails.this,new CrmFileGridInterface() {
							public void clickGridItem(final String path,String thum,Info info,List<StringModel> list,int index,int type) {
								switch (type) {
								case 0:
									mInfo=info;
									mParent.setVisibility(View.VISIBLE);
									// Sets the viewer visible before starting the animation, since
									// an animation on a hidden view is not shown.
									mParent.startAnimation(in);
									PhotoView_Adapter pageAd=new PhotoView_Adapter(UiMarketDetails.this,list,new Click() {
										@Override
										public void click() {
											onBackPressed();
										}
									});
									mPhotoViewVP.setAdapter(pageAd);
									mPhotoViewVP.setCurrentItem(index);
									mPhotoViewVP.setVisibility(View.VISIBLE);
									break;
								case 1:
									try {
										showLoadBar();
										FinalHttp fh = new FinalHttp();
										fh.download(path,
												C.dircache+path.replace("/", "-"), new AjaxCallBack() {
													public void onLoading(long count, long current) {}
													public void onSuccess(Object f) {
														hideLoadBar();
														File file = new File(C.dircache+path.replace("/", "-"));
														Intent intent = new Intent();
														intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.setAction(Intent.ACTION_VIEW);
														// The MIME type comes from the downloaded file so
														// the system can choose a viewer for ACTION_VIEW.
														String type = GetFileType.getMIMEType(file);
														intent.setDataAndType(
																Uri.fromFile(file), type);
														System.out.println(file
																.getPath()
																+ "**" + type);
														startActivity(intent);
														
													}
													public void onFailure(Throwable t,int errorNo, String strMsg) {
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
				addressAd = new Crm_addresslist_Adapter(UiMarketDetails.this,
						addresslist,UiMarketDetails.this);
				addresslistview.getRefreshableView().setAdapter(addressAd);
				
				chanceAd = new Crm_chance_Adapter(UiMarketDetails.this,chancelist);
				chancelistview.getRefreshableView().setAdapter(chanceAd);
				
				Signtext1.setText(""+chancelist.size());
				break;
			// Sent by getdata; rebuilds only the record adapter with the same grid callbacks as
			// code 0.
			case 1:
				cldetad = new UiClientDetailslistAdapter(UiMarketDetails.this,
						recordlist,UiMarketDetails.this,new CrmFileGridInterface() {
							public void clickGridItem(final String path,String thum,Info info,List<StringModel> list,int index,int type) {
								switch (type) {
								case 0:
									mInfo=info;
									mParent.setVisibility(View.VISIBLE);
									mParent.startAnimation(in);
									PhotoView_Adapter pageAd=new PhotoView_Adapter(UiMarketDetails.this,list,new Click() {
										@Override
										public void click() {
											onBackPressed();
										}
									});
									mPhotoViewVP.setAdapter(pageAd);
									mPhotoViewVP.setCurrentItem(index);
									mPhotoViewVP.setVisibility(View.VISIBLE);
									break;
								case 1:
									try {
										showLoadBar();
										FinalHttp fh = new FinalHttp();
										fh.download(path,
												C.dircache+path.replace("/", "-"), new AjaxCallBack() {
													public void onLoading(long count, long current) {}
													public void onSuccess(Object f) {
														hideLoadBar();
														File file = new File(C.dircache+path.replace("/", "-"));
														Intent intent = new Intent();
														intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.setAction(Intent.ACTION_VIEW);
														String type = GetFileType.getMIMEType(file);
														intent.setDataAndType(
																Uri.fromFile(file), type);
														System.out.println(file
																.getPath()
																+ "**" + type);
														startActivity(intent);
													}
													public void onFailure(Throwable t,int errorNo, String strMsg) {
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
				break;
			// A pull can come before message 0 built the adapters, when the first load failed.
			case 2:
				// A pull can come before message 0 built the adapters, when the first load failed.
				if (addressAd == null) {
					addressAd = new Crm_addresslist_Adapter(UiMarketDetails.this,
							addresslist,UiMarketDetails.this);
					addresslistview.getRefreshableView().setAdapter(addressAd);
				}
				addressAd.setlist(addresslist);
				break;
			case 3:
				if (chanceAd == null) {
					chanceAd = new Crm_chance_Adapter(UiMarketDetails.this,chancelist);
					chancelistview.getRefreshableView().setAdapter(chanceAd);
				}
				chanceAd.setlist(chancelist);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * State name of the rival shown in the header, read from the shared model in init.
	 */
	String state;
	/**
	 * Power id last accepted by the server; showPop sends it as the old value and replaces it
	 * after a successful change.
	 */
	private String pid;

	/**
	 * Replaced by a new list on each pull-down refresh, so code holding the old object only sees
	 * new rows after setlist.
	 */
	protected ArrayList<Crm_Chance_Model> chancelist = new ArrayList<Crm_Chance_Model>();//机会列表数据源
	TextView usernametext;
	ViewPager mPhotoViewVP;
	/**
	 * One dispatcher for all views wired in initview, switching on the view id.
	 */
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.client_details_more_layout:
			// Highlights the first group of four views and resets the three groups after it; see
			// initclicklayout for the grouping.
			initclicklayout(moretext1, moretext2, crm_icon_more,
					client_details_more_layout, recordtext1, recordtext2,
					crm_icon_Record, clientrecordlayout, Signtext1, Signtext2,
					crm_icon_Opportunity, clientSignlayout, addresstext1,
					addresstext2, crm_icon_address, client_details_address_layout);
			break;
		case R.id.takephone:
			// The camera writes to a fixed file on external storage; deleting the old file first
			// means the exists check for request 8 only passes when the camera wrote a new photo.
			Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/superspace.jpg");
			if (f.exists()) {
				f.delete();
			}
			/*
			 * make sure the sd card is mounted
			 */
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				intent_photo
						.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										"superspace.jpg")));
				startActivityForResult(intent_photo, 8);
			} else {
				Toast.makeText(this, "sd不存在", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.getimg:
			// Request 7 uploads whatever paths C.selectList holds when the album returns.
			Intent intent = new Intent(this,LocalAlbum.class);
			startActivityForResult(intent, 7);
			break;
		case R.id.editmessage:
			crm_file_layout.setVisibility(View.GONE);
			break;
		case R.id.UiClientDetailslist_back:
			finish();
			break;
		case R.id.UiClientDetailslist_more:
			// Passing true makes getpopwindows create a new PopupWindow in p, so the check below
			// reads the new window.
			getpopwindows(gettitlepopview(),true);
			if (p.isShowing()) {
				p.dismiss();
			} else {
				p.showAsDropDown((View)clientdetails_title.getParent());
			}
			break;
		case R.id.clientlayout:
			// The rival edit screen returns result code 5 when it saved, and onActivityResult then
			// reloads everything with initdata.
			Intent in = new Intent();
			in.putExtra("id", relid);
			in.setClass(UiMarketDetails.this, UiNewRivals.class);
			UiMarketDetails.this.startActivityForResult(in,
					5);
			break;
		case R.id.clientdetails_tracelayout:
			// Opens the power selector; a choice is sent to the server in showPop.
			showPop();
			break;
		case R.id.clientrecordlayout:
			initclicklayout(recordtext1, recordtext2, crm_icon_Record,
					clientrecordlayout, Signtext1, Signtext2,
					crm_icon_Opportunity, clientSignlayout, moretext1,
					moretext2, crm_icon_more, client_details_more_layout,
					addresstext1, addresstext2, crm_icon_address,
					client_details_address_layout);
			// Only the record tab shows the message editor, as decided in myonclick from the
			// record list's visibility.
			listview.setVisibility(View.VISIBLE);
			addresslistview.setVisibility(View.GONE);
			chancelistview.setVisibility(View.GONE);
			break;
		// Payment plan and payment record screens both take the rival id as "cid".
		case R.id.clientSignlayout:
			Intent UiPaymentPlanin = new Intent();
			UiPaymentPlanin.setClass(UiMarketDetails.this,
					UiPaymentPlan.class);
			UiPaymentPlanin.putExtra("cid", relid);
			startActivity(UiPaymentPlanin);
			break;
		case R.id.clientaddresslayout:
			Intent uiPaymentrIntentin = new Intent();
			uiPaymentrIntentin.setClass(UiMarketDetails.this,
					UiPaymentRecords.class);
			uiPaymentrIntentin.putExtra("cid", relid);
			startActivity(uiPaymentrIntentin);
			break;
		case R.id.crm_label:
			if(tagview.getVisibility()==View.VISIBLE){
				tagview.setVisibility(View.GONE);
			}else{
				tagview.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.crm_plus_file:
			// Hides the keyboard first so the attachment panel opens in its place.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			if (crm_file_layout.getVisibility() == View.VISIBLE) {
				crm_file_layout.setVisibility(View.GONE);
			} else {
				crm_file_layout.setVisibility(View.VISIBLE);
			}
			break;
		// Switches between voice input and text input. The inner checks read the visibility set
		// just above, so the first branch always toggles the keyboard open and the second always
		// hides it.
		case R.id.crm_plus:
			crm_file_layout.setVisibility(View.GONE);
			if (soundtext.getVisibility() == View.VISIBLE) {
				soundtext.setVisibility(View.GONE);
				editmessage.setVisibility(View.VISIBLE);
				editmessage.setFocusable(true);
				editmessage.requestFocus();
				plus.setText(R.string.recorddown);
				if (editmessage.getVisibility() == View.VISIBLE) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			} else {
				soundtext.setVisibility(View.VISIBLE);
				editmessage.setVisibility(View.GONE);
				plus.setText(R.string.keyborad);
				if (editmessage.getVisibility() == View.VISIBLE) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			break;// 录音
		case R.id.getfile:
			Intent fileIntent = new Intent(this, UiExplorerFile.class);
			// Request 6 takes the chosen file's path from the returned Uri and uploads it as a
			// file attachment.
			fileIntent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
			startActivityForResult(fileIntent, 6);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the state selector once, over zt, and shows it at the bottom of the root layout on
	 * every call. A choice posts the new power id with the old one, and on Flag true updates the
	 * header and the shared model.
	 */
	void showPop(){
		if(pop==null){
			List<Object> ztlist=new ArrayList<Object>();
			ztlist.addAll(Tag.list);
			pop=new SelectPopWin(this, zt, findViewById(R.id.detailrootlayout), false, "对手竞争力", 0,new onSelectInterface() {
				public void select(Map<String, Object> select) {
					// An empty selection closes without a request.
					if(select.size()==0){
						return;
					}
					String index = null,value = null;
					// Takes the key as the power id and the value as its name; with several
					// entries the last one iterated is used.
					for(String i:select.keySet()){
						index=i;
						value=(String) select.get(i);
					}
					final String id=index,name=value;
					// The body stays empty because the rival id, new id and old id all travel in
					// the URL.
					final Map<String, Object> usermap = new HashMap<String, Object>();
					showLoadBar();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Sends the new power id along with the old one (pid, read from
								// the model's price). On success, the shared model state and
								// price are updated too, so onResume shows the new name.
								conn = new HttpClientUtil(C.api.rejingzhengli+relid+"?powerid="+id+"&old="+pid);
								String re = conn.post(usermap);
								if (re != null) {
									try {
										final JSONObject json = new JSONObject(re);
										if (json.getBoolean("Flag")) {
											runOnUiThread(new Runnable() {
												public void run() {
													toast("修改成功");
													clientdetails_trace.setText(name+"  ");
													((ContractModel) CrmModel.getmodel().getmap().get(relid)).setState(name);
													// the next change sends this power as the old one
													pid = id;
													((ContractModel) CrmModel.getmodel().getmap().get(relid)).setPrice(id);
													hideLoadBar();
												}
											});
										} else {
											runOnUiThread(new Runnable() {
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
										// A reply that does not parse goes to the handler, which
										// also shows the error view over the record list.
										handler.sendEmptyMessage(-2);
										e.printStackTrace();
									}
								} else {
									handler.sendEmptyMessage(-1);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			});
		}
		pop.showAtLocation((View) findViewById(R.id.detailrootlayout), Gravity.BOTTOM, 0, 0);
	}
	/**
	 * recordPath is the server path of the uploaded voice, recordTime its length in milliseconds
	 * as text, and adcardRecordPath the local recording shown in the new record until the next
	 * post.
	 */
	String recordPath,recordTime,adcardRecordPath;
	/**
	 * Image descriptors from uploads, each appended as Name|Path|Thumb|^; two images give
	 * n1|p1|t1|^n2|p2|t2|^. Posted as Images and replaced with a new buffer after each post.
	 */
	private StringBuffer buffer=new StringBuffer();
	/**
	 * File descriptors from uploads as Name|Path|Size, posted as Files and replaced after each
	 * post.
	 */
	StringBuffer httpFilePath=new StringBuffer();
	/**
	 * JSON array text of the last batch's upload results, attached to the locally added record so
	 * it can show its images or files without a reload.
	 */
	String tempImgjdon="";
	String tempFilejdon="";
	/**
	 * Builds the record body from the editor text, tag, location, device, uploads and voice, then
	 * posts it on a worker thread. Device, DeviceType, coords, Address and IP are not declared in
	 * this class, so they come from BaseUi.
	 */
	private void sendContent() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Type", "1");
			map.put("RelId", relid);
			map.put("Text",editmessage.getText().toString());
			map.put("Tags","");
			map.put("Location","");
			map.put("Device", Device);
			map.put("Files", httpFilePath.toString());
			map.put("Images", buffer.toString());
			if (recordPath != null) {
				// A voice clip under one second stops the post, for example a recordTime of 850.
				if (Integer.parseInt(recordTime) < 1000) {
					toast("录音时间太短");
					return;
				}
				map.put("Voice", recordPath + "|" + recordTime);
			} else {
				map.put("Voice", "");
			}
			// These replace the empty Tags and Location put above, so the empty values are never
			// sent.
			map.put("Tags", tagid);
			// Location is sent as coordinates, address and IP joined with bars.
			map.put("Location", coords+"|"+Address+"|"+IP);
			final Map<String, Object> usermap = map;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						conn = new HttpClientUtil(C.api.Record);
						String content = conn.post(usermap);
						// The upload buffers and the selection are reset right after the post
						// returns, whether it succeeded or not, so they are not sent again with
						// the next record.
						buffer=new StringBuffer();
						httpFilePath=new StringBuffer();
						C.selectList.clear();
						if (content != null) {
							final JSONObject json = new JSONObject(content);
							if (json.getBoolean("Flag")) {
								runOnUiThread(new Runnable() {
									public void run() {
										toast("成功");
										hideLoadBar();
										try {
											// The new record is built locally from the returned Id
											// and the editor text, which is still there because
											// the editor is cleared only after this, and is
											// inserted at index 0 so it shows first.
											ClientRecord cr = new ClientRecord(
													json.getString("Id"), "",
													DeviceType, "",
													"", false,
													editmessage.getText()
															.toString(), 0, 0,
													User.username, tagid, User.userid);
											cr.setFileJson(tempFilejdon);
											tempFilejdon="";
											filePath="";
											cr.setImgJson(tempImgjdon);
											tempImgjdon="";
											cr.setAddress(Address);
											cr.setVoicetime(recordTime);
											cr.setVoive(adcardRecordPath);
											adcardRecordPath=null;
											recordPath=null;
											cr.setDevice(DeviceType);
											recordlist.add(0, cr);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										recordPath=null;
										adcardRecordPath=null;
										cldetad.setlist(recordlist);
										editmessage.setText("");
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										toast("失败");
										hideLoadBar();
									}
								});
							}
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									toast("失败");
									hideLoadBar();
								}
							});
						}
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								toast("失败");
								hideLoadBar();
							}
						});
					}
				}
			}).start();
	}
	/**
	 * Builds the menu popup: new opportunity, new contact and cancel items dismiss p after acting,
	 * while the two middle items get no listener.
	 */
	View gettitlepopview() {
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		l.addView(getpopitem(R.string.crm_newOpportunity,"新建签约机会",new OnClickListener() {
					public void onClick(View v) {
						UiMarketDetails.this.forward(UiNewChance.class);
						p.dismiss();
					}
				}));
		l.addView(getpopitem(R.string.crm_newaddres,"新建联系人",new OnClickListener() {
					public void onClick(View v) {
						UiMarketDetails.this.forward(UiNewAddress.class);
						p.dismiss();
					}
				}));
		l.addView(getpopitem(R.string.crm_updataclient,"更改客户状态", null));
		l.addView(getpopitem(R.string.crm_delclient , "删除用户", null));
		l.addView(getpopitem(R.string.crm_cancel, "取消",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						p.dismiss();
					}
				}));
		return l;
	}
	/**
	 * Fetches the client with this id into a local map and, when it has tags, writes the first tag
	 * id into the header.
	 */
	void getclientdata() {
		final Map<String, Object> usermap = new HashMap<String, Object>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(C.api.Client
							+ relid);
					String userjson = conn.get();
					if (userjson != null) {
						JSONObject j = new JSONObject(userjson);
						if (j.getBoolean("Flag")) {
							JSONObject jj = j.getJSONObject("Content");
							usermap.put("Id", jj.getString("Id"));
							usermap.put("ShortName",
									jj.getString("ShortName"));
							usermap.put("FullName", jj.getString("FullName"));
							usermap.put("OwnerId", jj.getString("OwnerId"));
							usermap.put("Address", jj.getString("Address"));
							usermap.put("Website", jj.getString("Website"));
							usermap.put("CustNo", jj.getString("CustNo"));
							usermap.put("Desc", jj.getString("Desc"));
							usermap.put("Create",
									jj.getJSONObject("Date").getString("Create"));
							usermap.put(
									"LastEdit",
									jj.getJSONObject("Date").getString(
											"LastEdit"));
							JSONArray tags = jj.getJSONArray("Tags");
							if (tags.length() > 0) {
								clientdetails_trace.setText(tags
										.getJSONObject(0).getString("TagId")
										+ "  "
										+ getResources().getString(
												R.string.crm_down));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * With isfull false the existing window in p is reused, so p has to exist already. The second
	 * background call replaces the first.
	 */
	void getpopwindows(View l, boolean isfull) {
		if (isfull) {
			p = new PopupWindow(l, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		p.setFocusable(true);
		p.setOutsideTouchable(true);
		PaintDrawable d = new PaintDrawable();
		d.setAlpha(5);
		p.setBackgroundDrawable(d);
		p.setBackgroundDrawable(getResources().getDrawable(R.drawable.wn));
	}
	/**
	 * Inflates one menu row; an icon id of 0 leaves the icon text as inflated.
	 */
	View getpopitem(int id, String s, OnClickListener li) {
		View v = getLayoutInflater().inflate(R.layout.item_popwindows, null);
		TextView t2 = (TextView) v.findViewById(R.id.pop_item_text);
		TextView img1 = (TextView) v.findViewById(R.id.pop_item_img);
		t2.setText(s);
		if (id != 0) {
			img1.setText(id);
			img1.setTypeface(AppUtil.gettypeface(this));
		}
		v.setOnClickListener(li);
		return v;
	}

	/**
	 * Expects views in groups of four: two texts, an icon text and the tab layout. The first group
	 * gets white text on a blue background; the loop then hits i of 3, 7 and 11 for sixteen views
	 * and resets groups 4 to 7, 8 to 11 and 12 to 15 to blue text on white.
	 */
	void initclicklayout(View... v) {
		((TextView) v[0]).setTextColor(getResources().getColor(R.color.white));
		((TextView) v[1]).setTextColor(getResources().getColor(R.color.white));
		((TextView) v[2]).setTextColor(getResources().getColor(R.color.white));
		v[3].setBackgroundColor(getResources().getColor(R.color.bule_title));
		for (int i = 0; i < v.length; i++) {
			if ((i + 1) % 4 == 0 && i < v.length - 1) {
				((TextView) v[i + 1]).setTextColor(getResources().getColor(
						R.color.bule_title));
				((TextView) v[i + 2]).setTextColor(getResources().getColor(
						R.color.bule_title));
				((TextView) v[i + 3]).setTextColor(getResources().getColor(
						R.color.bule_title));
				v[i + 4].setBackgroundColor(getResources().getColor(
						R.color.white));
			}
		}
	}

	/**
	 * Maps adapter position n to the visible row to reach its praise count view, then sets or
	 * clears the praise on the server and adjusts the count by one. Afterwards the editor shows
	 * only while the record list is visible.
	 */
	@Override
	public void myonclick(final View v, final int n, final List<ClientRecord> list) {
		View view = null;
		int firstVisiblePosition = listview.getFirstVisiblePosition();
		int lastVisiblePosition = listview.getLastVisiblePosition();
		if (n >= firstVisiblePosition && n <= lastVisiblePosition) {
			view = listview.getChildAt(n - firstVisiblePosition);
		}
		final TextView tt=(TextView) view.findViewById(R.id.ui_clientdetail_praisecum);
		switch (v.getId()) {
		case R.id.ui_clientdetail_praise:
			// Already praised means this tap removes the praise, sending istop 0 in both the query
			// and the body.
			if (list.get(n).isIspraise()) //已赞则为取消
				new Thread(new Runnable() {
					public void run() {
						try {
							conn = new HttpClientUtil(C.api.top+list.get(n).getId()+"?istop=0");
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("istop", 0);
							String content = conn.post(map);
							if (content != null) {
								if(new JSONObject(content).getBoolean("Flag")){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											((TextView)v).setText(R.string.crm_praise);
											toast("成功");
											// Adjusts the shown count by one instead of reloading,
											// so the text must hold a whole number.
											tt.setText(Integer.parseInt(tt.getText().toString())-1+"");
											list.get(n).setIspraise(false);
										}
									});
								}else{
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											toast("失败");
										}
									});
								}
								// Praise taps are enabled again once a response arrived; a null
								// response or a parse error enables them in praiseFailed().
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
			else{
				new Thread(new Runnable() {
					public void run() {
						try {
							// Not yet praised, so istop 1 is sent and the count goes up by one on
							// success.
							conn = new HttpClientUtil(C.api.top+list.get(n).getId()+"?istop=1");
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("istop", 1);
							String content = conn.post(map);
							if (content != null) {
								if(new JSONObject(content).getBoolean("Flag")){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											toast("成功");
											tt.setText(Integer.parseInt(tt.getText().toString())+1+"");
											((TextView)v).setText(R.string.crm_praise_click);
											list.get(n).setIspraise(true);
										}
									});
								}else{
									runOnUiThread(new Runnable() {
										@Override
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
		if (listview.getVisibility() == View.VISIBLE) {
			findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.edit_layout).setVisibility(View.GONE);
			findViewById(R.id.crm_files_layout).setVisibility(View.GONE);
		}
	}


	/**
	 * Reloads name and state from the shared model so edits made on the rival screen or through
	 * the state selector show on return; the null checks cover resumes before init has bound the
	 * views.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(cldetad!=null){
			cldetad.notifyDataSetChanged();
		}
		if(usernametext!=null&&clientdetails_trace!=null){
			usernametext.setText(((ContractModel) CrmModel.getmodel().getmap().get(relid)).getName());
			clientdetails_trace.setText(((ContractModel) CrmModel.getmodel().getmap().get(relid)).getState());
		}
	}

	/**
	 * Any result carrying ok equal to "ok" writes the returned counts into the record at position
	 * n; n 2, sum 4 and topsum 7 give record 2 four comments and seven praises. Missing extras or
	 * data throw and are only printed.
	 */
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		try{
			if(arg2.getStringExtra("ok").equals("ok")){
				recordlist.get(arg2.getIntExtra("n", 0)).setCommentsum(arg2.getIntExtra("sum", 0));
				recordlist.get(arg2.getIntExtra("n", 0)).setIspraise(arg2.getBooleanExtra("istop", false));
				recordlist.get(arg2.getIntExtra("n", 0)).setPraisesum(Integer.parseInt(arg2.getStringExtra("topsum")));
				cldetad.setlist(recordlist);
			}
		}catch(Exception e){e.printStackTrace();}
		System.out.println(arg0+"***"+arg1);
		switch (arg0) {
		case 5:
			// Result code 5 means the rival was saved on the edit screen, so every list is
			// reloaded.
			if(arg1==5){
				initdata();
			}
			try{
				if(arg2.getStringExtra("ok").equals("ok")){
					recordlist.get(arg2.getIntExtra("n", 0)).setCommentsum(arg2.getIntExtra("sum", 0));
					recordlist.get(arg2.getIntExtra("n", 0)).setIspraise(arg2.getBooleanExtra("istop", false));
					recordlist.get(arg2.getIntExtra("n", 0)).setPraisesum(Integer.parseInt(arg2.getStringExtra("topsum")));
					cldetad.setlist(recordlist);
				}
			}catch(Exception e){e.printStackTrace();}
			break;
		case 6:
			try{
				// The file path is both remembered in filePath and queued in C.selectList for
				// upload as type 1.
				Uri pathUri=arg2.getData();
				String path=pathUri.getPath();
				System.out.println(pathUri.toString());
				System.out.println(path);
				filePath=path;
				C.selectList.add(path);
				sendfile(1);
				
			}catch(Exception e){break;}
			break;
		case 7:
			sendfile(0);
			break;
		case 8:
			// The photo path is added only when the camera wrote the file.
			File f=new File(Environment.getExternalStorageDirectory()+"/superspace.jpg");
			if(f.exists()){
				C.selectList.add(Environment.getExternalStorageDirectory()+"/superspace.jpg");
				sendfile(0);
			}
			break;
		}
	}
	String filePath="";
	/**
	 * Uploads every path queued in C.selectList, clearing the queue first, with type 0 for images
	 * and 1 for files. Each non-"0" callback result is one file's JSON appended to the matching
	 * buffer and jsonarr; "0" is treated as the end of the batch, which hides the load bar, starts
	 * sendRecard and keeps the batch JSON for the new record.
	 */
	void sendfile(final int type) {
		tempImgjdon="";
		tempFilejdon="";
		jsonarr=new JSONArray();
		List<File> list = new ArrayList<File>();
			for(String s :C.selectList){
				list.add(new File(s));
			}
			C.selectList.clear();
		// With nothing queued no upload starts and no record is posted.
		if (list.size() != 0) {
			showLoadBar();
			AfinalUploadFile.startUploadFiles(
					C.api.crmUploadImg+C.userId
							+ "?isthumb=1&width=500&height=500", list,
					new UploadFileCallBack() {
						public void uploaded(String result) {
							if ("0".equals(result)) {
								hideLoadBar();
								sendRecard();
								if(type==0){
									tempImgjdon=jsonarr.toString();
								}
								if(type==1){
									tempFilejdon=jsonarr.toString();
								}
								jsonarr=null;
							} else {
								log("shangchuan ", result);
								try {
									JSONObject json = new JSONObject(result);
									switch(type){
									case 0:
										buffer.append(json.getString("Name")+"|");
										buffer.append(json.getString("Path")+"|");
										buffer.append(json.getString("Thumb")+"|");
										buffer.append("^");
										jsonarr.put(new JSONObject(result));
										break;
									case 1:
										httpFilePath.append(json.getString("Name")+"|");
										httpFilePath.append(json.getString("Path")+"|");
										httpFilePath.append(json.getString("Size"));
										jsonarr.put(new JSONObject(result));
										break;
									}
								} catch (JSONException e) {
									// A result that does not parse is skipped for this file while
									// the rest of the batch goes on.
									toast("提交失败");
									e.printStackTrace();
								}
							}
						}
						@Override
						public void uploadError(String result) {
							toast("提交失败");
							hideLoadBar();
						}
				});
		}
	}
	/**
	 * Shows the empty message view in place of the record list; its retry listener does nothing.
	 */
	void error(){
		shownomsgview(100, 0,R.id.uiclientdetailslist ,
				R.id.nomsglayout, R.string.msg,"木有加载粗来", true, new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
	}
	/**
	 * Gets the clip length in milliseconds; clips under 1000 are only reported. Longer clips are
	 * uploaded, and progress 100 reads Content.Path from the reply into recordPath and posts the
	 * record, while -100 reports the failure.
	 */
	@Override
	public void doneRecord(String path) {
		recordTime=AppUtil.getMediaTime(path,this)+"";
		if(Integer.parseInt(recordTime)<1000){
			toast("录音时间太短");
		}else{
			adcardRecordPath=path;
			showLoadBar();
			UploadFile up=new UploadFile(path, C.api.crmupload+C.userId+"?isthumb=1&width=0&height=0");
			up.setupProgreeslister(new updateprogress() {
				public void upProgress(Integer value,String re,TextView t) {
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
					}
				}
			});
		}
	}
	/**
	 * Posting always waits for a location lookup; on success sendContent runs and reads the
	 * location fields itself, and on error the load bar is hidden and nothing is posted.
	 */
	void sendRecard(){
		getLocation(new LocationInterface() {
			
			@Override
			public void location(Double Lat, Double lon, String coods,
					String address) {
				sendContent();
			}
			
			@Override
			public void locationError(String error) {
				hideLoadBar();
				toast(error);
			}
		});
	}
}
