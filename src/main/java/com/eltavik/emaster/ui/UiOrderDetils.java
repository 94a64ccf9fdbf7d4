/*
 * Shows the detail screen for one order, looked up by id in the shared CrmModel map or fetched
 * first and stored there. After init finds the views, initdata runs on a worker thread: it fetches
 * the order, its follow-up records, record tags and one tag group, then sends CONTENT to the
 * handler, which builds the list adapters on the main thread. Users post a record by typing,
 * recording voice, or attaching images or files. Uploads first collect server results into
 * buffers, and sendRecard then gets a location before sendContent posts everything. The tab
 * layouts switch between the record, contract and address lists, and the bottom edit bar shows
 * only while the record list is visible.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.testimageloader.ExpandImageView;
import com.eltavik.emaster.MyImgView.Info;
import com.eltavik.emaster.MyInterface.CrmFileGridInterface;
import com.eltavik.emaster.MyInterface.Crm_Attention_Interface;
import com.eltavik.emaster.MyInterface.LocationInterface;
import com.eltavik.emaster.MyInterface.UploadFileCallBack;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.Crm_Contract_Adapter;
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
import com.eltavik.emaster.model.Crm_Order_Model;
import com.eltavik.emaster.model.Crm_Product_Model;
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
import com.eltavik.emaster.widget.RoundedImageView;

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
 * Activity for a single order. It handles its own view clicks, praise taps raised by record rows
 * through myonclick, and finished voice recordings through doneRecord.
 */
