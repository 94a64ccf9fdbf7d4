/*
 * Shows one contract's details: its state, payment counts, an activity record feed, and contact
 * and sales-chance lists. Posting to the feed is also handled here. The contract comes from the
 * shared CrmModel cache, keyed by relid. When the intent carries "_id", getDataById first fetches
 * the contract and caches it, then calls init. init wires the views, and initdata loads everything
 * on a worker thread and reports to the main-thread handler by message code. A text, voice, image
 * or file post goes through sendRecard, which gets a location, then sendContent, which posts the
 * record and puts it at the top of the feed. Many worker threads share the conn field, and the
 * upload buffers build up until a post clears them.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
 * Receives its own view clicks, row callbacks from the record adapter (myonclick), and the end of
 * a press-to-speak recording (doneRecord).
 */
public class UiContractDetails extends BaseUi implements View.OnClickListener,
		UiClientDetailslistAdapter.clientdetailclick, PressToSpeakListen.doneRecordListener {
	LinearLayout client_details_more_layout, crm_file_layout;
	TextView clientdetails_title, moretext1, moretext2, Signtext1, Signtext2,
			addresstext1, addresstext2, usernametext, recordtext1, recordtext2,
			clientdetails_trace, label, plus, soundtext, crm_plus_file;
	ListView listview, taglistview;
	TextView right, crm_icon_more, crm_icon_address, crm_icon_Opportunity,
			crm_icon_Record, crm_attention;
	LinearLayout tagview;
	RelativeLayout recording_container;
	UiClientDetailslistAdapter cldetad;
	ImageView getimg, takephoto, getfile;
	EditText editmessage;
	TextView back;
	List<ClientRecord> recordlist = new ArrayList<ClientRecord>();
	List<Crm_address_model> addresslist = new ArrayList<Crm_address_model>();
	private ExpandImageView icon;
	RelativeLayout clientlayout;
	/**
	 * relid is the contract id. It is the key into CrmModel's map and is part of every request
	 * URL, so it must be set before init or initdata runs.
	 */
	String relid = "", username = "", kw = "", state, recordPath, recordTime,
			adcardRecordPath;
	/**
	 * The page index initdata sends for both the record and contact requests. Nothing here changes
	 * it, so those first loads always ask for page 0.
	 */
	int page = 0;
	PopupWindow p;
	HttpClientUtil conn;
	Crm_addresslist_Adapter addressAd;
	Crm_chance_Adapter chanceAd;
	final int record = 1;
	final int replan = 2;
	TextView more;
	LinearLayout clientrecordlayout, clientSignlayout,
			client_details_address_layout;
	PressToSpeakListen pressToSpeakListen;
	String tagid = "";
	PullToRefreshListView addresslistview;
	PullToRefreshListView chancelistview;
	Info mInfo;
	ViewPager mPhotoViewVP;
	/**
	 * Query parts for the chance list. Only chancekind and chancepage go into the URLs built here;
	 * sort and kw are written as literals.
	 */
	String chancekind = "3", chancekw = "", chancetagids = "", chancesort = "0";
	int chancepage = 1;
	/**
	 * The page sizes are very large, so one request returns the whole list and paging rarely moves
	 * past the first page.
	 */
	String chancesize = "100000";
	String kind = "1";
	String addresskw = "", addresstagids = "", addresssort = "";
	int addresspage = 1;
	View mParent;
	InputMethodManager imm;
	FinalBitmap finbm;
	GridView gv;
	/**
	 * Set on the worker thread in initdata and written to the header texts only when the handler
	 * gets message 0.
	 */
	int payPlanCount;
	int payrecardCount;
	List<StringModel> taglist = new ArrayList<StringModel>();
	protected ArrayList<Crm_Chance_Model> chancelist = new ArrayList<Crm_Chance_Model>();

	/**
	 * The contract's payment-record and payment-plan counts, as strings taken from the cached
	 * ContractModel in init.
	 */
	String PayRecord = "", payplan = "";
	/**
	 * Four contract-state labels. showPop numbers them from 1, so the third label is sent to the
	 * server as state id "3".
	 */
	String[] zt = new String[] { "执行前", "执行中", "结束", "意外终止" };
	String size = "10000000";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_clientdetails);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		Intent in = getIntent();
		_id = in.getStringExtra("_id");
		if (_id == null) {

			relid = in.getStringExtra("id");

			// init reads the cached ContractModel straight away, so this branch depends on the
			// caller having put it in CrmModel.
			init();
		} else {
			relid = _id;
			getDataById(_id);
		}
	}
	@Override
	public void onBackPressed() {
		if (mParent == null) {
			super.onBackPressed();
			return;
		}
		if (mParent.getVisibility() == View.VISIBLE) {
			mParent.startAnimation(out);
		} else {
			super.onBackPressed();
		}
	}
	private String _id;

	/**
	 * Fetches the contract on a worker thread, builds a ContractModel from it and caches it. It
	 * then runs init on the UI thread, because init touches views and reads the cache this method
	 * fills. A null reply sends code -1, any exception sends -2, and a false Flag sends code -3
	 * with the server's Content text.
	 */
	void getDataById(final String id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(C.api.newcontract + id);
					String userjson = conn.get();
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
							final JSONObject jsonContent = json
									.getJSONObject("Content");
							// Reads the state from State.Name, and the three counts (Record,
							// PayPlan, PayRecord) from the nested Count object.
							ContractModel model = new ContractModel(
									jsonContent.getString("Id"),
									jsonContent.getString("Name"),
									jsonContent.getString("Price"),
									jsonContent.getString("PayRecordPrice"),
									jsonContent.getJSONObject("State").getString(
											"Name"),
									jsonContent.getJSONObject("Count").getInt(
											"Record"),
									jsonContent.getJSONObject("Count").getInt(
											"PayPlan"),
									jsonContent.getJSONObject("Count").getInt(
											"PayRecord"));

							model.setIsFollow(jsonContent
									.getBoolean("IsFollow"));
							// After this call, init looks up
							// CrmModel.getmodel().getmap().get(relid), and here relid equals id.
							// So the cache must hold the model by that id before init runs.
							CrmModel.getmodel().addcontract(model);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									init();
								}
							});

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-2);
				}

			}
		}).start();

	}

	ListView listviewcontract;
	List<Object> ztlist;
	private SelectPopWin pop;
	/**
	 * The photo viewer opens with a scale from 0 to 1 and closes with a scale from 1 to 0, both
	 * around the view's centre. init sets both durations to 300 ms.
	 */
	Animation in = new ScaleAnimation(0, 1, 0, 1,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	Animation out = new ScaleAnimation(1, 0, 1, 0,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	/**
	 * Requires a ContractModel under relid in CrmModel's map. Every lookup below casts that entry
	 * and reads from it. initview must run before any view field is used, and initdata is started
	 * last, once all listeners are in place.
	 */
	void init() {
		in.setDuration(300);
		out.setDuration(300);
		// The shrink animation ends with a scaled-down view that would still take touches. Setting
		// GONE when it finishes removes the overlay.
		out.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {

				mParent.setVisibility(View.GONE);
			}
		});
		mParent = findViewById(R.id.parent);
		mPhotoViewVP = (ViewPager) findViewById(R.id.photoView_pager);
		// Each lookup goes through the shared cache again. If another screen changed the state or
		// name, these reads pick up the change.
		state = ((ContractModel) CrmModel.getmodel().getmap().get(relid)).getState();
		username = ((ContractModel) CrmModel.getmodel().getmap().get(relid)).getName();
		PayRecord = ((ContractModel) CrmModel.getmodel().getmap().get(relid)).getPayRecord() + "";
		payplan = ((ContractModel) CrmModel.getmodel().getmap().get(relid)).getPayPlan() + "";

		initview();
		// The layouts named for "sign" and "address" hold the payment-plan count and
		// payment-record count on this screen. initview relabels the address one to match.
		Signtext1.setText(payplan);
		addresstext1.setText(PayRecord);
		Signtext2.setText("回款计划");
		// Replaces the text in clientdetails_trace, including the glyph that initview appended,
		// with just the state name.
		clientdetails_trace.setText(((ContractModel) CrmModel.getmodel().getmap().get(relid)).getState());

		taglistview.setDividerHeight(0);
		taglistview.setAdapter(new StringAdapter(taglist, this));
		// Picking a tag stores its id in tagid, which sendContent sends with the next post, and
		// closes the tag picker.
		taglistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				tagid = taglist.get(arg2).getId();
				tagview.setVisibility(View.GONE);
			}
		});

		// Passes the record (serialized under "s") and its row index (under "n") to RecordDetailes
		// with request code 0. onActivityResult reads "n" back to update the comment and praise
		// counts of that row.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent in = new Intent();
				Bundle b = new Bundle();

				b.putSerializable("s", recordlist.get(position));
				in.putExtra("n", position);
				in.putExtra("b", b);
				in.setClass(UiContractDetails.this, RecordDetailes.class);
				startActivityForResult(in, 0);
			}
		});
		// Opens chance details using fields from the row's Crm_Chance_Model, indexed by the click
		// position in chancelist.
		chancelistview.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent in = new Intent();
						in.putExtra("id", chancelist.get(arg2).getId());
						in.putExtra("username", chancelist.get(arg2)
								.getCustname());
						in.putExtra("name", chancelist.get(arg2).getName());
						in.putExtra("Estdate", chancelist.get(arg2).getEstdate());
						in.putExtra("Price", chancelist.get(arg2).getPrice());
						in.setClass(UiContractDetails.this, UiChanceDetails.class);
						startActivity(in);
					}
				});

		editmessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Started only after every listener above is set, so results that reach the handler find
		// the views and list widgets ready.
		initdata();
	}

	/**
	 * Binds every view, sets the icon fonts and click targets, sets up the press-to-speak
	 * recorder, and configures the two pull-to-refresh lists. The "sign" and "address" count
	 * layouts open the payment-plan and payment-record screens, which onClick handles.
	 */
	void initview() {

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
		// getIntFollow gives 0 for not followed and 1 for followed. Any other value leaves the
		// label as the layout set it.
		switch (((ContractModel) CrmModel.getmodel().getmap().get(relid)).getIntFollow()) {
		case 0:
			crm_attention.setText("+关注");
			break;
		case 1:
			crm_attention.setText("+已关注");
			break;
		}

		// Opens the owner screen (UiPrincipal) for this contract, passing its id and
		// CrmType.Contract.
		findViewById(R.id.crm_follow).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.setClass(UiContractDetails.this, UiPrincipal.class);
						in.putExtra("Id", relid);
						in.putExtra("type", CrmType.Contract);
						startActivity(in);

					}
				});

		findViewById(R.id.clientdetails_trace_icon).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.clientdetails_trace_icon))
				.setTypeface(gettypeface());
		findViewById(R.id.clientdetails_tracelayout).setOnClickListener(this);

		tagview = (LinearLayout) findViewById(R.id.tagview);
		taglistview = (ListView) findViewById(R.id.taglist);

		back = (TextView) findViewById(R.id.UiClientDetailslist_back);
		listview = (ListView) findViewById(R.id.uiclientdetailslist);

		clientrecordlayout = (LinearLayout) findViewById(R.id.clientrecordlayout);
		clientSignlayout = (LinearLayout) findViewById(R.id.clientSignlayout);

		Signtext1 = (TextView) findViewById(R.id.Signtext1);
		icon = (ExpandImageView) findViewById(R.id.detailicon);
		soundtext = (TextView) findViewById(R.id.soundtext);
		icon.setVisibility(View.GONE);

		Signtext2 = (TextView) findViewById(R.id.Signtext2);
		right = (TextView) findViewById(R.id.clientdetails_right);

		usernametext = (TextView) findViewById(R.id.thisusername);
		usernametext
				.setText(((ContractModel) CrmModel.getmodel().getmap().get(relid)).getName());

		addresslistview = (PullToRefreshListView) findViewById(R.id.uiclientdetaiconaddressslist);
		// Pulling up to load is turned off. More rows load when the list is scrolled to its end,
		// which calls onPullUpToRefresh below.
		addresslistview.setPullLoadEnabled(false);
		addresslistview.setScrollLoadEnabled(true);

		clientdetails_trace = (TextView) findViewById(R.id.clientdetails_trace);
		// Appends the crm_down glyph to the state label. init later replaces the whole text with
		// the state name.
		clientdetails_trace.append(getResources().getString(R.string.crm_down));

		recordtext1 = (TextView) findViewById(R.id.recordtext1);

		recordtext2 = (TextView) findViewById(R.id.recordtext2);
		addresstext1 = (TextView) findViewById(R.id.clientdetails_address_text1);
		addresstext2 = (TextView) findViewById(R.id.clientdetails_address_text2);
		// The address section is relabeled as the payment-record entry. Its count comes from the
		// cached PayRecord value.
		addresstext2.setText("回款记录");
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
		plus.setText(R.string.keyborad);
		plus.setTypeface(AppUtil.gettypeface(this));
		plus.setOnClickListener(this);

		/**
		 * 发送文本信息
		 */
		editmessage
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// An empty message shows a toast and returns false, so the editor action
						// is not consumed and no post starts.
						if (editmessage.getText().toString().equals("")) {
							toast("请填写内容");
							return false;
						}
						// The load bar is shown before the location lookup. sendContent and
						// sendRecard's error path are responsible for hiding it again.
						showLoadBar();
						sendRecard();
						return true;
					}
				});

		recording_container = (RelativeLayout) findViewById(R.id.recording_container);
		// An empty click listener makes the recording overlay clickable, so taps on it are
		// consumed instead of reaching the views beneath it.
		recording_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// Handles touches on soundtext to record audio, using the hint text, mic image and overlay
		// for feedback. It calls doneRecord with the file path, since this activity registers as
		// its listener.
		pressToSpeakListen = new PressToSpeakListen(this, plus,
				(TextView) findViewById(R.id.recording_hint),
				(ImageView) findViewById(R.id.mic_image), recording_container);

		soundtext.setOnTouchListener(pressToSpeakListen);
		pressToSpeakListen.setDoneRecordListener(this);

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
		clientdetails_title.setText("合同明细");
		client_details_more_layout = (LinearLayout) findViewById(R.id.client_details_more_layout);

		// The product panel is hidden on this screen and stays hidden.
		client_details_more_layout.setVisibility(View.GONE);
		moretext1 = (TextView) findViewById(R.id.client_details_more_text1);
		moretext2 = (TextView) findViewById(R.id.client_details_more_text2);

		client_details_more_layout.setOnClickListener(this);
		clientdetails_title.setOnClickListener(this);
		clientSignlayout.setOnClickListener(this);
		clientrecordlayout.setOnClickListener(this);
		back.setOnClickListener(this);
		more.setVisibility(View.GONE);
		settexttypeface(back, more, right, clientdetails_trace);
		addresslistview.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent in = new Intent();
						in.putExtra("id", addresslist.get(arg2)
								.getId());
						in.setClass(UiContractDetails.this, UiAddressDetails.class);
						startActivity(in);
					}

				});
		// Pulling down resets addresspage to 0 and reloads the list. Scrolling to the end
		// increments the page and appends rows. If a request fails, getaddresslistdata rolls the
		// counter back, so a retry asks for the same page again.
		addresslistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						addresspage = 0;
						getaddresslistdata(false, C.api.crmaddreslist + "kind="
								+ kind + "&sort=1&kw=&size=" + size + "&page="
								+ addresspage);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						addresspage++;
						addresslistview.getFooterLoadingLayout().setVisibility(
								View.VISIBLE);
						// Example: after a refresh, addresspage is 0. One scroll-up asks for
						// page=1, and if that reply has a false Flag, the page drops back to 0.
						getaddresslistdata(true, C.api.crmaddreslist + "kind="
								+ kind + "&sort=1&kw=&size=" + size + "&page="
								+ addresspage);
					}
				});
		// Same paging scheme as the contact list, on chancepage and chancelist. getchancelistdata
		// rolls the counter back on failure.
		chancelistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						chancepage = 0;
						getchancelistdata(false, C.api.crmchancelist + "kind="
								+ chancekind + "&sort=1&kw=&size=" + chancesize
								+ "&page=" + chancepage);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						chancepage++;
						chancelistview.getFooterLoadingLayout().setVisibility(
								View.VISIBLE);
						getchancelistdata(true, C.api.crmchancelist + "kind="
								+ chancekind + "&sort=1&kw=&size=" + chancesize
								+ "&page=" + chancepage);
					}
				});
	}

	/**
	 * Runs six requests one after another on a worker thread: contract counts, records, record
	 * tags, tag groups, contacts, then chances. The data is held in fields, and only message 0 at
	 * the end makes the handler build all the adapters. Both the contact and chance steps must
	 * succeed before message 0 is sent.
	 */
	void initdata() {
		showLoadBar();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					conn = new HttpClientUtil(C.api.newcontract + relid);
					String chancejson = conn.get();
					if (chancejson == null) {
						handler.sendEmptyMessage(-1);
					}
					JSONObject chance = new JSONObject(chancejson);
					// The two counts stay in fields. They reach the screen only when the handler
					// runs case 0.
					if (chance.getBoolean("Flag")) {
						JSONObject temp = chance.getJSONObject("Content")
								.getJSONObject("Count");
						payPlanCount = temp.getInt("PayPlan");
						payrecardCount = temp.getInt("PayRecord");
					} else {
						handler.sendEmptyMessage(-2);
					}

					// The record list is asked for as one page of up to size rows, with an empty
					// keyword.
					conn = new HttpClientUtil(C.api.getclientRecord + "relid="
							+ relid + "&kw=&size=" + size + "&page=" + page);
					String content = conn.get();
					if (content != null) {
						JSONObject json = new JSONObject(content);
						if (json.getBoolean("Flag")) {
							final JSONObject jsoncontent = json
									.getJSONObject("Content");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										// This count is the server's total and is written right
										// away on the UI thread, before the rest of the load
										// finishes.
										recordtext1.setText(""
												+ jsoncontent.getInt("Count"));
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							});
							JSONArray jsonlist = jsoncontent
									.getJSONArray("List");
							// Records, taglist, addresslist and chancelist are replaced on each
							// load, so repeated loads add no duplicate entries.
							final List<ClientRecord> newrecords = new ArrayList<ClientRecord>();

							for (int i = 0; i < jsonlist.length(); i++) {
								JSONObject temp = jsonlist.getJSONObject(i);

								JSONArray ids = temp.getJSONArray("Tags");
								String tagid;
								// A record keeps only its first tag's id. A record with no tags
								// gets an empty tag id.
								if (ids.length() > 0) {
									tagid = ids.getJSONObject(0).getString("Id");
								} else {
									tagid = "";
								}
								// The creator name is filled from User.username, the signed-in
								// user. The record's CreatorId from the server is passed as a
								// separate argument.
								ClientRecord cr = new ClientRecord(
										temp.getString("Id"),
										temp.getString("Date"),
										temp.getJSONObject("Location")
												.getString("Address"),
										temp.getJSONObject("Voice").getString(
												"Path"),
										temp.getJSONObject("Voice").getString(
												"Timer"),
										temp.getBoolean("IsTop"),
										temp.getString("Text"),
										temp.getJSONObject("Count").getInt(
												"Reply"),
										temp.getJSONObject("Count").getInt(
												"Top"),
										User.username,
										tagid,
										temp.getString("CreatorId")
										);
								cr.setImgJson(temp.getString("Imgs"));
								cr.setFileJson(temp.getString("Files"));
								cr.setDevice(temp.getJSONObject("Device").getString("Mode"));
								log("手机标示：", cr.getDevice()+"***");
								temp.getJSONArray("Imgs");
								newrecords.add(cr);
							}
							// The new list is built off-thread and swapped in on the UI thread, so
							// the adapter never sees a half-filled list. On the first load cldetad
							// is still null, and handler case 0 builds it from recordlist.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									recordlist = newrecords;
									if (cldetad != null) {
										cldetad.setlist(recordlist);
									}
								}
							});
						}
						// Loads the record tag choices shown in the tag picker, and also registers
						// each id-to-name pair with AppUtil's tag map.
						conn = new HttpClientUtil(C.api.Recordtag);
						String contetn = conn.get();
						JSONObject j = new JSONObject(contetn);
						if (j.getBoolean("Flag")) {
							JSONObject jj = j.getJSONObject("Content");
							JSONArray item = jj.getJSONArray("Items");
							taglist.clear();
							for (int i = 0; i < item.length(); i++) {
								taglist.add(new StringModel(item
										.getJSONObject(i).getString("Id"), item
										.getJSONObject(i).getString("Name")));
								AppUtil.settagmap(item.getJSONObject(i)
										.getString("Id"), item.getJSONObject(i)
										.getString("Name"));
							}
						}

						// Reads the first tag group (type=1) and copies its items into the static
						// Tag.list. This happens only while Tag.list is empty, so the first load
						// to arrive fills it.
						conn = new HttpClientUtil(C.api.gettag + "type=" + 1
								+ "&kw=");
						String contenttag = conn.get();
						if (contenttag != null) {
							JSONObject tagjson = new JSONObject(contenttag);
							if (json.getBoolean("Flag")) {
								JSONArray jsonarray = tagjson
										.getJSONArray("Content");
								for (int i = 0; i < 1; i++) {
									JSONObject tagj = jsonarray.getJSONObject(i);
									TagModel tag = new TagModel();
									tag.setId(tagj.getString("Id"));
									tag.setName(tagj.getString("Name"));
									List<StringModel> templist = new ArrayList<StringModel>();
									JSONArray ja = tagj.getJSONArray("Items");
									for (int k = 0; k < ja.length(); k++) {
										templist.add(new StringModel(ja
												.getJSONObject(k).getString(
														"Id"), ja
												.getJSONObject(k).getString(
														"Name")));
									}
									if (Tag.list.size() == 0) {
										Tag.list.addAll(templist);
									}
								}
							}
						}
						// Contacts are read into a new list, and handler case 0 gives that list to
						// the contact adapter.
						conn = new HttpClientUtil(C.api.crmaddreslist + "kind="
								+ kind + "&sort=1&kw=&size=" + size + "&page="
								+ page);
						String addresscontent = conn.get();
						if (addresscontent != null) {
							JSONObject addressjson = new JSONObject(
									addresscontent);
							if (addressjson.getBoolean("Flag")) {

								final JSONObject jsoncontent = addressjson
										.getJSONObject("Content");
								JSONArray addressarray = jsoncontent
										.getJSONArray("List");
								addresslist = new ArrayList<Crm_address_model>();
								for (int i = 0; i < addressarray.length(); i++) {
									JSONObject temp = addressarray
											.getJSONObject(i);
									addresslist
											.add(new Crm_address_model(temp
													.getString("Id"),
													temp.getString("Name"),
													temp.getString("EnName"),
													temp.getString("Job"),
													temp.getString("Com"),
													temp.getString("Avatar"),
													temp.getJSONObject("Link")
															.getString("Tel"),
													temp.getJSONObject("Link")
															.getString(
																	"Mobile"),
													temp.getJSONObject("Link")
															.getString("Email"),
													temp.getJSONObject("Link")
															.getString(
																	"Weixin"),
													temp.getJSONObject("Link")
															.getString("Weibo"),
													temp.getJSONObject("Link")
															.getString("Qq")));

								}
								// Chance rows are read from Cust (id, name) and Stage (id, name,
								// value) sub-objects, as well as the flat fields.
								conn = new HttpClientUtil(C.api.crmchancelist
										+ "kind=" + chancekind
										+ "&sort=1&kw=&size=" + chancesize
										+ "&page=" + chancepage);
								String chancecontent = conn.get();
								if (addresscontent != null) {
									JSONObject addressjson1 = new JSONObject(
											chancecontent);
									if (addressjson1.getBoolean("Flag")) {

										final JSONObject jsoncontent1 = addressjson1
												.getJSONObject("Content");
										JSONArray addressarray1 = jsoncontent1
												.getJSONArray("List");
										chancelist = new ArrayList<Crm_Chance_Model>();
										for (int i = 0; i < addressarray1
												.length(); i++) {
											JSONObject temp = addressarray1
													.getJSONObject(i);
											chancelist
													.add(new Crm_Chance_Model(
															temp.getString("Id"),
															temp.getString("Name"),
															temp.getJSONObject(
																	"Cust")
																	.getString(
																			"Id"),
															temp.getJSONObject(
																	"Cust")
																	.getString(
																			"Name"),
															temp.getString("Price"),
															temp.getString("EstDate"),
															temp.getString("CreateDate"),
															temp.getString("OwnerId"),

															temp.getJSONObject(
																	"Stage")
																	.getString(
																			"Id"),
															temp.getJSONObject(
																	"Stage")
																	.getString(
																			"Name"),
															temp.getJSONObject(
																	"Stage")
																	.getString(
																			"Value")));

										}
									} else {
										// A false Flag on the chance reply rolls chancepage back
										// and ends the load with code -2, without sending message
										// 0.
										chancepage--;

										handler.sendEmptyMessage(-2);
										return;

									}
								}
								// Reached only when both the contact and chance data are in place.
								// Message 0 builds all three adapters and writes the payment
								// counts.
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
	 * Loads one page of contacts. When isup is true the rows are appended; when false, the page
	 * resets to 0 and a fresh list is filled. A null reply or a false Flag rolls addresspage back
	 * and sends -1 or -2. Success sends message 2, which gives the list to the adapter. Other
	 * exceptions are only logged.
	 */
	void getaddresslistdata(final boolean isup, final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(url);
					String addresscontent = conn.get();
					if (addresscontent == null) {
						addresspage--;
						handler.sendEmptyMessage(-1);
					} else {
						JSONObject addressjson = new JSONObject(addresscontent);
						if (!addressjson.getBoolean("Flag")) {
							addresspage--;
							handler.sendEmptyMessage(-2);
						} else {
							final JSONObject jsoncontent = addressjson
									.getJSONObject("Content");
							JSONArray addressarray = jsoncontent
									.getJSONArray("List");
							if (!isup) {
								addresspage = 0;
								// A new list object is created, so the adapter's current list is
								// not changed on this thread. Handler case 2 then hands the new
								// list over with setlist.
								addresslist =new ArrayList<Crm_address_model>();
								addresslist.clear();
							}
							for (int i = 0; i < addressarray.length(); i++) {
								JSONObject temp = addressarray.getJSONObject(i);
								addresslist.add(new Crm_address_model(temp
										.getString("Id"), temp
										.getString("Name"), temp
										.getString("EnName"), temp
										.getString("Job"), temp
										.getString("Com"), temp
										.getString("Avatar"), temp
										.getJSONObject("Link")
										.getString("Tel"), temp
										.getJSONObject("Link").getString(
												"Mobile"), temp.getJSONObject(
										"Link").getString("Email"), temp
										.getJSONObject("Link").getString(
												"Weixin"), temp.getJSONObject(
										"Link").getString("Weibo"), temp
										.getJSONObject("Link").getString("Qq")));
							}
							handler.sendEmptyMessage(2);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Same flow as getaddresslistdata, for chances, ending with message 3.
	 */
	void getchancelistdata(final boolean isup, final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(url);
					String addresscontent = conn.get();
					if (addresscontent == null) {
						chancepage--;
						handler.sendEmptyMessage(-1);
					} else {
						JSONObject addressjson = new JSONObject(addresscontent);
						if (!addressjson.getBoolean("Flag")) {
							chancepage--;
							handler.sendEmptyMessage(-2);
						} else {
							final JSONObject jsoncontent = addressjson
									.getJSONObject("Content");
							JSONArray addressarray = jsoncontent
									.getJSONArray("List");
							if (!isup) {
								chancepage = 0;
								chancelist= new ArrayList<Crm_Chance_Model>();
								chancelist.clear();
							} else {
								// When appending, the current rows are copied into a new list
								// before the new rows are added. The adapter keeps its old list
								// until case 3 calls setlist on the UI thread.
								chancelist = new ArrayList<Crm_Chance_Model>(chancelist);
							}
							for (int i = 0; i < addressarray.length(); i++) {
								JSONObject temp = addressarray.getJSONObject(i);
								chancelist.add(new Crm_Chance_Model(temp
										.getString("Id"), temp
										.getString("Name"), temp
										.getJSONObject("Cust").getString("Id"),
										temp.getJSONObject("Cust").getString(
												"Name"), temp
												.getString("Price"),
										temp.getString("EstDate"),
										temp.getString("CreateDate"), temp
												.getString("OwnerId"),temp
												.getJSONObject("Stage").getString("Id"),temp
												.getJSONObject("Stage").getString("Name"),temp
												.getJSONObject("Stage").getString("Value")
												));

							}
							handler.sendEmptyMessage(3);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Fetches records from the given URL, shows how many came back, and appends them to
	 * recordlist. recordlist is not replaced here. It then sends message 1, which rebuilds only
	 * the record adapter. JSON errors send -2 and other exceptions send -1.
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
							final JSONArray jsoncontent = json.getJSONArray("Content");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									recordtext1.setText(jsoncontent.length()
											+ "");
								}
							});
							for (int i = 0; i < jsoncontent.length(); i++) {
								JSONObject temp = jsoncontent.getJSONObject(i);

								JSONArray ids = temp.getJSONArray("Tags");
								String tagid;
								if (ids.length() > 0) {
									tagid = ids.getJSONObject(0).getString("Id");
								} else {
									tagid = "";
								}
								ClientRecord cr = new ClientRecord(
										temp.getString("Id"),
										temp.getString("Date"),
										temp.getJSONObject("Location")
												.getString("Address"),
										temp.getJSONObject("Voice").getString(
												"Path"),
										temp.getJSONObject("Voice").getString(
												"Timer"),
										temp.getBoolean("IsTop"),
										temp.getString("Text"),
										temp.getJSONObject("Count").getInt(
												"Reply"),
										temp.getJSONObject("Count").getInt(
												"Top"),
										"张三",
										tagid,
										temp.getString("CreatorId"));
								temp.getJSONArray("Imgs");
								recordlist.add(cr);
							}
						}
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
	 * Runs on the main thread. Every message hides the load bar and, once both lists exist, ends
	 * any running pull-down or pull-up refresh and hides the footers. The codes: -1 network
	 * failure, -2 parse failure, 0 full initial load, 1 records only, 2 contacts, 3 chances.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadBar();
			if (addresslistview != null && chancelistview != null) {
				addresslistview.onPullDownRefreshComplete();
				addresslistview.onPullUpRefreshComplete();
				addresslistview.getFooterLoadingLayout()
						.setVisibility(View.GONE);
				chancelistview.onPullDownRefreshComplete();
				chancelistview.onPullUpRefreshComplete();
				chancelistview.getFooterLoadingLayout().setVisibility(View.GONE);
			}

			switch (msg.what) {
			case -1:
				toast("网络连接失败");
				error();
				break;

			case -2:

				toast("数据解析错误");
				error();
				break;
			case 0:
				// Grid items inside a record call back with type 0 for images and type 1 for
				// files. An image opens the pager overlay at the tapped index. A file is
				// downloaded into C.dircache and opened with an external viewer.
				cldetad = new UiClientDetailslistAdapter(
						UiContractDetails.this, recordlist,
						UiContractDetails.this, new CrmFileGridInterface() {
							public void clickGridItem(final String path,
									String thum, Info info,
									final List<StringModel> list, int index,
									int type) {
								switch (type) {
								case 0:
									mInfo = info;
									mParent.setVisibility(View.VISIBLE);
									mParent.startAnimation(in);
									PhotoView_Adapter pageAd = new PhotoView_Adapter(
											UiContractDetails.this, list,
											new PhotoView_Adapter.Click() {
												@Override
												public void click() {
													// A tap in the pager goes through onBackPressed,
													// which plays the shrink animation and hides the
													// overlay instead of closing the screen.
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
										final FinalHttp fh = new FinalHttp();
										// The cache name is the whole URL with every "/" replaced
										// by "-". For example, "a/b/c.pdf" is saved as C.dircache
										// + "a-b-c.pdf", and onSuccess rebuilds the same name to
										// open it.
										fh.download(path,
												C.dircache
														+ path.replace("/", "-"),
												new AjaxCallBack() {
													@Override
													public void onLoading(
															long count,
															long current) {
													}
													@Override
													public void onSuccess(
															Object f) {
														hideLoadBar();
														File file = new File(
																C.dircache
																		+ path.replace(
																				"/",
																				"-"));
														Intent intent = new Intent();
														intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.setAction(android.content.Intent.ACTION_VIEW);
														// GetFileType picks the MIME type from the file, so
														// ACTION_VIEW can offer an app that matches the
														// type. FLAG_ACTIVITY_NEW_TASK is added before the
														// view intent starts.
														String type = GetFileType
																.getMIMEType(file);
														intent.setDataAndType(
																Uri.fromFile(file),
																type);
														System.out.println(file
																.getPath() + "**"
																+ type);
														startActivity(intent);

													}

													@Override
													public void onFailure(
															Throwable t,
															int errorNo,
															String strMsg) {
														hideLoadBar();
														toast("下载失败");
													}
												});

									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								}
							}
						});
				listview.setAdapter(cldetad);
				addressAd = new Crm_addresslist_Adapter(UiContractDetails.this,
						addresslist, UiContractDetails.this);
				addresslistview.getRefreshableView().setAdapter(addressAd);
				chanceAd = new Crm_chance_Adapter(UiContractDetails.this,
						chancelist);
				chancelistview.getRefreshableView().setAdapter(chanceAd);
				// The counts saved by initdata's worker thread are written here, on the main
				// thread.
				Signtext1.setText(payPlanCount+"");
				addresstext1.setText(payrecardCount+"");
				break;
			case 1:
				// Same grid callback as case 0, but only the record adapter is rebuilt, for the
				// list getdata filled.
				cldetad = new UiClientDetailslistAdapter(
						UiContractDetails.this, recordlist,
						UiContractDetails.this, new CrmFileGridInterface() {
							public void clickGridItem(final String path,
									String thum, Info info,
									final List<StringModel> list, int index,
									int type) {
								switch (type) {
								case 0:
									mInfo = info;
									mParent.setVisibility(View.VISIBLE);
									mParent.startAnimation(in);
									PhotoView_Adapter pageAd = new PhotoView_Adapter(
											UiContractDetails.this, list,
											new PhotoView_Adapter.Click() {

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
										final FinalHttp fh = new FinalHttp();
										fh.download(path,
												C.dircache
														+ path.replace("/", "-"),
												new AjaxCallBack() {
													@Override
													public void onLoading(
															long count,
															long current) {
													}
													@Override
													public void onSuccess(
															Object f) {
														hideLoadBar();
														File file = new File(
																C.dircache
																		+ path.replace(
																				"/",
																				"-"));
														Intent intent = new Intent();
														intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.setAction(android.content.Intent.ACTION_VIEW);
														String type = GetFileType
																.getMIMEType(file);
														intent.setDataAndType(
																Uri.fromFile(file),
																type);
														System.out.println(file
																.getPath() + "**"
																+ type);
														startActivity(intent);

													}

													@Override
													public void onFailure(
															Throwable t,
															int errorNo,
															String strMsg) {
														hideLoadBar();
														toast("下载失败");
													}
												});

									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								}
							}
						});
				listview.setAdapter(cldetad);

				break;
			case 2:
				// The first contact load creates and attaches the adapter. Later loads only give
				// it the new list object.
				if (addressAd == null) {
					addressAd = new Crm_addresslist_Adapter(UiContractDetails.this,
							addresslist, UiContractDetails.this);
					addresslistview.getRefreshableView().setAdapter(addressAd);
				} else {
					addressAd.setlist(addresslist);
				}
				break;
			case 3:
				// Same as case 2: the adapter is created once, then updated with each new
				// chancelist.
				if (chanceAd == null) {
					chanceAd = new Crm_chance_Adapter(UiContractDetails.this,
							chancelist);
					chancelistview.getRefreshableView().setAdapter(chanceAd);
				} else {
					chanceAd.setlist(chancelist);
				}

				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		Intent in;
		switch (v.getId()) {
		case R.id.client_details_more_layout:
			// Arguments come in groups of four (two texts, an icon, a container). The first group
			// is highlighted and the rest are reset (see initclicklayout).
			initclicklayout(moretext1, moretext2, crm_icon_more,
					client_details_more_layout, recordtext1, recordtext2,
					crm_icon_Record, clientrecordlayout, Signtext1, Signtext2,
					crm_icon_Opportunity, clientSignlayout, addresstext1,
					addresstext2, crm_icon_address, client_details_address_layout);

			break;
			

		case R.id.takephone:
			// The camera writes to a fixed superspace.jpg file. Deleting any old one first means
			// the exists check in onActivityResult case 8 only succeeds when a new photo was
			// saved.
			Intent intent_photo = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/superspace.jpg");
			if (f.exists()) {
				f.delete();
			}
			// 根据上面设置的参数，设置照片的名字和位置
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				intent_photo.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								"superspace.jpg")));
				// 调用系统的拍照功能
				startActivityForResult(intent_photo, 8);

			} else {
				Toast.makeText(UiContractDetails.this, "sd不存在", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.getimg:
			Intent intent = new Intent(this, LocalAlbum.class);
			// Request 7 returns to onActivityResult, which calls sendfile(0) to upload whatever is
			// in C.selectList as images.
			startActivityForResult(intent, 7);

			break;
		case R.id.editmessage:
			crm_file_layout.setVisibility(View.GONE);

			break;
		case R.id.UiClientDetailslist_back:
			finish();
			break;
		case R.id.UiClientDetailslist_more:
			// A new full-width popup is built on every tap and dropped below the title bar's
			// parent view.
			getpopwindows(gettitlepopview(), true);
			if (p.isShowing()) {
				p.dismiss();
			} else {
				p.showAsDropDown((View) (clientdetails_title.getParent()));
			}
			break;
		case R.id.clientlayout:
			in = new Intent();

			in.putExtra("id", relid);
			in.setClass(this, UiNewContract.class);
			// Opens the contract editor with request 5. A result code of 5 makes onActivityResult
			// run initdata again.
			startActivityForResult(in, 5);
			break;
		case R.id.clientdetails_tracelayout:
			showPop();
			break;
		case R.id.crm_attention:
			showLoadBar();
			((ContractModel) CrmModel.getmodel().getmap().get(relid))
					.setAttention(uiHandler, new Crm_Attention_Interface() {
						@Override
						public void reSult(Boolean Flag, String result,
								int isfllow) {
							System.out.println(result);
							switch (isfllow) {
							case 0:
								crm_attention.setText("+关注");
								break;
							case 1:
								crm_attention.setText("+已关注");
								break;
							}
							hideLoadBar();
						}
					});
			break;

		case R.id.clientrecordlayout:

			// The record tab shows the feed list and hides the contact and chance lists.
			// onWindowFocusChanged then shows the input bar because the feed is visible.
			initclicklayout(recordtext1, recordtext2, crm_icon_Record,
					clientrecordlayout, Signtext1, Signtext2,
					crm_icon_Opportunity, clientSignlayout, moretext1,
					moretext2, crm_icon_more, client_details_more_layout,
					addresstext1, addresstext2, crm_icon_address,
					client_details_address_layout);
			listview.setVisibility(View.VISIBLE);
			addresslistview.setVisibility(View.GONE);
			chancelistview.setVisibility(View.GONE);
			break;
		case R.id.clientSignlayout:

			Intent UiPaymentPlanin = new Intent();
			UiPaymentPlanin.setClass(this, UiPaymentPlan.class);
			UiPaymentPlanin.putExtra("cid", relid);
			// The plan and record layouts open separate screens with the contract id as "cid",
			// using request codes 1 and 2, instead of switching tabs.
			startActivityForResult(UiPaymentPlanin, 1);

			break;

		case R.id.clientaddresslayout:

			Intent uiPaymentrIntentin = new Intent();
			uiPaymentrIntentin.setClass(this, UiPaymentRecords.class);
			uiPaymentrIntentin.putExtra("cid", relid);
			startActivityForResult(uiPaymentrIntentin, 2);
			break;
		case R.id.crm_label:
			if (tagview.getVisibility() == View.VISIBLE) {
				tagview.setVisibility(View.GONE);
			} else {
				tagview.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.crm_plus_file:

			// Hides the keyboard before showing or hiding the attachment panel, so the two don't
			// overlap.
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
			if (crm_file_layout.getVisibility() == View.VISIBLE) {
				crm_file_layout.setVisibility(View.GONE);
			} else {
				crm_file_layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.crm_plus:

			// Switches between voice and text input, and the button label then shows the other
			// mode. In the text branch the editor has just been made visible, so the keyboard is
			// toggled open. In the voice branch the editor is GONE, so the keyboard is hidden.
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

			break;
		case R.id.getfile:
			Intent fileIntent = new Intent(this, UiExplorerFile.class);
			fileIntent
					.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
			startActivityForResult(fileIntent, 6);
			break;

		}
	}

	/**
	 * Builds the menu shown under the title: new chance, new contact, two actions with no handler,
	 * and cancel. Each working item also dismisses p, so p must be the window getpopwindows just
	 * built.
	 */
	View gettitlepopview() {
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		l.addView(getpopitem(R.string.crm_newOpportunity, "新建签约机会",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						forward(UiNewChance.class);
						p.dismiss();
					}
				}));
		l.addView(getpopitem(R.string.crm_newaddres, "新建联系人",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						forward(UiNewAddress.class);
						p.dismiss();

					}
				}));
		l.addView(getpopitem(R.string.crm_updataclient, "更改客户状态", null));
		l.addView(getpopitem(R.string.crm_delclient, "删除用户", null));
		l.addView(getpopitem(R.string.crm_cancel, "取消",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						p.dismiss();
					}
				}));
		return l;
	}

	/**
	 * Stops a second post from starting while one is in progress. sendContent and sendFailed clear
	 * it on each outcome.
	 */
	private boolean isSending;

	/**
	 * Builds the form body for a new record and posts it to C.api.Record on a worker thread.
	 * Images and Files carry what sendfile has gathered. Voice carries the uploaded clip path and
	 * its length in ms. Location joins the inherited coords, Address and IP fields with "|". On
	 * success a local copy of the record is put at the top of the feed, so no reload is needed.
	 */
	void sendContent() {
		if (isSending) {
			return;
		} else {
			isSending = true;
		}

		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("Type", "1");
		map.put("RelId", relid);
		map.put("Text", editmessage.getText().toString());
		map.put("Tags", "");
		map.put("Location", "");
		map.put("Device", Device);
		// Files holds "Name|Path|Size" per file. Images holds "Name|Path|Thumb|^" per image, as
		// appended in sendfile.
		map.put("Files", httpFilePath.toString());
		map.put("Images", buffer.toString());
		if (recordPath != null) {
			// recordTime is only set by doneRecord, which also sets adcardRecordPath; recordPath
			// is set later, after the upload succeeds. So recordTime is non-null here whenever
			// recordPath is. A clip under 1000 (ms, as returned by AppUtil.getMediaTime) is refused.
			if (Integer.parseInt(recordTime) < 1000) {
				toast("录音时间太短");
				isSending = false;
				return;
			}
			// Example: an upload path P and a 3200 ms clip give Voice = "P|3200".
			map.put("Voice", recordPath + "|" + recordTime);

		} else {
			map.put("Voice", "");
		}

		// These replace the empty Location and Tags values set above. The later put for each key
		// is the one sent.
		map.put("Location", coords + "|" + Address + "|" + IP);
		map.put("Tags", tagid);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(C.api.Record);
					String content = conn.post(map);
					// The attachment buffers and C.selectList are cleared as soon as the post
					// returns, whether it worked or not, so the same attachments are not added to
					// the next post.
					buffer = new StringBuffer();
					httpFilePath = new StringBuffer();
					C.selectList.clear();
					if (content == null) {
						sendFailed();
						return;
					}
					final JSONObject json = new JSONObject(content);
					if (!json.getBoolean("Flag")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toast("失败");
								hideLoadBar();
								isSending=false;
							}
						});
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toast("成功");
							try {

								// The local record uses the new Id from the reply and the text
								// still in the editor. The editor is cleared only after this, so
								// the text is read before it is reset.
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
										User.userid);
								log(cr);
								
								// Adds the JSON arrays that sendfile kept from the upload replies,
								// then clears them so the next record starts without attachments.
								cr.setFileJson(tempFilejdon);
								tempFilejdon = "";
								filePath = "";
								cr.setImgJson(tempImgjdon);
								tempImgjdon = "";
								cr.setAddress(Address);
								cr.setDevice(DeviceType);
								cr.setVoicetime(recordTime);
								cr.setVoive(adcardRecordPath);
								// Clears the voice state so a later text-only post does not carry
								// this clip again.
								adcardRecordPath = null;
								recordPath = null;
								recordlist.add(0, cr);
								
							} catch (JSONException e) {
								isSending=false;
								e.printStackTrace();
							}
							recordPath = null;
							cldetad.setlist(recordlist);
							editmessage.setText("");
							// The count shown is now the number of records loaded locally, not the
							// server total that initdata showed.
							recordtext1.setText(recordlist.size() + "");
							hideLoadBar();
							isSending=false;
						}
					});
				} catch (Exception e1) {
					sendFailed();
				}

			}
		}).start();

	}

	@Override
	public void sendFailed() {
		isSending=false;
		super.sendFailed();
	}

	/**
	 * Fetches the client for relid on a worker thread. On the branch that reads Content, it copies
	 * the fields into a map local to this call and writes the first tag's TagId, with the crm_down
	 * glyph, into the state label.
	 */
	void getclientdata() {
		final Map<String, Object> usermap = new HashMap<String, Object>();
		new Thread(new Runnable() {

			public void run() {
				try {
					conn = new HttpClientUtil(C.api.Client + relid);
					String userjson = conn.get();
					if (userjson == null)
						;
					else {
						JSONObject j = new JSONObject(userjson);
						if (j.getBoolean("Flag")) {
						} else {
							JSONObject jj = j.getJSONObject("Content");
							usermap.put("Id", jj.getString("Id"));
							usermap.put("ShortName", jj.getString("ShortName"));
							usermap.put("FullName", jj.getString("FullName"));
							usermap.put("OwnerId", jj.getString("OwnerId"));
							usermap.put("Address", jj.getString("Address"));
							usermap.put("Website", jj.getString("Website"));
							usermap.put("CustNo", jj.getString("CustNo"));
							usermap.put("Desc", jj.getString("Desc"));
							usermap.put("Create",
									jj.getJSONObject("Date").getString("Create"));
							usermap.put("LastEdit",
									jj.getJSONObject("Date").getString("LastEdit"));
							JSONArray tags = jj.getJSONArray("Tags");
							if (tags.length() > 0)
								clientdetails_trace.setText(tags
										.getJSONObject(0).getString("TagId")
										+ "  "
										+ getResources().getString(
												R.string.crm_down));
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (listview != null) {
			if (listview.getVisibility() == View.VISIBLE) {
				findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.edit_layout).setVisibility(View.GONE);
				findViewById(R.id.crm_files_layout).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the state picker once and reuses it after that. Picking a state posts it to reconzt
	 * for this contract. On success the label and the cached model are updated, so onResume shows
	 * the new state too.
	 */
	void showPop() {

		if (pop == null) {
			ztlist = new ArrayList<Object>();
			for (int i = 0; i < zt.length; i++) {
				ztlist.add(new StringModel("" + (i + 1), zt[i]));

			}
			pop = new SelectPopWin(UiContractDetails.this, ztlist,
					findViewById(R.id.detailrootlayout), false, "合同状态", 0,
					new SelectPopWin.onSelectInterface() {
						@Override
						public void select(Map<String, Object> select) {
							// An empty selection does nothing. With more than one entry, the loop
							// keeps whichever key comes last.
							if (select.size() == 0) {
								return;
							}
							String id = null;
							String name = null;
							for (String i : select.keySet()) {
								id = i;
								name = (String) select.get(i);
							}
							final String id2 = id;

							final String name2 = name;
							final Map<String, Object> usermap = new HashMap<String, Object>();
							showLoadBar();
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// The state id goes in the query string, and the form body
										// is an empty map.
										conn = new HttpClientUtil(
												C.api.reconzt + relid + "?state="
														+ id2);
										String re = conn.post(usermap);
										if (re == null)
											handler.sendEmptyMessage(-1);
										try {
											final JSONObject j = new JSONObject(re);
											if (!j.getBoolean("Flag")) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														try {
															toast(j.getString("Content"));
															hideLoadBar();
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});
												return;
											}
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													toast("修改成功");
													clientdetails_trace
															.setText(name2+ "  ");
													((ContractModel) CrmModel.getmodel().getmap()
															.get(relid)).setState(name2);
													hideLoadBar();
												}
											});
										} catch (JSONException e) {
											handler.sendEmptyMessage(-2);
											e.printStackTrace();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}).start();

						}
					});
		}
		pop.showAtLocation((View) findViewById(R.id.detailrootlayout), Gravity.BOTTOM,
				0, 0);

	}

	/**
	 * When isfull is true, it creates a new window as wide as its parent and as tall as its
	 * content. When false, it only sets focus and outside-touch on the existing p, which must
	 * already exist.
	 */
	void getpopwindows(View l, boolean isfull) {
		if (isfull) {
			p = new PopupWindow(l, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

		}
		p.setFocusable(true);
		p.setOutsideTouchable(true);
	}

	/**
	 * Inflates one menu row. An id of 0 leaves the icon text empty, and a null listener makes the
	 * row do nothing when tapped.
	 */
	View getpopitem(int id, String s, View.OnClickListener li) {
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
	 * The arguments must come in groups of four (text, text, icon, container). The first group
	 * gets white text and a blue container, and every later group gets blue text and a white
	 * container. With 16 views, i = 3, 7 and 11 reset v[4..7], v[8..11] and v[12..15]. At i = 15
	 * the bound check stops the loop.
	 */
	void initclicklayout(View... v) {

		((TextView) v[0]).setTextColor(getResources().getColor(R.color.white));
		((TextView) v[1]).setTextColor(getResources().getColor(R.color.white));
		((TextView) v[2]).setTextColor(getResources().getColor(R.color.white));
		v[3].setBackgroundColor(
						getResources().getColor(
								R.color.bule_title));

		for (int i = 0; i < v.length; i++) {
			if ((i + 1) % 4 == 0) {

				if (i < v.length - 1) {
					((TextView) v[i + 1])
							.setTextColor(getResources().getColor(
									R.color.bule_title));
					((TextView) v[i + 2])
							.setTextColor(getResources().getColor(
									R.color.bule_title));
					((TextView) v[i + 3])
							.setTextColor(getResources().getColor(
									R.color.bule_title));
					v[i + 4].setBackgroundColor(
									getResources().getColor(
											R.color.white));
				}

			}

		}
	}

	@Override
	public void myonclick(final View v, final int n, final List<ClientRecord> list) {
		View view = null;
		int firstVisiblePosition = listview.getFirstVisiblePosition();
		int lastVisiblePosition = listview.getLastVisiblePosition();
		if (n >= firstVisiblePosition && n <= lastVisiblePosition) {
			view = listview.getChildAt(n - firstVisiblePosition);
		}

		final TextView tt = (TextView) view
				.findViewById(R.id.ui_clientdetail_praisecum);

		switch (v.getId()) {
		case R.id.ui_clientdetail_praise:
			if (list.get(n).isIspraise()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							conn = new HttpClientUtil(C.api.top
									+ list.get(n).getId() + "?istop=0");
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("istop", 0);
							String content = conn.post(map);
							if (content != null) {
								JSONObject json = new JSONObject(content);
								if (!json.getBoolean("Flag")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											toast("失败");
											cldetad.setPraiseIsClick(true);
										}
									});
									return;
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										((TextView) v)
												.setText(R.string.crm_praise);
										toast("成功");
										cldetad.setPraiseIsClick(true);
										// The new count comes from the number shown on screen, not
										// from the server. For example, a praised record showing 5
										// shows 4 after un-praising.
										tt.setText(Integer.parseInt(tt
												.getText().toString())
												- 1 + "");
										list.get(n).setIspraise(false);
									}
								});

							} else {
								cldetad.praiseFailed();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							cldetad.praiseFailed();
						}
					}
				}).start();
				break;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						conn = new HttpClientUtil(C.api.top
								+ list.get(n).getId() + "?istop=" + 1);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("istop", 1);
						String content = conn.post(map);
						if (content != null) {
							JSONObject json = new JSONObject(content);
							if (json.getBoolean("Flag")) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										toast("成功");
										tt.setText(Integer.parseInt(tt
												.getText().toString()) + 1 + "");
										((TextView) v)
												.setText(R.string.crm_praise_click);
										list.get(n).setIspraise(true);
									}
								});
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										toast("失败");
									}
								});
							}
							// Called on each reply that arrives, success or not, so the adapter
							// takes praise taps again.
							cldetad.setPraiseIsClick(true);
						} else {
							cldetad.praiseFailed();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						cldetad.praiseFailed();
					}
				}
			}).start();

			break;

		}
	}


	@Override
	public void onResume() {

		super.onResume();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		Intent in = getIntent();
		_id = in.getStringExtra("_id");
		if (_id == null) {

			relid = in.getStringExtra("id");

			init();
		} else {
			relid = _id;
			getDataById(_id);
		}

		if (cldetad != null) {
			cldetad.notifyDataSetChanged();
		}
		// Re-reads the name and state from the cache, which the edit and state screens may have
		// changed.
		if (usernametext != null && clientdetails_trace != null) {
			usernametext.setText(((ContractModel) CrmModel.getmodel().getmap().get(relid))
					.getName());
			clientdetails_trace
					.setText(((ContractModel) CrmModel.getmodel().getmap().get(relid)).getState());
		}
	}
	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// The record detail screen returns "ok", "n", "sum", "istop" and "topsum". These update
		// the comment count, praise flag and praise count of row n, and the adapter is then
		// refreshed.
		super.onActivityResult(arg0, arg1, arg2);
		Log.e("11>>>", "<<11111111111");
		try {
			// A result without the "ok" extra, or a null intent when a picker is cancelled, throws
			// here and is swallowed, so the request-code switch below still runs. "n" is the row
			// index passed as an extra in the record click handler.
			if (arg2.getStringExtra("ok").equals("ok")) {

				recordlist.get(arg2.getIntExtra("n", 0)).setCommentsum(
						arg2.getIntExtra("sum", 0));
				recordlist.get(arg2.getIntExtra("n", 0)).setIspraise(
						arg2.getBooleanExtra("istop", false));
				recordlist.get(arg2.getIntExtra("n", 0)).setPraisesum(
						Integer.parseInt(arg2.getStringExtra("topsum")));
				cldetad.setlist(recordlist);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		System.out.println(arg0 + "***" + arg1);
		switch (arg0) {
		case 5:

			Log.e("11>>>", "<<11111111111");
			if (arg1 == 5) {

				initdata();
			}
			// The contract editor's result gets the same row update. The reload above runs only
			// when the result code is 5.
			try {
				if (arg2.getStringExtra("ok").equals("ok")) {
		
					recordlist.get(arg2.getIntExtra("n", 0)).setCommentsum(
							arg2.getIntExtra("sum", 0));
					recordlist.get(arg2.getIntExtra("n", 0)).setIspraise(
							arg2.getBooleanExtra("istop", false));
					recordlist.get(arg2.getIntExtra("n", 0)).setPraisesum(
							Integer.parseInt(arg2.getStringExtra("topsum")));
					cldetad.setlist(recordlist);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			break;

		case 6:

			try {
				// Request 6: the chosen file's path becomes the single entry in C.selectList and
				// is uploaded as a file (type 1). A cancelled pick with a null intent fails here
				// and is dropped.
				Uri pathUri = arg2.getData();
				String path = pathUri.getPath();
				System.out.println(pathUri.toString());
				System.out.println(path);
				filePath = path;
				C.selectList.add(path);
				sendfile(1);
			} catch (Exception e) {

			}
			break;
		case 7:

			sendfile(0);
			break;		
		// Request 8 uploads the photo only if the camera actually wrote superspace.jpg; onClick
		// deletes any older copy before launching the camera.
		case 8:
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/superspace.jpg");
			if (f.exists()) {
				C.selectList.add(Environment.getExternalStorageDirectory()
						+ "/superspace.jpg");
				sendfile(0);
			}
			break;	
		}

	}

	/**
	 * The path of the last picked file. The success path of sendContent clears it.
	 */
	String filePath = "";

	private StringBuffer buffer = new StringBuffer(); // 已上传图片：名称|路径|缩略图|^
	/**
	 * Uploaded files as "Name|Path|Size", sent as the Files field and reset after each post.
	 */
	StringBuffer httpFilePath = new StringBuffer();

	/**
	 * JSON text of the upload replies, attached to the local record that sendContent creates.
	 */
	String tempImgjdon = "", tempFilejdon = "";
	/**
	 * Collects each upload reply in sendfile and is set to null once the final callback has copied
	 * it.
	 */
	JSONArray jsonarr;

	/**
	 * Turns C.selectList into files, clears the selection, and uploads the files with 500x500
	 * thumbnails requested. Each reply for a single file is appended to buffer (images) or
	 * httpFilePath (files) and to jsonarr. A result of "0" marks the end: the load bar is hidden
	 * and sendRecard starts the post. An empty selection uploads nothing and posts nothing.
	 */
	void sendfile(final int type) {
		tempImgjdon = "";
		tempFilejdon = "";
		jsonarr = new JSONArray();
		List<File> list = new ArrayList<File>();
		for (String s : C.selectList) {
			list.add(new File(s));

		}

		C.selectList.clear();
		C.clearPhptolist();
		if (list.size() != 0) {
			showLoadBar();
			AfinalUploadFile.startUploadFiles(C.api.crmUploadImg + C.userId + "?isthumb=1&width=500&height=500",
					list, new UploadFileCallBack() {
						@Override
						public void uploaded(String result) {
							if ("0".equals(result)) {
								hideLoadBar();
								sendRecard();
								if (type == 0) {
									tempImgjdon = jsonarr.toString();
								}
								if (type == 1) {
									tempFilejdon = jsonarr.toString();
								}
								jsonarr = null;
							} else {
								try {
									log("shangchuan ", result);
									JSONObject json = new JSONObject(result);
									switch (type) {
									case 0:
										// Example: a reply with Name n, Path p and Thumb t adds
										// "n|p|t|^" to buffer. Two images give
										// "n1|p1|t1|^n2|p2|t2|^".
										buffer.append(json.getString("Name")
												+ "|");
										buffer.append(json.getString("Path")
												+ "|");
										buffer.append(json.getString("Thumb")
												+ "|");
										buffer.append("^");
										jsonarr.put(new JSONObject(result));
										break;
									case 1:
										httpFilePath.append(json
												.getString("Name") + "|");
										httpFilePath.append(json.getString("Path")
												+ "|");
										httpFilePath.append(json
												.getString("Size"));
										jsonarr.put(new JSONObject(result));
										break;

									}
								} catch (JSONException e) {
									// A reply that cannot be parsed is skipped with a toast, and
									// the remaining uploads continue.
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
	 * Replaces the record list area with the no-content placeholder. Its click listener does
	 * nothing.
	 */
	void error() {

		shownomsgview(100, 0, R.id.uiclientdetailslist, R.id.nomsglayout,
				R.string.msg, "木有加载粗来", true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
	}
	@Override
	public void doneRecord(String path) {
		recordTime = AppUtil.getMediaTime(path, this) + "";
		if (Integer.parseInt(recordTime) < 1000) {
			toast("录音时间太短");
			return;
		}
		adcardRecordPath = path;
		showLoadBar();
		UploadFile up = new UploadFile(path, C.api.crmupload
				+ C.userId + "?isthumb=1&width=0&height=0");
		up.setupProgreeslister(new UploadFile.updateprogress() {

			@Override
			public void upProgress(Integer value, String re, TextView t) {
				switch (value) {
				case -100:
					hideLoadBar();
					toast("录音上传失败");
					break;
				case 100:
					try {
						JSONObject fileJson = new JSONObject(re);
						System.out.println(re);
						recordPath = fileJson.getJSONObject("Content")
								.getString("Path");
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
	/**
	 * Every post goes through here: text, voice and attachments. A location is requested first,
	 * and sendContent then reads the inherited location fields. On a location error the load bar
	 * is hidden and the error is shown, so sendContent never runs and the isSending guard is not
	 * touched.
	 */
	void sendRecard() {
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