public class UiOrderDetils extends BaseUi implements View.OnClickListener,
		UiClientDetailslistAdapter.clientdetailclick, PressToSpeakListen.doneRecordListener {
	/**
	 * Pager inside the mParent overlay that shows tapped record images full screen, starting at
	 * the tapped index.
	 */
	ViewPager mPhotoViewVP;
	Info mInfo;
	View mParent;
	/**
	 * Every background request assigns a new client here just before calling get or post on it.
	 */
	HttpClientUtil conn;
	/**
	 * The order's customer id, passed to UiNewOrder when the header layout is tapped.
	 */
	private String ownerId;
	/**
	 * Key of the order in the CrmModel map, read from the "id" extra or, if that is absent, from
	 * "_id".
	 */
	private String _id;
	private String name;
	private String clientId;
	private ExpandImageView icon;
	ListView listview;
	TextView more, back, label, plus, detailicon_text, clientdetails_trace,
			right, recordtext1, recordtext2, Signtext1, Signtext2,
			clientdetails_title, addresstext2, addresstext1, crm_icon_address,
			crm_icon_Record, crm_icon_Opportunity, usernametext,
			soundtext, crm_plus_file, crm_attention;
	ImageView takephoto, getfile;
	LinearLayout crm_file_layout;
	ImageView getimg;
	FrameLayout detailiconlayout;
	LinearLayout clientrecordlayout, clientSignlayout,
			client_details_address_layout, client_details_more_layout;
	RoundedImageView usericon;
	PullToRefreshListView uiDetaiContractList;
	ListView listviewcontract;
	InputMethodManager imm;
	RelativeLayout clientlayout, recording_container;
	EditText editmessage;
	UiClientDetailslistAdapter cldetad;
	/**
	 * Backing list of cldetad. initdata swaps its contents on the UI thread, sendContent inserts
	 * new records at index 0, and onActivityResult patches entries by position.
	 */
	List<ClientRecord> recordlist = new ArrayList<ClientRecord>();
	/**
	 * Message codes read by handler. CONTENT follows a full load, RECARDSEND follows getdata, 2
	 * follows an address page, and every negative code shows a toast and calls error().
	 */
	public static final int CONTENT = 0;
	public static final int HTTP_ERROR = -1;
	public static final int JSON_ERROR = -2;
	public static final int RECARDSEND = 1;
	/**
	 * Request codes for startActivityForResult. Request code 5, for screens that edit the order or
	 * its relations, is written as a literal.
	 */
	public static final int SEND_FILE = 6;
	public static final int SEND_IMG = 7;
	public static final int TAKE_PHOTO = 8;
	public static final int RECORD_DETAIL = 9;
	public static final int REFECH = 100;
	public static final int JSON_FALSE = -3;
	/**
	 * Local file of the last accepted recording, set in doneRecord, copied onto the locally built
	 * record and cleared after a post.
	 */
	String adcardRecordPath;
	FinalBitmap finbm;
	/**
	 * recordPath is the server path taken from the voice upload reply. recordTime is the media
	 * length from AppUtil.getMediaTime as a string, and recordings under 1000 are rejected.
	 */
	String recordPath, recordTime;
	/**
	 * Gathers each uploaded file's JSON during one sendfile batch. When the batch ends it becomes
	 * tempImgjdon or tempFilejdon and is set to null.
	 */
	JSONArray jsonarr;
	PullToRefreshListView addresslistview, chancelistview;
	Crm_addresslist_Adapter addressAd;
	Crm_chance_Adapter chanceAd;
	Crm_Contract_Adapter contractAd;
	List<Crm_address_model> addresslist = new ArrayList<Crm_address_model>();
	List<ContractModel> Contractlist = new ArrayList<ContractModel>();
	/**
	 * The order's own id, read from the model in init. It is used as RelId in posts and in every
	 * order URL.
	 */
	String relid = "";
	String rezhuangtai = "";
	String username = "";
	String rezhuangtaiid = "";
	/**
	 * Popup built by getpopwindows. Each menu or status click replaces it with a new window before
	 * the isShowing check.
	 */
	PopupWindow p;
	/**
	 * mModlel is the copy in the shared map used by init. mOrder is parsed from the server in
	 * initdata and read by reData for the header.
	 */
	Crm_Order_Model mModlel, mOrder;
	GridView gv;
	String kw = "";
	int page = 1;
	ListView taglistview;
	/**
	 * Id of the record tag picked in taglistview. sendContent sends it with the next record.
	 */
	String tagid = "";
	LinearLayout tagview;
	/**
	 * Query state for the chance list. chancepage returns to 0 on pull-down and goes up by one on
	 * each pull-up.
	 */
	String chancekind = "3";
	String chancekw = "";
	String chancetagids = "";
	String chancesort = "0";
	int chancepage = 0;
	String chancesize = "100";

	int addresscount = 0;
	String kind = "1";
	String addresskw = "";
	String addresstagids = "";
	String addresssort = "";
	/**
	 * Set to 0 when a list refresh replaces addresslist, and lowered by one when a page request
	 * fails.
	 */
	int addresspage = 1;

	/**
	 * Used as the page size for the record request, so page 1 holds every record.
	 */
	String size = "10000000";
	PressToSpeakListen pressToSpeakListen;
	/**
	 * Image upload fields, appended per image as Name|Path|Thumb|^ and posted as Images. A new
	 * empty buffer replaces it after each post.
	 */
	private StringBuffer buffer = new StringBuffer();
	/**
	 * File upload fields appended as Name|Path|Size and posted as Files. Like buffer, it is
	 * replaced after each post.
	 */
	StringBuffer httpFilePath = new StringBuffer();
	String filePath;
	/**
	 * Record tags from the Recordtag request, shown in taglistview. initdata appends to it.
	 */
	List<StringModel> taglist = new ArrayList<StringModel>();
	/**
	 * Scales the image overlay from nothing to full size around its centre. out does the reverse,
	 * and init sets both to 300 ms and makes out hide mParent when it ends.
	 */
	Animation in = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
			0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	Animation out = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF,
			0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	/**
	 * JSON arrays of the last uploaded images and files, attached to the record that sendContent
	 * builds locally and then reset to empty.
	 */
	String tempImgjdon = "", tempFilejdon = "";

	// 处理后台线程发回的加载结果
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// Runs on the main thread. Each message first hides the loading bar and ends both
		// pull-to-refresh states, and every branch ends with reData.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadBar();
			// getDataById can report an error before init has found these views, so they are null
			// then.
			if (addresslistview != null && chancelistview != null) {
				addresslistview.onPullDownRefreshComplete();
				addresslistview.onPullUpRefreshComplete();
				addresslistview.getFooterLoadingLayout().setVisibility(View.GONE);
				chancelistview.onPullDownRefreshComplete();
				chancelistview.onPullUpRefreshComplete();
				chancelistview.getFooterLoadingLayout().setVisibility(View.GONE);
			}
			switch (msg.what) {
			// JSON_FALSE carries the server's Content text in the bundle under "data".
			case JSON_FALSE:
				toast(msg.getData().getString("data"));
				error();
				break;
			case JSON_ERROR:
				toast("数据解析错误");
				error();
				break;
			case HTTP_ERROR:
				toast("网络连接失败");
				error();
				break;
			// Builds new adapters over the shared lists each time, so another initdata run
			// rebuilds them. The grid callback uses type 0 for images and type 1 for files.
			case CONTENT:
				cldetad = new UiClientDetailslistAdapter(UiOrderDetils.this,
						recordlist, UiOrderDetils.this, new CrmFileGridInterface() {

							@Override
							public void clickGridItem(final String path, String thum,
									Info info, List<StringModel> list, int index,
									int type) {
								switch (type) {
								// Opens the overlay at the tapped image. A tap on a page calls
								// onBackPressed, which plays the out animation while the overlay
								// is visible.
								case 0:
									mInfo = info;
									mParent.setVisibility(View.VISIBLE);
									mParent.startAnimation(in);
									PhotoView_Adapter pageAd = new PhotoView_Adapter(
											UiOrderDetils.this, list,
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
								// Downloads the file to C.dircache plus the path with each slash
								// turned into a dash, so "/f/a.pdf" is saved as "-f-a.pdf".
								case 1:
									try {
										showLoadBar();
										FinalHttp fh = new FinalHttp();
										fh.download(path, C.dircache + path.replace("/", "-"),
												new AjaxCallBack() {

													@Override
													public void onLoading(long count, long current) {
													}

													@Override
													public void onSuccess(Object f) {
														hideLoadBar();
														File file = new File(C.dircache
																+ path.replace("/", "-"));
														Intent intent = new Intent();
														intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.setAction(Intent.ACTION_VIEW);
														String mimeType = GetFileType.getMIMEType(file);
														intent.setDataAndType(Uri.fromFile(file), mimeType);
														System.out.println(file.getPath() + "**" + mimeType);
														startActivity(intent);
													}

													@Override
													public void onFailure(Throwable t, int errorNo,
															String strMsg) {
														hideLoadBar();
														toast("下载失败");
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
				addressAd = new Crm_addresslist_Adapter(UiOrderDetils.this,
						addresslist, UiOrderDetils.this);
				addresslistview.getRefreshableView().setAdapter(addressAd);
				contractAd = new Crm_Contract_Adapter(UiOrderDetils.this,
						Contractlist);
				uiDetaiContractList.getRefreshableView().setAdapter(contractAd);
				// Tab counters: Signtext1 shows the number of contracts and addresstext1 shows
				// addresscount.
				Signtext1.setText(Contractlist.size() + "");
				addresstext1.setText(addresscount + "");
				break;
			// Only rebuilds the record adapter, with the same image and file handling as CONTENT.
			case RECARDSEND:
				cldetad = new UiClientDetailslistAdapter(UiOrderDetils.this,
						recordlist, UiOrderDetils.this, new CrmFileGridInterface() {

							@Override
							public void clickGridItem(final String path, String thum,
									Info info, List<StringModel> list, int index,
									int type) {
								switch (type) {
								case 0:
									mInfo = info;
									mParent.setVisibility(View.VISIBLE);
									mParent.startAnimation(in);
									PhotoView_Adapter pageAd = new PhotoView_Adapter(
											UiOrderDetils.this, list,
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
										FinalHttp fh = new FinalHttp();
										fh.download(path, C.dircache + path.replace("/", "-"),
												new AjaxCallBack() {

													@Override
													public void onLoading(long count, long current) {
													}

													@Override
													public void onSuccess(Object f) {
														hideLoadBar();
														File file = new File(C.dircache
																+ path.replace("/", "-"));
														Intent intent = new Intent();
														intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.setAction(Intent.ACTION_VIEW);
														String mimeType = GetFileType.getMIMEType(file);
														intent.setDataAndType(Uri.fromFile(file), mimeType);
														System.out.println(file.getPath() + "**" + mimeType);
														startActivity(intent);
													}

													@Override
													public void onFailure(Throwable t, int errorNo,
															String strMsg) {
														hideLoadBar();
														toast("下载失败");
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
			// An address or chance page arrived. setlist is needed because getaddresslistdata can
			// swap addresslist for a new list object.
			case 2:
				addressAd.setlist(addresslist);
				break;
			default:
				break;
			}
			reData();
		}
	};
	protected ArrayList<Crm_Product_Model> chancelist = new ArrayList<Crm_Product_Model>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_clientdetails);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		Intent in = this.getIntent();
		filePath = "";
		_id = in.getStringExtra("id");
		if (_id == null) {
			_id = in.getStringExtra("_id");
			getDataById(_id);
		} else {
			init();
		}
	}

	/**
	 * Fetches the order on a worker thread, parses Content with Gson and stores the model in the
	 * shared map under its Id, then calls init on the UI thread. init looks the order up by _id,
	 * so the returned Id has to match the requested one.
	 */
	void getDataById(final String id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(C.api.createOrder + id);
					String userjson = conn.get();
					if (userjson == null) {
						handler.sendEmptyMessage(HTTP_ERROR);
					} else {
						JSONObject json = new JSONObject(userjson);
						if (!json.getBoolean("Flag")) {
							Message m = new Message();
							Bundle b = new Bundle();
							b.putString("data", json.getString("Content"));
							m.setData(b);
							m.what = JSON_FALSE;
							handler.sendMessage(m);
						}
						JSONObject jsonContent = json
								.getJSONObject("Content");
						Crm_Order_Model model = getGson().fromJson(
								jsonContent.toString(), Crm_Order_Model.class);
						CrmModel.getmodel().getmap().put(model.getId(), model);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								init();
							}
						});
					}
				} catch (Exception e) {
					// Any failure in this thread, network or parsing, is reported as JSON_ERROR.
					handler.sendEmptyMessage(JSON_ERROR);
				}
			}
		}).start();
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
	/**
	 * Needs the order in the CrmModel map under _id; without it the lookup gives null and getId
	 * throws. initview must run before the trace and tag views are styled, and initdata runs last
	 * because its replies use those views.
	 */
	void init() {
		in.setDuration(300);
		out.setDuration(300);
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
		mModlel = (Crm_Order_Model) CrmModel.getmodel().getmap().get(_id);
		relid = mModlel.getId();
		ownerId = mModlel.getCustomer().getId();
		name = "订单号 ：" + ((Crm_Order_Model) CrmModel.getmodel().getmap().get(relid))
				.getOrderId();
		initview();
		clientdetails_trace.setGravity(Gravity.CENTER_VERTICAL);
		clientdetails_trace.setBackgroundColor(Color.parseColor("#00000000"));
		clientdetails_trace.setTextColor(Color.WHITE);
		// An item tap stores the chosen record tag for the next post and hides the tag panel.
		taglistview.setDividerHeight(0);
		taglistview.setAdapter(new StringAdapter(taglist, UiOrderDetils.this));
		taglistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tagid = UiOrderDetils.this.taglist.get(position).getId();
				tagview.setVisibility(View.GONE);

			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in = new Intent();
				Bundle b = new Bundle();
				b.putSerializable("s", recordlist.get(position));
				in.putExtra("n", position);
				in.putExtra("b", b);
				in.setClass(UiOrderDetils.this, RecordDetailes.class);
				// The record's position is passed as "n", and the detail screen sends it back.
				// onActivityResult uses it to patch the matching recordlist entry.
				startActivityForResult(in, RECORD_DETAIL);
			}
		});

		editmessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		initdata();
	}

	/**
	 * Finds and wires every view used later, so it must run before initdata or any handler message
	 * that touches views.
	 */
	void initview() {
		findViewById(R.id.clientrecordbutton_layout).setVisibility(View.GONE);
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
		findViewById(R.id.clientdetails_tracelayout).setVisibility(View.GONE);
		crm_attention = (TextView) findViewById(R.id.crm_attention);
		crm_attention.setOnClickListener(this);
		// Follow state 0 or 1 sets the attention label. Any other value leaves the label from the
		// layout.
		switch (((Crm_Order_Model) CrmModel.getmodel().getmap().get(relid))
				.getIntFollow()) {
		case 0:
			crm_attention.setText("+关注");
			break;
		case 1:
			crm_attention.setText("+已关注");
			break;
		default:
			break;
		}
		// Opens UiPrincipal for this order, passing its id and CrmType.Order.
		findViewById(R.id.crm_follow).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(UiOrderDetils.this, UiPrincipal.class);
				in.putExtra("Id", relid);
				in.putExtra("type", CrmType.Order);
				startActivity(in);
			}
		});
		tagview = (LinearLayout) findViewById(R.id.tagview);
		taglistview = (ListView) findViewById(R.id.taglist);
		back = (TextView) findViewById(R.id.UiClientDetailslist_back);
		listview = (ListView) findViewById(R.id.uiclientdetailslist);
		detailiconlayout = (FrameLayout) findViewById(R.id.detailiconlayout);
		detailiconlayout.setVisibility(View.GONE);
		clientrecordlayout = (LinearLayout) findViewById(R.id.clientrecordlayout);
		clientrecordlayout.setBackgroundColor(getResources().getColor(
				R.color.white));
		clientSignlayout = (LinearLayout) findViewById(R.id.clientSignlayout);
		Signtext1 = (TextView) findViewById(R.id.Signtext1);
		Signtext2 = (TextView) findViewById(R.id.Signtext2);
		crm_icon_Opportunity = (TextView) findViewById(R.id.clientdetails_Opportunity);
		Signtext2.setText("合同");
		uiDetaiContractList = (PullToRefreshListView) findViewById(R.id.uiclientdetaicontractlslist);
		right = (TextView) findViewById(R.id.clientdetails_right);
		usernametext = (TextView) findViewById(R.id.thisusername);
		icon = (ExpandImageView) findViewById(R.id.detailicon);
		detailicon_text = (TextView) findViewById(R.id.detailicon_text);
		detailicon_text.setText(R.string.crm_Opportunity);
		detailicon_text.setTypeface(gettypeface());
		detailicon_text.setVisibility(View.GONE);
		icon.setVisibility(View.GONE);
		usernametext.setText(username);
		usernametext.setTextColor(Color.WHITE);
		addresslistview = (PullToRefreshListView) findViewById(R.id.uiclientdetaiconaddressslist);
		// The list loads more when scrolled to the end, not when pulled up.
		addresslistview.setPullLoadEnabled(false);
		addresslistview.setScrollLoadEnabled(true);

		clientdetails_trace = (TextView) findViewById(R.id.clientdetails_trace);

		usericon = (RoundedImageView) findViewById(R.id.imageView1);
		recordtext1 = (TextView) findViewById(R.id.recordtext1);
		recordtext2 = (TextView) findViewById(R.id.recordtext2);
		addresstext1 = (TextView) findViewById(R.id.clientdetails_address_text1);
		addresstext2 = (TextView) findViewById(R.id.clientdetails_address_text2);
		crm_icon_address = (TextView) findViewById(R.id.clientdetails_address);
		recordtext1.setTextColor(getResources().getColor(R.color.bule_title));
		recordtext2.setTextColor(getResources().getColor(R.color.bule_title));
		Signtext1.setTextColor(getResources().getColor(R.color.black_1));
		Signtext2.setTextColor(getResources().getColor(R.color.black_1));
		addresstext2.setTextColor(getResources().getColor(R.color.black_1));
		addresstext1.setTextColor(getResources().getColor(R.color.black_1));

		crm_icon_address.setTextColor(getResources().getColor(R.color.black_1));
		crm_icon_Record = (TextView) findViewById(R.id.clientdetails_Record);
		crm_icon_Record.setTextColor(getResources().getColor(R.color.bule_title));
		client_details_address_layout = (LinearLayout) findViewById(R.id.clientaddresslayout);
		clientlayout = (RelativeLayout) findViewById(R.id.clientlayout);
		crm_icon_Opportunity
				.setTextColor(getResources().getColor(R.color.black_1));
		more = (TextView) findViewById(R.id.UiClientDetailslist_more);
		chancelistview = (PullToRefreshListView) findViewById(R.id.uiclientdetaiconchancelist);
		chancelistview.setPullLoadEnabled(false);
		chancelistview.setScrollLoadEnabled(true);
		more.setText(R.string.crm_mune);
		clientlayout.setOnClickListener(this);
		editmessage = (EditText) findViewById(R.id.editmessage);
		label = (TextView) findViewById(R.id.crm_label);
		plus = (TextView) findViewById(R.id.crm_plus);

		label.setText(R.string.crm_Label);
		client_details_address_layout.setOnClickListener(this);
		crm_icon_Record.setText(R.string.crm_Record);
		crm_icon_Opportunity.setText(R.string.crm_Opportunity);
		crm_icon_address.setText(R.string.crm_address);
		back.setText(R.string.back);

		clientdetails_title = (TextView) findViewById(R.id.clientdetails_title);
		clientdetails_title.setText("订单详情");
		client_details_more_layout = (LinearLayout) findViewById(R.id.client_details_more_layout);
		client_details_more_layout.setOnClickListener(this);
		clientdetails_title.setOnClickListener(this);
		clientSignlayout.setOnClickListener(this);
		client_details_more_layout.setVisibility(View.GONE);
		more.setOnClickListener(this);
		more.setVisibility(View.GONE);
		label.setOnClickListener(this);
		plus.setOnClickListener(this);
		plus.setText(R.string.keyborad);
		plus.setTypeface(AppUtil.gettypeface(UiOrderDetils.this));

		soundtext = (TextView) findViewById(R.id.soundtext);

		// Empty text shows a toast. Otherwise sendRecard gets a location and then posts the text.
		// Returning false leaves the key event to the default handling as well.
		editmessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (editmessage.getText().toString().equals("")) {
					toast("请填写内容");
				} else {
					showLoadBar();
					sendRecard();
				}
				return false;
			}
		});

		recording_container = (RelativeLayout) findViewById(R.id.recording_container);
		// A click listener makes the recording overlay consume taps, so views under it do not
		// react during a recording.
		recording_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Touches on soundtext drive the recorder, which uses the hint, mic image and container
		// for feedback and calls doneRecord with the file path when it finishes.
		pressToSpeakListen = new PressToSpeakListen(UiOrderDetils.this, plus,
				(TextView) findViewById(R.id.recording_hint),
				(ImageView) findViewById(R.id.mic_image), recording_container);
		soundtext.setOnTouchListener(pressToSpeakListen);
		pressToSpeakListen.setDoneRecordListener(this);

		clientrecordlayout.setOnClickListener(this);
		back.setOnClickListener(this);
		settexttypeface(back, more, right,

		clientdetails_trace, label, crm_icon_Record, crm_icon_address,
				crm_icon_Opportunity);
		addresslistview.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent in = new Intent();
						in.putExtra("id", addresslist.get(position).getId());
						in.setClass(UiOrderDetils.this, UiAddressDetails.class);
						startActivity(in);
					}
				});

		addresslistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

		// Pull-down resets to page 0 and replaces the list, and pull-up asks for the next page and
		// appends. With kind 3, page 1 builds "kind=3&sort=1&kw=&size=100&page=1". Both go through
		// getaddresslistdata, so results land in addresslist.
		chancelistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						chancepage = 0;
						getaddresslistdata(
								false,
								C.api.crmchancelist + "kind=" + chancekind
										+ "&sort=1" + "&kw=&size="
										+ chancesize + "&page=" + chancepage);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						chancepage++;
						chancelistview.getFooterLoadingLayout().setVisibility(
								View.VISIBLE);
						getaddresslistdata(
								true,
								C.api.crmchancelist + "kind=" + chancekind
										+ "&sort=1" + "&kw=&size="
										+ chancesize + "&page=" + chancepage);
					}

				});

		uiDetaiContractList.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent in = new Intent();
						in.putExtra("id", Contractlist.get(position).getId());
						in.setClass(UiOrderDetils.this, UiContractDetails.class);
						startActivity(in);
					}
				});

	}

	/**
	 * Runs on a worker thread in a fixed order: the order, then its records, then record tags,
	 * then tag groups, then CONTENT. A null record reply skips the tag steps and sends HTTP_ERROR.
	 */
	void initdata() {
		showLoadBar();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(C.api.createOrder
							+ relid);
					String orderJson = conn.get();
					if (orderJson == null) {
						handler.sendEmptyMessage(HTTP_ERROR);
					} else {
						JSONObject fieldJson = new JSONObject(orderJson);
						// A false Flag sends CONTENT with the server text, so the adapters are
						// built over whatever the lists hold.
						if (!fieldJson.getBoolean("Flag")) {
							Message m = new Message();
							Bundle b = new Bundle();
							b.putString("data", fieldJson.getString("Content"));
							m.setData(b);
							m.what = CONTENT;
							handler.sendMessage(m);
						} else {
							// reData reads this parsed copy to fill the header.
							mOrder = getGson().fromJson(
									fieldJson.getString("Content"),
									Crm_Order_Model.class);
							// Asks for page 1 with the large size, so every record of the order
							// comes in one reply.
							conn = new HttpClientUtil(C.api.getclientRecord
									+ "relid=" + relid + "&kw=&size=" + size
									+ "&page=" + page);
							String content = conn.get();
							if (content != null) {
								JSONObject json = new JSONObject(content);
								if (json.getBoolean("Flag")) {
									JSONObject jsoncontent = json
											.getJSONObject("Content");
									final JSONArray temparr = jsoncontent
											.getJSONArray("List");
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											recordtext1.setText(temparr.length()
													+ "");
										}
									});
									final List<ClientRecord> newlist = new ArrayList<ClientRecord>();
									for (int i = 0; i < temparr.length(); i++) {
										JSONObject temp = temparr
												.getJSONObject(i);
										JSONArray ids = temp
												.getJSONArray("Tags");
										String tagid;
										// Only the first tag's Id is kept, and an empty Tags array
										// gives "".
										if (ids.length() > 0) {
											tagid = ids.getJSONObject(0)
													.getString("Id");
										} else {
											tagid = "";
										}

										// The creator name of every record is set to
										// User.username.
										ClientRecord cr = new ClientRecord(temp
												.getString("Id"), temp
												.getString("Date"), temp
												.getJSONObject("Location")
												.getString("Address"), temp
												.getJSONObject("Voice")
												.getString("Path"), temp
												.getJSONObject("Voice")
												.getString("Timer"), temp
												.getBoolean("IsTop"), temp
												.getString("Text"), temp
												.getJSONObject("Count").getInt(
														"Reply"), temp
												.getJSONObject("Count").getInt(
														"Top"), User.username,
												tagid, temp
														.getString("CreatorId"));
										cr.setImgJson(temp
												.getString("Imgs"));
										cr.setFileJson(temp
												.getString("Files"));
										cr.setDevice(temp
												.getJSONObject("Device")
												.getString("Mode"));
										log("手机标示：", cr.getDevice() + "***");
										// The returned array is unused. The call throws when Imgs
										// is missing or not an array, which ends the whole load
										// with JSON_ERROR.
										temp.getJSONArray("Imgs");
										newlist.add(cr);
									}
									// The list contents are swapped on the UI thread, so the
									// adapter never sees a partly filled list.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											recordlist.clear();
											recordlist.addAll(newlist);
											if (cldetad != null)
												cldetad.notifyDataSetChanged();
										}
									});
								}
								conn = new HttpClientUtil(C.api.Recordtag);
								String contetn = conn.get();
								JSONObject j = new JSONObject(contetn);
								if (j.getBoolean("Flag")) {
									JSONObject jj = j
											.getJSONObject("Content");
									JSONArray item = jj.getJSONArray("Items");
									// Each record tag goes both into taglist for the picker and
									// into AppUtil's tag map.
									for (int i = 0; i < item.length(); i++) {
										taglist.add(new StringModel(item
												.getJSONObject(i).getString(
														"Id"), item
												.getJSONObject(i).getString(
														"Name")));
										AppUtil.settagmap(
												item.getJSONObject(i)
														.getString("Id"), item
														.getJSONObject(i)
														.getString("Name"));
									}
								}
								conn = new HttpClientUtil(C.api.gettag
										+ "type=1&kw=");
								String contenttag = conn.get();
								if (contenttag != null) {
									JSONObject tagjson = new JSONObject(
											contenttag);
									if (tagjson.getBoolean("Flag")) {
										JSONArray jsonarray = tagjson
												.getJSONArray("Content");
										Tag.list.clear();
										// Only group 0 is read. Tag.list is cleared just above, so
										// the size check passes and that group's items are added.
										for (int i = 0; i < 1; i++) {
											JSONObject tagj = jsonarray
													.getJSONObject(i);
											TagModel tag = new TagModel();
											tag.setId(tagj.getString("Id"));
											tag.setName(tagj.getString("Name"));
											List<StringModel> templist = new ArrayList<StringModel>();
											JSONArray ja = tagj
													.getJSONArray("Items");
											for (int k = 0; k < ja.length(); k++) {
												templist.add(new StringModel(ja
														.getJSONObject(k)
														.getString("Id"), ja
														.getJSONObject(k)
														.getString("Name")));
											}
											if (Tag.list.size() == 0) {
												Tag.list.addAll(templist);
											}
										}
									}
								}
								// Sent once every step has finished, so the handler can build all
								// adapters at once.
								handler.sendEmptyMessage(CONTENT);
							} else {
								handler.sendEmptyMessage(HTTP_ERROR);
							}
						}
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(JSON_ERROR);
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(HTTP_ERROR);
				}
			}
		}).start();

	}

	/**
	 * Loads one page from url. When isup is false it starts a new addresslist and resets
	 * addresspage, otherwise it appends, and then it sends message 2. A false Flag or null reply
	 * lowers addresspage and reports an error. Other exceptions are only printed.
	 */
	void getaddresslistdata(final boolean isup, final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(url);
					String addresscontent = conn.get();
					if (addresscontent != null) {
						JSONObject addressjson = new JSONObject(addresscontent);
						if (addressjson.getBoolean("Flag")) {
							JSONObject jsoncontent = addressjson
									.getJSONObject("Content");
							JSONArray addressarray = jsoncontent
									.getJSONArray("List");
							if (!isup) {
								addresspage = 0;
								addresslist = new ArrayList<Crm_address_model>();
								addresslist.clear();
							}
							for (int i = 0; i < addressarray.length(); i++) {
								JSONObject temp = addressarray.getJSONObject(i);
								addresslist.add(new Crm_address_model(temp
										.getString("Id"), temp
										.getString("Name"), temp
										.getString("EnName"), temp
										.getString("Job"),
										temp.getString("Com"), temp
												.getString("Avatar"), temp
												.getJSONObject("Link")
												.getString("Tel"), temp
												.getJSONObject("Link").getString(
														"Mobile"), temp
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
							addresspage--;
							handler.sendEmptyMessage(JSON_ERROR);
						}
					} else {
						addresspage--;
						handler.sendEmptyMessage(HTTP_ERROR);
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}).start();
	}

	/**
	 * Appends records from a Content array to recordlist and sends RECARDSEND. That message is
	 * sent whenever the reply is non-null, even when Flag is false.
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

								ClientRecord cr = new ClientRecord(temp
										.getString("Id"), temp
										.getString("Date"), temp.getJSONObject(
										"Location").getString("Address"), temp
										.getJSONObject("Voice")
										.getString("Path"), temp
										.getJSONObject("Voice")
										.getString("Timer"), temp
										.getBoolean("IsTop"), temp
										.getString("Text"), temp.getJSONObject(
										"Count").getInt("Reply"), temp
										.getJSONObject("Count").getInt("Top"),
										"蔡少芬", tagid, temp.getString("CreatorId"));
								cr.setDevice(temp
										.getJSONObject("Device")
										.getString("Mode"));
								log("手机标示：", cr.getDevice() + "***");
								temp.getJSONArray("Imgs");
								recordlist.add(cr);
							}
						}
						handler.sendEmptyMessage(RECARDSEND);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(JSON_ERROR);
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(HTTP_ERROR);
				}
			}
		}).start();
	}

	/**
	 * Handles clicks on the screen's views. Whatever was clicked, the last step shows the edit bar
	 * only while the record list is visible and otherwise hides the file panel.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The camera writes to superspace.jpg on external storage. Deleting an old copy first
		// means the TAKE_PHOTO result, which checks that the file exists, sees only a new photo.
		case R.id.takephone:
			Intent intent_photo = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/superspace.jpg");
			if (f.exists()) {
				f.delete();
			}
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								"superspace.jpg")));
				startActivityForResult(intent_photo, TAKE_PHOTO);
			} else {
				Toast.makeText(UiOrderDetils.this, "sd不存在", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// SEND_IMG's result uploads whatever C.selectList holds as images.
		case R.id.getimg:
			Intent intent1 = new Intent(UiOrderDetils.this,
					LocalAlbum.class);
			startActivityForResult(intent1, SEND_IMG);
			break;
		case R.id.editmessage:
			crm_file_layout.setVisibility(View.GONE);
			break;
		case R.id.UiClientDetailslist_back:
			finish();
			break;
		// A new menu popup is built on every tap before the isShowing check.
		case R.id.UiClientDetailslist_more:
			getpopwindows(gettitlepopview(), true);
			if (p.isShowing()) {
				p.dismiss();
			} else {
				p.showAsDropDown((View) clientdetails_title.getParent());
			}
			break;
		// Opens UiNewOrder with request code 5. A result code of 5 makes onActivityResult reload
		// everything through initdata.
		case R.id.clientlayout:
			Intent in = new Intent();
			in.putExtra("id", relid);
			in.putExtra("ownerId", ownerId);
			in.setClass(this, UiNewOrder.class);
			startActivityForResult(in, 5);
			break;
		// Status popup listing Tag.list, sized from the trace view by getpopwindows.
		case R.id.clientdetails_trace:
			getpopwindows(getlabe(), false);
			if (p.isShowing()) {
				p.dismiss();
			} else {
				p.showAsDropDown(clientdetails_trace);
			}
			break;
		// The shared model toggles the follow state. Its callback sets the label from the new
		// state, 0 or 1, and hides the loading bar.
		case R.id.crm_attention:
			showLoadBar();
			((Crm_Order_Model) CrmModel.getmodel().getmap()
					.get(relid)).setAttention(uiHandler,
					new Crm_Attention_Interface() {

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
							default:
								break;
							}
							hideLoadBar();
						}
					});
			break;

		// initclicklayout takes the selected tab's four views first, then the other tabs' groups.
		// Each tab shows its own list and hides the other three.
		case R.id.clientrecordlayout:
			initclicklayout(recordtext1, recordtext2, crm_icon_Record,
					clientrecordlayout, Signtext1, Signtext2,
					crm_icon_Opportunity, clientSignlayout, addresstext1,
					addresstext2, crm_icon_address, client_details_address_layout);
			listview.setVisibility(View.VISIBLE);
			addresslistview.setVisibility(View.GONE);
			chancelistview.setVisibility(View.GONE);
			uiDetaiContractList.setVisibility(View.GONE);
			break;
		case R.id.clientSignlayout:
			initclicklayout(Signtext1, Signtext2, crm_icon_Opportunity,
					clientSignlayout, recordtext1, recordtext2, crm_icon_Record,
					clientrecordlayout, addresstext1, addresstext2,
					crm_icon_address, client_details_address_layout);
			listview.setVisibility(View.GONE);
			chancelistview.setVisibility(View.GONE);
			addresslistview.setVisibility(View.GONE);
			uiDetaiContractList.setVisibility(View.VISIBLE);
			break;
		case R.id.clientaddresslayout:
			initclicklayout(addresstext1, addresstext2, crm_icon_address,
					client_details_address_layout, Signtext1, Signtext2,
					crm_icon_Opportunity, clientSignlayout, recordtext1,
					recordtext2, crm_icon_Record, clientrecordlayout);

			addresslistview.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			chancelistview.setVisibility(View.GONE);
			uiDetaiContractList.setVisibility(View.GONE);
			break;

		case R.id.crm_label:
			if (tagview.getVisibility() == View.VISIBLE) {
				tagview.setVisibility(View.GONE);
			} else {
				tagview.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.crm_plus_file:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			if (crm_file_layout.getVisibility() == View.VISIBLE) {
				crm_file_layout.setVisibility(View.GONE);
			} else {
				crm_file_layout.setVisibility(View.VISIBLE);
			}
			break;
		// Switches between voice and keyboard input. When switching to text, editmessage is made
		// visible first, so the inner check toggles the keyboard on. When switching to voice it is
		// gone, so the keyboard is hidden.
		case R.id.crm_plus:
			crm_file_layout.setVisibility(View.GONE);
			if (soundtext.getVisibility() == View.VISIBLE) {
				soundtext.setVisibility(View.GONE);
				editmessage.setVisibility(View.VISIBLE);
				editmessage.setFocusable(true);
				editmessage.requestFocus();
				plus.setText(R.string.recorddown);
				if (editmessage.getVisibility() == View.VISIBLE) {
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			} else {

				soundtext.setVisibility(View.VISIBLE);
				editmessage.setVisibility(View.GONE);
				plus.setText(R.string.keyborad);
				if (editmessage.getVisibility() == View.VISIBLE) {
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			break;
		// File picker. SEND_FILE's result takes the chosen URI's path and uploads it as a file.
		case R.id.getfile:
			Intent fileIntent = new Intent(UiOrderDetils.this,
					UiExplorerFile.class);
			fileIntent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
			startActivityForResult(fileIntent, SEND_FILE);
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
	 * Builds the record form from the text box, upload buffers, tag and location. The Tags and
	 * Location placeholders are replaced further down. A pending voice must be at least 1000 long,
	 * otherwise the post stops with a toast and the loading bar stays shown.
	 */
	private void sendContent() {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("Files", httpFilePath.toString());
		map.put("Images", buffer.toString());
		map.put("Type", "1");
		map.put("RelId", relid);
		map.put("Text", editmessage.getText().toString());
		map.put("Tags", "");
		map.put("Location", "");
		map.put("Device", Device);
		if (recordPath != null) {
			if (Integer.parseInt(recordTime) < 1000) {
				toast("录音时间太短");
				return;
			}
			// Voice is sent as "path|time", for example "/v/1.amr|3200".
			map.put("Voice", recordPath + "|" + recordTime);
		} else {
			map.put("Voice", "");
		}
		map.put("Tags", tagid);
		// Location is posted as "coords|Address|IP".
		map.put("Location", coords + "|" + Address + "|" + IP);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(C.api.Record);
					String content = conn.post(map);
					// The upload buffers and selection are reset as soon as the post returns, so a
					// failed post also drops its attachments.
					buffer = new StringBuffer();
					httpFilePath = new StringBuffer();
					C.selectList.clear();
					if (content != null) {
						final JSONObject json = new JSONObject(content);
						if (json.getBoolean("Flag")) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									toast("成功");
									try {
										// Builds the new record locally from the server Id and
										// puts it at the top, so it appears without a reload. Its
										// date is empty.
										ClientRecord cr = new ClientRecord(
												json.getString("Id"), "",
												DeviceType, "",
												"", false, editmessage
														.getText().toString(),
												0, 0, User.username, tagid,
												User.userid);
										cr.setFileJson(tempFilejdon);
										tempFilejdon = "";
										filePath = "";
										cr.setImgJson(tempImgjdon);
										tempImgjdon = "";
										cr.setAddress(Address);
										cr.setVoicetime(recordTime);
										cr.setVoive(adcardRecordPath);
										cr.setDevice(DeviceType);
										recordPath = null;
										recordlist.add(0, cr);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									recordPath = null;
									adcardRecordPath = null;
									cldetad.setlist(recordlist);
									editmessage.setText("");
									hideLoadBar();
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									toast("失败");
									hideLoadBar();
								}
							});
						}
					} else {
						sendFailed();
					}
				} catch (Exception e) {
					sendFailed();
				}
			}
		}).start();
	}


	/**
	 * Menu with two actions, each started with request code 5, that pass relid as both cid and
	 * chanceid, and a cancel item. Each item dismisses the popup.
	 */
	View gettitlepopview() {
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		l.addView(getpopitem(R.string.crm_newOpportunity, "添加联系人",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.setClass(UiOrderDetils.this,
								UiSelectAddress.class);
						in.putExtra("id", "0");
						in.putExtra("cid", relid);
						in.putExtra("chanceid", relid);
						in.putExtra("clientid", clientId);
						in.putExtra("chancename", username);
						startActivityForResult(in, 5);
						p.dismiss();
					}
				}));

		l.addView(getpopitem(R.string.crm_newaddres, "新建合同",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.setClass(UiOrderDetils.this,
								UiNewContract.class);
						in.putExtra("id", "0");
						in.putExtra("cid", relid);
						in.putExtra("chanceid", relid);
						in.putExtra("chancename", username);
						startActivityForResult(in, 5);
						p.dismiss();
					}
				}));
		l.addView(getpopitem(R.string.crm_cancel, "取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				p.dismiss();
			}
		}));
		return l;
	}

	/**
	 * Fetches the client by relid on a worker thread and copies its fields into a local map. When
	 * Tags is not empty, the first tag's TagId goes on the trace view.
	 */
	void getclientdata() {
		final Map<String, Object> usermap = new HashMap<String, Object>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(C.api.Client + relid);
					String userjson = conn.get();
					if (userjson != null) {
						JSONObject j = new JSONObject(userjson);
						if (j.getBoolean("Flag")) {
							JSONObject jj = j.getJSONObject("Content");
							usermap.put("Id", jj.getString("Id"));
							usermap.put("ShortName", jj.getString("ShortName"));
							usermap.put("FullName", jj.getString("FullName"));
							usermap.put("OwnerId", jj.getString("OwnerId"));
							usermap.put("Address", jj.getString("Address"));
							usermap.put("Website", jj.getString("Website"));
							usermap.put("CustNo", jj.getString("CustNo"));
							usermap.put("Desc", jj.getString("Desc"));
							usermap.put("Create", jj.getJSONObject("Date")
									.getString("Create"));
							usermap.put("LastEdit", jj.getJSONObject("Date")
									.getString("LastEdit"));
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
	 * Tag picker over Tag.list. A pick posts state=tag Id and old=rezhuangtaiid with an empty
	 * body. On success the trace view shows the tag name, and otherwise the server's Content is
	 * shown as a toast.
	 */
	View getlabe() {
		ListView l = new ListView(this);
		l.setAdapter(new StringAdapter(Tag.list,this));
		l.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				p.dismiss();
				final Map<String, Object> usermap = new HashMap<String, Object>();
				showLoadBar();
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							conn = new HttpClientUtil(C.api.reclientzhuangtai
									+ relid + "?state="+Tag.list.get(position).getId()
									+ "&old=" + rezhuangtaiid);
							String re = conn.post(usermap);
							if (re != null) {
								try {
									final JSONObject json = new JSONObject(re);
									if (json.getBoolean("Flag")) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												toast("修改成功");
												clientdetails_trace
														.setText(Tag.list.get(position).getName()
																+ "  "
																+ getResources()
																		.getString(
																				R.string.crm_down));
												hideLoadBar();
											}
										});
									} else {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												try {
													toast(json
															.getString("Content"));
													hideLoadBar();
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
									}
								} catch (JSONException e) {
									handler.sendEmptyMessage(JSON_ERROR);
									e.printStackTrace();
								}
							} else {
								handler.sendEmptyMessage(HTTP_ERROR);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		return l;
	}

	/**
	 * The menu popup is full width. The status popup is as wide as the trace view and five times
	 * its height, so a 200x40 view gives 200x200. Being focusable, closing on outside touches and
	 * having a background lets outside taps and back dismiss it.
	 */
	void getpopwindows(View l, boolean isfull) {
		if (isfull) {
			p = new PopupWindow(l, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			p = new PopupWindow(l, clientdetails_trace.getWidth(),
					clientdetails_trace.getHeight() * 5);
		}
		p.setFocusable(true);
		p.setOutsideTouchable(true);
		PaintDrawable d = new PaintDrawable();
		d.setAlpha(5);
		p.setBackgroundDrawable(d);
	}

	/**
	 * Inflates one popup row. An id of 0 leaves the row's icon text unset.
	 */
	View getpopitem(int id, String s, View.OnClickListener li) {
		View v = getLayoutInflater().inflate(R.layout.item_popwindows, null);
		TextView t2 = (TextView) v.findViewById(R.id.pop_item_text);
		TextView img1 = (TextView) v.findViewById(R.id.pop_item_img);
		t2.setText(s);
		if (id != 0) {
			img1.setText(id);
			img1.setTypeface(AppUtil.gettypeface(UiOrderDetils.this));
		}
		v.setOnClickListener(li);
		return v;
	}

	// 参数按四个一组：前一组高亮为选中，其余各组恢复为未选中
	void initclicklayout(View... v) {
		((TextView) v[0]).setTextColor(getResources().getColor(R.color.bule_title));
		((TextView) v[1]).setTextColor(getResources().getColor(R.color.bule_title));
		((TextView) v[2]).setTextColor(getResources().getColor(R.color.bule_title));
		// The first four arguments are the selected group: three texts turned blue and a layout
		// with a white background.
		v[3].setBackgroundColor(getResources().getColor(R.color.white));
		// Each index before the start of a group resets that group. With 12 views, i=3 resets
		// v[4..7], i=7 resets v[8..11], and i=11 fails the i < length-1 test.
		for (int i = 0; i < v.length; i++) {
			if ((i + 1) % 4 == 0 && i < v.length - 1) {
				((TextView) v[i + 1]).setTextColor(getResources().getColor(
						R.color.black_1));
				((TextView) v[i + 2]).setTextColor(getResources().getColor(
						R.color.black_1));
				((TextView) v[i + 3]).setTextColor(getResources().getColor(
						R.color.black_1));
				v[i + 4].setBackgroundColor(getResources().getColor(
						R.color.white));
			}
		}
	}

	/**
	 * Toggles praise on record n. The row view is found by its offset from the first visible row,
	 * so position 7 with first visible 5 is child 2. A praised record posts istop=0 and the count
	 * goes down by one. Otherwise it posts istop=1 and the count goes up by one.
	 */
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
									+ list.get(n).getId() + "?istop=" + 0);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("istop", 0);
							String content = conn.post(map);
							if (content != null) {
								JSONObject json = new JSONObject(content);
								if (json.getBoolean("Flag")) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											((TextView) v)
													.setText(R.string.crm_praise);
											toast("成功");
											// The count is parsed from the row's text, so "5"
											// becomes "4".
											tt.setText((Integer.parseInt(tt
													.getText().toString()) - 1)
													+ "");
											list.get(n).setIspraise(false);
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
								// Called after any non-null reply to let the praise control take
								// taps again. A null reply or a parse error goes to praiseFailed
								// instead.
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
			} else {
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
											tt.setText((Integer.parseInt(tt
													.getText().toString()) + 1)
													+ "");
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
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		reData();
	}

	/**
	 * Fills the header from mOrder once it and the header views exist. Two products priced "12.5"
	 * with count 2 and "3" with count 1 give a total of 28.0.
	 */
	void reData() {
		if (cldetad != null)
			cldetad.notifyDataSetChanged();
		if (mOrder != null && clientdetails_trace != null
				&& usernametext != null) {
			Crm_Order_Model model = mOrder;
			String name = "订单号 ："+model.getOrderId();
			double price = 0;
			System.out.println(model.getProducts().size());
			// The sum is kept as a double, so fractional prices are kept. Price strings must parse
			// as doubles, or this throws on the UI thread.
			for (int i = 0; i < model.getProducts().size(); i++) {
				double d = (double) model.getProducts().get(i).getCount();
				price = Double.parseDouble(model.getProducts().get(i)
						.getPrice())
						* d + price;
			}
			clientdetails_trace.setText("负责人：" + model.getOwner().getName()
					+ "\n总金额：" + price);
			usernametext.setTextSize(15);
			usernametext.setText(name);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (data.getStringExtra("ok").equals("ok")) {
				recordlist.get(data.getIntExtra("n", 0)).setCommentsum(
						data.getIntExtra("sum", 0));
				recordlist.get(data.getIntExtra("n", 0)).setIspraise(
						data.getBooleanExtra("istop", false));
				recordlist.get(data.getIntExtra("n", 0)).setPraisesum(
						Integer.parseInt(data.getStringExtra("topsum")));
				cldetad.setlist(recordlist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(requestCode + "***" + resultCode);
		switch (requestCode) {
		case 5:
			if (resultCode == 5) {
				initdata();
			}
			try {
				if (data.getStringExtra("ok").equals("ok")) {
					recordlist.get(data.getIntExtra("n", 0)).setCommentsum(
							data.getIntExtra("sum", 0));
					recordlist.get(data.getIntExtra("n", 0)).setIspraise(
							data.getBooleanExtra("istop", false));
					recordlist.get(data.getIntExtra("n", 0)).setPraisesum(
							Integer.parseInt(data.getStringExtra("topsum")));
					cldetad.setlist(recordlist);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The picked path goes into C.selectList and is uploaded as a file, with type 1.
		case SEND_FILE:
			try {
				Uri pathUri = data.getData();
				String path = pathUri.getPath();
				System.out.println(pathUri.toString());
				System.out.println(path);
				filePath = path;
				C.selectList.add(path);
				sendfile(1);
			} catch (Exception e) {
			}
			break;

		case SEND_IMG:
			sendfile(0);
			break;

		// Uploads the photo only if the camera wrote the file.
		case TAKE_PHOTO:
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/superspace.jpg");
			if (f.exists()) {
				C.selectList.add(Environment.getExternalStorageDirectory()
						+ "/superspace.jpg");
				sendfile(0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies C.selectList into files and clears it, then uploads them as a batch. Each file's
	 * reply JSON is added to buffer or httpFilePath and to jsonarr. A reply of "0" marks the end
	 * of the batch, which calls sendRecard and stores jsonarr for the local record. An empty
	 * selection does nothing.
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
		if (list.size() != 0) {
			showLoadBar();
			AfinalUploadFile.startUploadFiles(
					C.api.crmUploadImg + C.userId
							+ "?isthumb=1&width=500&height=500", list,
					new UploadFileCallBack() {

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
								log("shangchuan ", result);
								try {
									JSONObject json = new JSONObject(result);
									switch (type) {
									case 0:
										// An image reply with Name a.jpg, Path /u/a.jpg and Thumb
										// /u/t.jpg appends "a.jpg|/u/a.jpg|/u/t.jpg|^".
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
										httpFilePath.append(json
												.getString("Path") + "|");
										httpFilePath.append(json
												.getString("Size"));
										jsonarr.put(new JSONObject(result));
										break;
									default:
										break;
									}
								} catch (JSONException e) {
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
	 * Shows the empty-message view in place of the record list, with REFECH as its code and a
	 * retry listener that does nothing.
	 */
	void error() {
		shownomsgview(REFECH, 0, R.id.uiclientdetailslist, R.id.nomsglayout,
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
		} else {
			adcardRecordPath = path;
			showLoadBar();
			UploadFile up = new UploadFile(path, C.api.crmupload
					+ C.userId + "?isthumb=1&width=0&height=0");
			up.setupProgreeslister(new UploadFile.updateprogress() {

				@Override
				public void upProgress(Integer value, String re, TextView v) {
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
					default:
						break;
					}

				}
			});
		}

	}

	/**
	 * Gets a location first and posts only when that succeeds. The callback's values are not used
	 * here; sendContent reads coords, Address and IP. A location error hides the loading bar and
	 * shows the error text.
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
