/*
 * Shows one sales opportunity: a header with its name, price, expected signing date and customer,
 * and three tabs listing its follow-up records, contacts and contracts. onCreate either reads the
 * opportunity already cached in CrmModel's map under relid or fetches it first with getDataById,
 * and then runs init, initview and initdata in that order. initdata makes a chain of background
 * GET requests and posts message 0 to the main-thread handler, which builds the list adapters. New
 * records come from the input bar: files, album images and camera photos go through
 * onActivityResult and sendfile, and voice goes through doneRecord. Each of these then reaches
 * sendRecard, which waits for a location and calls sendContent to post the record and insert it at
 * the top of the list.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.eltavik.emaster.MyInterface.Crm_Attention_Interface;
import com.eltavik.emaster.MyInterface.LocationInterface;
import com.eltavik.emaster.MyInterface.UploadFileCallBack;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase.OnRefreshListener;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.Crm_Contract_Adapter;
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
import com.eltavik.emaster.util.UploadFile.updateprogress;
import com.eltavik.emaster.voice.PressToSpeakListen;
import com.eltavik.emaster.voice.PressToSpeakListen.doneRecordListener;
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
 * Handles clicks on the header, tab and input-bar views itself, gets praise-button clicks from
 * record rows through myonclick, and is told through doneRecord when a press-to-speak recording
 * ends.
 */
public class UiChanceDetails extends BaseUi implements OnClickListener,
		clientdetailclick, doneRecordListener {
	RoundedImageView usericon;
	FrameLayout detailiconlayout;
	/**
	 * recordtext1, addresstext1 and Signtext1 show the counts of records, contacts and contracts.
	 * The matching *text2 views and the icon views are only recolored when their tab is picked.
	 */
	TextView recordtext1, recordtext2, addresstext1, addresstext2, back, more,
			clientdetails_trace, usernametext, clientdetails_title;
	LinearLayout clientrecordlayout, clientSignlayout, tagview,
			client_details_address_layout, client_details_more_layout;
	ListView listview, taglistview, listviewcontract;
	UiClientDetailslistAdapter cldetad;
	Crm_addresslist_Adapter addressAd;
	/**
	 * These three lists and listview are swapped in and out by visibility in onClick, so only one
	 * tab's list shows at a time.
	 */
	PullToRefreshListView addresslistview,chancelistview,uiDetaiContractList;
	Crm_Contract_Adapter contractAd;
	TextView detailicon_text, crm_icon_Record, Signtext1, Signtext2,
			crm_icon_address, crm_icon_Opportunity, label, plus,
			crm_plus_file, soundtext, crm_attention;
	RelativeLayout clientlayout, recording_container;
	TextView right;
	/**
	 * Every background method stores a new helper here before calling get or post on it.
	 */
	HttpClientUtil conn;
	InputMethodManager imm;
	EditText editmessage;
	LinearLayout crm_file_layout;
	ImageView getimg, getfile, takephoto;
	Info mInfo;
	View mParent;
	FinalBitmap finbm;
	GridView gv;
	/**
	 * relid is the opportunity id. It is both the key into CrmModel's map and the id sent in most
	 * request URLs. init stores the estimated date in rezhuangtai and the price in rezhuangtaiid,
	 * and getlabe sends rezhuangtaiid as the "old" value.
	 */
	String relid = "", rezhuangtai = "", username = "", rezhuangtaiid = "",
			kw = "";
	private String clientId;
	int page = 1;
	/**
	 * Query parameters for the opportunity list. Pull-down resets chancepage to 0, pull-up
	 * increments it, and a failed getchancelistdata steps it back by one.
	 */
	String tagid = "", chancekind = "3", chancekw = "", chancetagids = "",
			chancesort = "0";
	int chancepage = 0;
	String chancesize = "100";
	int addresscount = 0;
	String kind = "1", addresskw = "", addresstagids = "", addresssort = "";
	int addresspage = 1;
	/**
	 * Page size for the record request. With page 1, one request returns every record of the
	 * opportunity.
	 */
	String size = "10000000";
	List<StringModel> taglist = new ArrayList<StringModel>();
	List<ClientRecord> recordlist = new ArrayList<ClientRecord>();
	List<Crm_address_model> addresslist = new ArrayList<Crm_address_model>();
	List<ContractModel> Contractlist = new ArrayList<ContractModel>();
	/**
	 * Grows the photo overlay from nothing to full size around its center. init sets the duration
	 * to 300 ms.
	 */
	Animation in = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f,
			Animation.RELATIVE_TO_SELF, .5f);
	/**
	 * The reverse of in. Its end listener in init hides mParent, so the overlay disappears only
	 * after it has shrunk.
	 */
	Animation out = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, .5f,
			Animation.RELATIVE_TO_SELF, .5f);
	private ExpandImageView icon;
	String filePath = "";
	private String name;
	/**
	 * Image uploads collect here as Name|Path|Thumb|^ for each file, and sendContent posts the
	 * result as "Images". The buffer is replaced by a new one after each post.
	 */
	private StringBuffer buffer = new StringBuffer();
	/**
	 * File uploads collect here as Name|Path|Size, posted as "Files" and replaced after each post
	 * like buffer.
	 */
	StringBuffer httpFilePath = new StringBuffer();
	ViewPager mPhotoViewVP;
	PopupWindow p;
	/**
	 * JSON array text of the latest upload results. sendContent copies it into the record it
	 * inserts locally, then blanks it.
	 */
	String tempImgjdon = "", tempFilejdon = "";
	JSONArray jsonarr;

	/**
	 * Created during activity construction on the main thread, so every message runs there.
	 * Negative codes are errors, 0 builds all three adapters after initdata, 1 rebuilds only the
	 * record adapter, 2 refreshes contacts and 3 refreshes the opportunity list.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			hideLoadBar();
			// Both lists stay null until initview runs, and a message can arrive before that, for
			// example when getDataById fails before init. The guard skips stopping their refresh
			// indicators in that case.
			if (addresslistview != null && chancelistview!=null) {
				addresslistview.onPullDownRefreshComplete();
				addresslistview.onPullUpRefreshComplete();
				addresslistview.getFooterLoadingLayout().setVisibility(
						View.GONE);
				chancelistview.onPullDownRefreshComplete();
				chancelistview.onPullUpRefreshComplete();
				chancelistview.getFooterLoadingLayout().setVisibility(
						View.GONE);

			}
			switch (msg.what) {
			// -3 carries the server's Content text under the bundle key "data", which is shown as
			// the toast.
			case -3:
				toast(msg.getData().getString("data"));
				error();
				break;
			case -2:
				toast("数据解析错误");
				error();
				break;
			case -1:
				toast("网络连接失败");
				error();
				break;
			// Sent only by initdata once records, tags, contacts and contracts have all loaded.
			// The contact count comes from the server's Count field, while the contract count is
			// the size of the parsed list.
			case 0:
				cldetad = new UiClientDetailslistAdapter(UiChanceDetails.this,
						recordlist, UiChanceDetails.this, new CrmFileGridInterface() {

							@Override
							public void clickGridItem(String path, String thum,
									Info info, List<StringModel> list,
									int index, int type) {
								// Type 0 is an image cell, which opens the full-screen pager at
								// the tapped index. Type 1 is a file cell, which downloads the
								// file and hands it to a viewer app.
								switch (type) {
								case 0:
									// Keeping info in mInfo and showing mParent with the grow
									// animation makes the next back press run the shrink animation
									// rather than leave the screen.
									mInfo = info;
									mParent.setVisibility(View.VISIBLE);
									mParent.startAnimation(in);
									PhotoView_Adapter pageAd = new PhotoView_Adapter(
											UiChanceDetails.this, list,
											new Click() {

												// Tapping a page goes through onBackPressed, so the
												// overlay closes with the same shrink animation as
												// the back key.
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
										// The cache name is C.dircache plus the path with every
										// "/" turned into "-". For example "a/b/c.pdf" becomes
										// C.dircache + "a-b-c.pdf". onSuccess rebuilds exactly the
										// same name to find the downloaded file.
										fh.download(path, C.dircache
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
														// ACTION_VIEW with the MIME type from GetFileType
														// lets the system pick an installed app that can
														// open the file. NEW_TASK starts that app in its own
														// task.
														Intent intent = new Intent();
														intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.setAction(Intent.ACTION_VIEW);
														String type = GetFileType
																.getMIMEType(file);
														intent.setDataAndType(
																Uri.fromFile(file),
																type);
														System.out
																.println(file
																		.getPath()
																		+ "**"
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
								default:
									break;
								}
							}
						});
				listview.setAdapter(cldetad);

				addressAd = new Crm_addresslist_Adapter(
						UiChanceDetails.this, addresslist,UiChanceDetails.this);
				addresslistview.getRefreshableView().setAdapter(
						addressAd);

				contractAd = new Crm_Contract_Adapter(
						UiChanceDetails.this, Contractlist);
				uiDetaiContractList.getRefreshableView().setAdapter(contractAd);
				Signtext1.setText(Contractlist.size() + "");
				addresstext1.setText(addresscount + "");
				break;
			// Sent by getdata. It rebuilds the record adapter with the same grid behavior as case
			// 0 and leaves the contact and contract lists alone.
			case 1:
				cldetad = new UiClientDetailslistAdapter(UiChanceDetails.this,
						recordlist, UiChanceDetails.this, new CrmFileGridInterface() {
							@Override
							public void clickGridItem(String path, String thum,
									Info info, List<StringModel> list,
									int index, int type) {
								switch (type) {
								case 0:
									mInfo = info;
									mParent.setVisibility(View.VISIBLE);
									mParent.startAnimation(in);
									PhotoView_Adapter pageAd = new PhotoView_Adapter(
											UiChanceDetails.this, list,
											new Click() {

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
										fh.download(path, C.dircache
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
														intent.setAction(Intent.ACTION_VIEW);
														String type = GetFileType
																.getMIMEType(file);
														intent.setDataAndType(
																Uri.fromFile(file),
																type);
														System.out
																.println(file
																		.getPath()
																		+ "**"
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

								default:
									break;
								}
							}
						});
				listview.setAdapter(cldetad);
				break;
			// Sent by getaddresslistdata. It passes the possibly new addresslist object to the
			// adapter, so addressAd must already exist from case 0.
			case 2:
				addressAd.setlist(addresslist);
				break;
			// Sent by getchancelistdata after chancelist has been replaced or appended to.
			case 3:
			
				chanceAd.setlist(chancelist);
				break;
			}

		};
	};
	/**
	 * getchancelistdata replaces this list with a new one on a pull-down and appends to it on a
	 * pull-up.
	 */
	protected ArrayList<Crm_Chance_Model> chancelist=new ArrayList<Crm_Chance_Model>();
	Crm_chance_Adapter chanceAd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_clientdetails);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent in = getIntent();
		// 带有"_id"时需先根据Id从网络获取机会数据
		String _id = in.getStringExtra("_id");
		// Without "_id", the opportunity must already sit in CrmModel's map under "id", because
		// init reads it from there at once. With "_id", getDataById fetches it, stores it in the
		// map and then calls init.
		if (_id == null) {
			relid = in.getStringExtra("id");
			clientId = in.getStringExtra("clientid");
			init();
		} else {
			relid = _id;
			getDataById(_id);
		}
	};

	/**
	 * 根据ID获取数据
	 * @param id
	 */
	void getDataById(final String id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(C.api.newchance+id);
					String chancejson = conn.get();
					if(chancejson==null){
						handler.sendEmptyMessage(-1);
					}else{
						JSONObject json = new JSONObject(chancejson);
						// A false Flag sends -3 with the server's Content text, which the handler
						// shows as a toast.
						if(!json.getBoolean("Flag")){
							Message m=new Message();
							Bundle b=new Bundle();
							b.putString("data", json.getString("Content"));
							m.setData(b);
							m.what=-3;
							handler.sendMessage(m);
						}
						JSONObject jsonContent = json.getJSONObject("Content");
						Crm_Chance_Model model = new Crm_Chance_Model();
						model.setId(id);
						model.setName(jsonContent.getString("Name"));
						model.setCreatedate(jsonContent.getString("FindDate"));
						model.setOwnerId(jsonContent.getString("OwnerId"));
						// Price is read as an int and stored as text, so 1500 becomes "1500".
						model.setPrice(jsonContent.getInt("Price") + "");
						model.setIsFollow(jsonContent.getBoolean("IsFollow"));
						model.setEstdate(jsonContent.getString("EstDate"));
						
						JSONObject jsonCust = jsonContent.getJSONObject("Cust");
						model.setCustid(jsonCust.getString("Id"));
						model.setCustname(jsonCust.getString("Name"));
						
						JSONObject jsonStage = jsonContent.getJSONObject("Stage");
						model.setStageid(jsonStage.getString("Id"));
						model.setStagename(jsonStage.getString("Name"));
						model.setStagevalue(jsonStage.getString("Value"));
						// clientId comes from the customer object, so the add-contact menu item
						// can pass it on.
						clientId = model.getCustid();
						CrmModel.getmodel().getmap().put(id, model);
						// init finds and changes views, so it has to run on the main thread rather
						// than this worker.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								init();
							}
						});
					}
					
				} catch (Exception e) {
					handler.sendEmptyMessage(-2);
				}
			}
		}).start();
	}

	/**
	 * Before init, mParent is null and back acts normally. While the photo overlay is visible,
	 * back only starts the shrink animation, and the animation's end listener hides the overlay.
	 */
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
	 * The order matters. The overlay views are found first, the cached model is read into fields,
	 * initview binds every view, the header text is set, and only then does initdata start.
	 * initdata's message 0 uses the views that initview bound.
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

		// Each cast requires the map entry under relid to be a Crm_Chance_Model. A missing entry
		// makes these calls throw NullPointerException.
		rezhuangtai = ((Crm_Chance_Model) CrmModel.getmodel().getmap().get(relid)).getEstdate();
		rezhuangtaiid = ((Crm_Chance_Model) CrmModel.getmodel().getmap().get(relid)).getPrice();
		name = ((Crm_Chance_Model) CrmModel.getmodel().getmap().get(relid)).getName();
		username = ((Crm_Chance_Model) CrmModel.getmodel().getmap().get(relid)).getCustname();
		initview();
		log(name);
		// Names longer than 10 characters keep only their first 9. A 12-character name
		// "ABCDEFGHIJKL" becomes "ABCDEFGHI", while a name of exactly 10 characters is kept whole.
		if (name.length() > 10) {
			name = name.substring(0, 9);
		}
		
		// The header reads "name: price" on one line and the expected signing date on the next.
		String text = name + ": " + rezhuangtaiid + "\n" + "预计签单日期："
				+ rezhuangtai;
		clientdetails_trace.setText(text);
		clientdetails_trace.setGravity(Gravity.CENTER_VERTICAL);
		clientdetails_trace.setBackgroundColor(Color.parseColor("#00000000"));
		clientdetails_trace.setTextColor(getResources().getColor(R.color.white));
		taglistview.setDividerHeight(0);
		taglistview.setAdapter(new StringAdapter(taglist, this));
		// Picking a record tag stores its id in tagid, which sendContent posts as "Tags", and
		// closes the tag panel.
		taglistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tagid = taglist.get(position).getId();
				tagview.setVisibility(View.GONE);
			}
		});
		
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in = new Intent();
				Bundle b = new Bundle();
				b.putSerializable("s", recordlist.get(position));
				in.putExtra("n", position);
				in.putExtra("b", b);
				in.setClass(UiChanceDetails.this, RecordDetailes.class);
				// The request code 0 stays apart from the edit, file, album and camera codes.
				// RecordDetailes sends back the row as "n" along with comment and praise counts.
				startActivityForResult(in, 0);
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

		// Starts the network load once the views and listeners are in place.
		initdata();
	}

	/**
	 * 查找控件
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

		findViewById(R.id.clientdetails_tracelayout).setBackgroundColor(
				Color.parseColor("#00000000"));
		crm_attention = (TextView) findViewById(R.id.crm_attention);
		crm_attention.setOnClickListener(this);
		// A follow flag of 0 shows the follow label and 1 shows the followed label. Any other
		// value leaves the layout's text unchanged.
		switch (((Crm_Chance_Model) CrmModel.getmodel().getmap().get(relid)).getIntFollow()) {
		case 0:
			crm_attention.setText("+关注");
			break;
		case 1:
			crm_attention.setText("+已关注");
			break;
		}
		// Opens UiPrincipal for this opportunity, passing its id and the Chance type.
		findViewById(R.id.crm_follow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(UiChanceDetails.this,
						UiPrincipal.class);
				in.putExtra("Id", relid);
				in.putExtra("type", CrmType.Chance);
				startActivity(in);
			}
		});
		tagview = (LinearLayout) findViewById(R.id.tagview);
		taglistview = (ListView) findViewById(R.id.taglist);
		back = (TextView) findViewById(R.id.UiClientDetailslist_back);
		listview = (ListView) findViewById(R.id.uiclientdetailslist);
		detailiconlayout = (FrameLayout) findViewById(R.id.detailiconlayout);
		detailiconlayout.setVisibility(View.VISIBLE);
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
		detailicon_text.setVisibility(View.VISIBLE);
		icon.setVisibility(View.GONE);
		usernametext.setText(username);

		addresslistview = (PullToRefreshListView) findViewById(R.id.uiclientdetaiconaddressslist);
		addresslistview.setPullLoadEnabled(false);
		addresslistview.setScrollLoadEnabled(true);
		
		clientdetails_trace = (TextView) findViewById(R.id.clientdetails_trace);
		usericon = (RoundedImageView) findViewById(R.id.imageView1);
		recordtext1 = (TextView) findViewById(R.id.recordtext1);
		recordtext2 = (TextView) findViewById(R.id.recordtext2);
		addresstext1 = (TextView) findViewById(R.id.clientdetails_address_text1);
		addresstext2 = (TextView) findViewById(R.id.clientdetails_address_text2);
		crm_icon_address = (TextView) findViewById(R.id.clientdetails_address);
		// The records tab starts out selected, so its texts are blue while the contract and
		// contact tabs get black_1. initclicklayout applies the same scheme when the tabs change.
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
		crm_icon_Opportunity.setTextColor(getResources()
				.getColor(R.color.black_1));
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
		clientdetails_title.setText("机会详情");
		client_details_more_layout = (LinearLayout) findViewById(R.id.client_details_more_layout);
		client_details_more_layout.setOnClickListener(this);
		clientdetails_title.setOnClickListener(this);
		clientSignlayout.setOnClickListener(this);
		client_details_more_layout.setVisibility(View.GONE);
		more.setOnClickListener(this);

		label.setOnClickListener(this);
		plus.setOnClickListener(this);
		plus.setText(R.string.keyborad);
		plus.setTypeface(AppUtil.gettypeface(this));
		soundtext = (TextView) findViewById(R.id.soundtext);

		// Empty text only shows a toast. Otherwise sendRecard waits for a location before posting.
		// Returning false leaves the default editor-action handling in place.
		editmessage.setOnEditorActionListener(new OnEditorActionListener() {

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

		// The empty listener makes the recording overlay clickable, so taps on it do not reach the
		// views behind it.
		recording_container.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// PressToSpeakListen drives the hint text, mic image and overlay while soundtext is held,
		// and calls doneRecord on this activity when a recording ends.
		pressToSpeakListen = new PressToSpeakListen(this, plus,
				(TextView) findViewById(R.id.recording_hint),
				(ImageView) findViewById(R.id.mic_image), recording_container);
		soundtext.setOnTouchListener(pressToSpeakListen);
		pressToSpeakListen.setDoneRecordListener(this);
		clientrecordlayout.setOnClickListener(this);
		back.setOnClickListener(this);
		settexttypeface(back, more, right, clientdetails_trace, label,
				crm_icon_Record, crm_icon_address, crm_icon_Opportunity);
		// A contact row opens UiAddressDetails with that contact's id.
		addresslistview.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent in = new Intent();
						in.putExtra("id", addresslist.get(position).getId());
						in.setClass(UiChanceDetails.this, UiAddressDetails.class);
						startActivity(in);
					}
				});
		
		addresslistview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});
		
	// Pull-down resets chancepage to 0 and pull-up increments it before the request. With the
	// defaults, a pull-down requests C.api.crmchancelist + "kind=3&sort=1&kw=&size=100&page=0".
	chancelistview.setOnRefreshListener(new OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			chancepage=0;
			getaddresslistdata(false, C.api.crmchancelist
					+ "kind=" + chancekind
					+ "&sort=1&kw="
					+ "&size=" + chancesize
					+ "&page=" + chancepage);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			
			chancepage++;
			chancelistview.getFooterLoadingLayout()
			.setVisibility(View.VISIBLE);
			getaddresslistdata(true, C.api.crmchancelist
					+ "kind=" + chancekind
					+ "&sort=1&kw="
					+ "&size=" + chancesize
					+ "&page=" + chancepage);

		}
	});
		
		
		// A contract row opens UiContractDetails with that contract's id.
		uiDetaiContractList.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in = new Intent();
				in.putExtra("id", Contractlist.get(position).getId());
				in.setClass(UiChanceDetails.this, UiContractDetails.class);
				startActivity(in);
			}
		});
	}

	@SuppressWarnings({ "static-access", "unchecked", "rawtypes" })
	void initdata() {
		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// With the defaults the query is "relid=<id>&kw=&size=10000000&page=1", which
					// returns all records at once.
					conn = new HttpClientUtil(C.api.getclientRecord
							+ "relid=" + relid + "&kw=" + "" + "&size=" + size
							+ "&page=" + page);
					String content = conn.get();
					if (content != null) {
						JSONObject json = new JSONObject(content);
						if (json.getBoolean("Flag")) {
							JSONObject jsoncontent = json
									.getJSONObject("Content");
							JSONArray temparr = jsoncontent.getJSONArray("List");
							runOnUiThread(new Runnable() {
								public void run() {
									// The record count is shown from the array length before any
									// item is parsed.
									recordtext1.setText(temparr.length() + "");
								}
							});
							// Records are collected in a new list that replaces the old contents on
							// the UI thread, so a reload after resultCode 5 does not duplicate records.
							final List<ClientRecord> newrecords = new ArrayList<ClientRecord>();
							for (int i = 0; i < temparr.length(); i++) {
								JSONObject temp = temparr.getJSONObject(i);
								JSONArray ids=temp.getJSONArray("Tags");
								String tagid;
								// Only the first tag's Id is kept. An empty Tags array gives "".
								if(ids.length()>0){
									tagid=ids.getJSONObject(0).getString("Id");
								}else{
									tagid="";
								}
								// The author name on each record is the signed-in User.username.
								// The creator id comes from the reply's CreatorId.
								ClientRecord cr = new ClientRecord(
										temp.getString("Id"),
										temp.getString("Date"), temp
												.getJSONObject("Location")
												.getString("Address"),
										temp.getJSONObject("Voice").getString(
												"Path"),
										temp.getJSONObject("Voice").getString(
												"Timer"), temp
												.getBoolean("IsTop"), temp
												.getString("Text"), temp
												.getJSONObject("Count").getInt(
														"Reply"), temp
												.getJSONObject("Count").getInt(
														"Top"), User.username, tagid ,temp.getString("CreatorId"));
								cr.setImgJson(temp.getString("Imgs"));
								cr.setFileJson(temp.getString("Files"));
								cr.setDevice(temp.getJSONObject("Device").getString("Mode"));
								log("手机标示：",cr.getDevice()+"***");
								// The returned array is not kept. The call only makes an Imgs
								// value that is not an array throw a JSONException, which ends the
								// load with -2.
								temp.getJSONArray("Imgs");
								newrecords.add(cr);
							}
							runOnUiThread(new Runnable() {
								public void run() {
									recordlist.clear();
									recordlist.addAll(newrecords);
									if (cldetad != null) {
										cldetad.notifyDataSetChanged();
									}
								}
							});
						}

						// Appends each record tag to taglist, which feeds the tag panel, and
						// registers its id and name with AppUtil.settagmap.
						conn = new HttpClientUtil(C.api.Recordtag);
						String contetn = conn.get();
						JSONObject j = new JSONObject(contetn);
						if (j.getBoolean("Flag")) {
							JSONObject jj = j.getJSONObject("Content");
							JSONArray item = jj.getJSONArray("Items");
							for (int i = 0; i < item.length(); i++) {
								taglist.add(new StringModel(item.getJSONObject(
										i).getString("Id"), item
										.getJSONObject(i).getString("Name")));
								AppUtil.settagmap(item.getJSONObject(i)
										.getString("Id"),
										item.getJSONObject(i).getString(
												"Name"));
							}
						}

						conn = new HttpClientUtil(
								C.api.gettag + "type=1" + "&kw=");
						String contenttag = conn.get();
						if (contenttag != null) {
							JSONObject tagjson = new JSONObject(contenttag);
							if (tagjson.getBoolean("Flag")) {
								JSONArray jsonarray = tagjson
										.getJSONArray("Content");
								// Tag.list is cleared and refilled from the Items of the first
								// group only (i < 1). getlabe shows Tag.list as the state choices.
								// An empty Content array throws here and ends the load with -2.
								Tag.list.clear();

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
									// Tag.list was cleared just above, so this is always true on
									// the single pass.
									if (Tag.list.size() == 0) {
										Tag.list.addAll(templist);
									}

								}

							}
						}

						// The contact list is cleared and refilled here. addresscount is taken
						// from the server's Count field rather than from the list size, and the
						// list is also handed to CrmModel.
						conn = new HttpClientUtil(C.api.crmaddreslist
								+ "id=" + relid + "&type=3");
						String addresscontent = conn.get();
						if (addresscontent != null) {
							JSONObject addressjson = new JSONObject(
									addresscontent);
							if (addressjson.getBoolean("Flag")) {
								JSONObject jsoncontent = addressjson
										.getJSONObject("Content");

								JSONArray arr = jsoncontent.getJSONArray("List");

								addresslist.clear();
								for (int i = 0; i < arr.length(); i++) {
									JSONObject temp = arr.getJSONObject(i);

									addresslist.add(new Crm_address_model(temp
											.getString("Id"), temp
											.getString("Name"), temp
											.getString("EnName"), temp
											.getString("Job"), temp
											.getString("Com"), temp
											.getString("Avatar"), temp
											.getJSONObject("Link").getString(
													"Tel"), temp
											.getJSONObject("Link").getString(
													"Mobile"),
											temp.getJSONObject("Link")
													.getString("Email"), temp
													.getJSONObject("Link")
													.getString("Weixin"), temp
													.getJSONObject("Link")
													.getString("Weibo"), temp
													.getJSONObject("Link")
													.getString("Qq")));

								}

								addresscount = jsoncontent.getInt("Count");
								CrmModel.getmodel().addaddresslist(addresslist);
								
								
								// Contracts are only requested after the contacts succeed. Each
								// contract is also added to CrmModel, and a failure here steps
								// addresspage back from 1.
								conn = new HttpClientUtil(C.api.Contract
										+ "id=" + relid + "&type=3");
								
								addresscontent = conn.get();
								if (addresscontent != null) {
									JSONObject addressjson1 = new JSONObject(
											addresscontent);
									if (addressjson1.getBoolean("Flag")) {
										jsoncontent = addressjson1
												.getJSONObject("Content");

										JSONArray addressarray = jsoncontent
												.getJSONArray("List");
										addresspage = 1;
										Contractlist.clear();
										for (int i = 0; i < addressarray.length(); i++) {
											JSONObject temp = addressarray
													.getJSONObject(i);

											ContractModel crmcontract = new ContractModel(
													temp.getString("Id"), temp.getString("Name"), temp
													.getString("Price"), temp
													.getString("PayRecordPrice"),temp.getString("State"), 
													temp.getJSONObject("Count").getInt("Record"), 
													temp.getJSONObject("Count").getInt("PayPlan"), 
													temp.getJSONObject("Count").getInt("PayRecord"));

											Contractlist.add(crmcontract);
											CrmModel.getmodel().addcontract(crmcontract);

										}
										handler.sendEmptyMessage(0);
									} else {
										addresspage--;
										handler.sendEmptyMessage(-2);
									}
								} else {
									addresspage--;
									handler.sendEmptyMessage(-1);
								}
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
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * 联系人列表数据
	 * @param isup 是否为上拉加载更多
	 * @param url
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
							JSONObject jsoncontent = addressjson.getJSONObject("Content");

							JSONArray addressarray = jsoncontent.getJSONArray("List");
							if (!isup) {
								addresspage = 0;
								addresslist = new ArrayList<Crm_address_model>();
								addresslist.clear();
							}
							for (int i = 0; i < addressarray.length(); i++) {
								JSONObject temp = addressarray.getJSONObject(i);

								addresslist.add(new Crm_address_model(temp.getString("Id"),
										temp.getString("Name"),
										temp.getString("EnName"),
										temp.getString("Job"),
										temp.getString("Com"),
										temp.getString("Avatar"),
										temp.getJSONObject("Link").getString("Tel"),
										temp.getJSONObject("Link").getString("Mobile"),
										temp.getJSONObject("Link").getString("Email"),
										temp.getJSONObject("Link").getString("Weixin"),
										temp.getJSONObject("Link").getString("Weibo"),
										temp.getJSONObject("Link").getString("Qq")));

							}
							CrmModel.getmodel().addaddresslist(addresslist);
							handler.sendEmptyMessage(2);

						} else {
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
	 * Works like getaddresslistdata, but parses opportunity rows with their Cust and Stage objects
	 * into chancelist and sends message 3.
	 */
	void getchancelistdata(final boolean isup, final String url) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(url);
					String addresscontent = conn.get();
					if (addresscontent != null) {
						JSONObject addressjson = new JSONObject(addresscontent);
						if (addressjson.getBoolean("Flag")) {
							JSONObject jsoncontent = addressjson.getJSONObject("Content");
							JSONArray addressarray = jsoncontent.getJSONArray("List");
							if (!isup) {
								chancepage = 0;
								chancelist = new ArrayList<Crm_Chance_Model>();
								chancelist.clear();
							}
							for (int i = 0; i < addressarray.length(); i++) {
								JSONObject temp = addressarray.getJSONObject(i);

								chancelist.add(new Crm_Chance_Model(temp.getString("Id"), 
										temp.getString("Name"),
										temp.getJSONObject("Cust").getString("Id"), 
										temp.getJSONObject("Cust").getString("Name"),
										temp.getString("Price"),
										temp.getString("EstDate"),
										temp.getString("CreateDate"),
										temp.getString("OwnerId"),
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
	 * Loads records from a URL whose Content is a plain array and appends them to recordlist
	 * without clearing it. It then sends message 1 whenever the reply is not null, even when Flag
	 * is false.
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
							JSONArray jsoncontent = json
									.getJSONArray("Content");
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									recordtext1.setText(jsoncontent.length()+"");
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
								ClientRecord cr = new ClientRecord(
										temp.getString("Id"),
										temp.getString("Date"), temp
												.getJSONObject("Location")
												.getString("Address"),
										temp.getJSONObject("Voice").getString(
												"Path"),
										temp.getJSONObject("Voice").getString(
												"Timer"), temp
												.getBoolean("IsTop"), temp
												.getString("Text"), temp
												.getJSONObject("Count").getInt(
														"Reply"), temp
												.getJSONObject("Count").getInt(
														"Top"), "蔡少芬", tagid, temp.getString("CreatorId"));
								cr.setDevice(temp
										.getJSONObject("Device").getString("Mode"));
								log("手机标示：",cr.getDevice()+"***");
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
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();

	}

	/**
	 * Request codes used here are 8 for the camera, 7 for the album, 6 for the file browser and 5
	 * for editing the opportunity. onActivityResult dispatches on these numbers.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.takephone:
			Intent intent_photo = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera always writes the fixed file superspace.jpg at the root of external
			// storage. Deleting any old copy first means onActivityResult case 8 finds the file
			// only when a new photo was taken.
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/superspace.jpg");
			if (f.exists()) 
			{
				f.delete();
			}
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, 
						Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(),
						"superspace.jpg")));
				startActivityForResult(intent_photo, 8);

			} else {
				Toast.makeText(this, "sd不存在", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.getimg:
			Intent i = new Intent(UiChanceDetails.this,
					LocalAlbum.class);
			startActivityForResult(i, 7);

			break;

		case R.id.editmessage:
			crm_file_layout.setVisibility(View.GONE);
			break;
		case R.id.UiClientDetailslist_back:
			finish();
			break;
		case R.id.UiClientDetailslist_more:
			// getpopwindows replaces p every time, so the new window is never showing yet and the
			// menu always opens below the title's parent. It closes through its own items or an
			// outside touch.
			getpopwindows(gettitlepopview(), true);
			if (p.isShowing()) {
				p.dismiss();
			} else {
				p.showAsDropDown((View) clientdetails_title.getParent());
			}
			break;
		case R.id.clientlayout:
			Intent in = new Intent();
			in.putExtra("id", relid);
			in.setClass(this, UiNewChance.class);
			// Editing the opportunity uses request code 5. A result code of 5 makes
			// onActivityResult run initdata again.
			startActivityForResult(in, 5);
			break;
		case R.id.clientdetails_tracelayout:
			// A popup with Tag.list as the choices, sized from the header text view.
			getpopwindows(getlabe(), false);
			if (p.isShowing()) {
				p.dismiss();
			} else {
				p.showAsDropDown(clientdetails_trace);
			}
			break;
		case R.id.crm_attention:
			showLoadBar();
			((Crm_Chance_Model) CrmModel.getmodel().getmap().get(relid)).setAttention(uiHandler, new Crm_Attention_Interface() {
				@Override
				public void reSult(Boolean Flag, String result, int isfllow) {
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
			// The first group of four views passed in is the tab being selected; the other groups
			// are drawn as unselected.
			initclicklayout(recordtext1, recordtext2, crm_icon_Record,
					clientrecordlayout, Signtext1, Signtext2,
					crm_icon_Opportunity, clientSignlayout, addresstext1,
					addresstext2, crm_icon_address,
					client_details_address_layout);
			listview.setVisibility(View.VISIBLE);

			addresslistview.setVisibility(View.GONE);
			chancelistview.setVisibility(View.GONE);
			uiDetaiContractList.setVisibility(View.GONE);
			break;
		case R.id.clientSignlayout:
			initclicklayout(Signtext1, Signtext2, crm_icon_Opportunity,
					clientSignlayout, recordtext1, recordtext2,
					crm_icon_Record, clientrecordlayout, addresstext1,
					addresstext2, crm_icon_address,
					client_details_address_layout);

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
			// The keyboard is hidden before the attachment panel is toggled, so the two do not
			// cover each other.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			if (crm_file_layout.getVisibility() == View.VISIBLE) {
				crm_file_layout.setVisibility(View.GONE);
			} else {
				crm_file_layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.crm_plus:
			crm_file_layout.setVisibility(View.GONE);
			// Switches between voice and text input. In this branch editmessage has just been made
			// visible, so the inner check always opens the keyboard. In the else branch it has
			// just been hidden, so the keyboard is always closed.
			if (soundtext.getVisibility() == View.VISIBLE) {
				soundtext.setVisibility(View.GONE);
				editmessage.setVisibility(View.VISIBLE);
				editmessage.setFocusable(true);
				editmessage.requestFocus();
				plus.setText(R.string.recorddown);
				if (editmessage.getVisibility() == View.VISIBLE) {
					imm.toggleSoftInput(0, 2);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			} else {
				soundtext.setVisibility(View.VISIBLE);
				editmessage.setVisibility(View.GONE);
				plus.setText(R.string.keyborad);
				if (editmessage.getVisibility() == View.VISIBLE) {
					imm.toggleSoftInput(0, 2);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			break;
		case R.id.getfile:
			Intent fileIntent = new Intent(this,
					UiExplorerFile.class);
			fileIntent.setDataAndType(
					Uri.fromFile(new File("/sdcard")),
					"*/*");
			startActivityForResult(fileIntent, 6);
			break;
		}
		// The input bar only shows while the record list does. Every other tab hides the bar and
		// the attachment panel.
		if (listview.getVisibility() == View.VISIBLE) {
			findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.edit_layout).setVisibility(View.GONE);
			findViewById(R.id.crm_files_layout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Set while a post is running so a second trigger is ignored. It is cleared when the worker
	 * ends, or when the voice is too short.
	 */
	private boolean isSending;
	/**
	 * Builds the form and posts it to C.api.Record on a worker thread. Tags and Location are put
	 * twice, and the second put replaces the first, so the posted values are tagid and
	 * "coords|Address|IP". On success, a local ClientRecord with the server's Id is inserted at
	 * the top of the list.
	 */
	private void sendContent(){
		if(!isSending){
			isSending = true;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Files", httpFilePath.toString());
		map.put("Images", buffer.toString());
		map.put("Type", "1");
		map.put("RelId", relid);
		map.put("Text", editmessage.getText().toString());
		map.put("Tags", "");
		map.put("Location", "");
		map.put("Device", Device);
		if (recordPath != null) {
			// A recordTime below 1000 cancels the post. Integer.parseInt also throws if recordTime
			// is not a number.
			if(Integer.parseInt(recordTime)<1000){
				toast("录音时间太短");
				isSending = false;
				return;
			}
			// Voice is sent as "server path|duration". With no recording it is an empty string.
			map.put("Voice", recordPath + "|" + recordTime);
		} else {
				map.put("Voice", "");
		}
		map.put("Tags", tagid);
		map.put("Location",coords + "|" + Address + "|"
				+ IP);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(
							C.api.Record);

					String content = conn.post(map);
					// The attachment buffers and C.selectList are reset right after the post
					// returns, whatever the reply, so the next record starts with no attachments.
					buffer = new StringBuffer();
					httpFilePath = new StringBuffer();
					C.selectList.clear();
					if (content != null) {
						JSONObject json = new JSONObject(content);
						if (json.getBoolean("Flag")) {
							runOnUiThread(new Runnable() {
							
								@Override
								public void run() {
									toast("成功");
									try {
										// The record made locally has zero comments and praises
										// and takes its device text from DeviceType. Its image and
										// file JSON come from the temp strings, which are then
										// blanked along with filePath.
										ClientRecord cr = new ClientRecord(
												json.getString("Id"), "",
												DeviceType, "",
												"", false,
												editmessage.getText().toString(), 0,0,User.username,tagid,User.userid);
										cr.setFileJson(tempFilejdon);
										tempFilejdon="";
										filePath="";
										
										cr.setImgJson(tempImgjdon);
										tempImgjdon="";
										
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
									adcardRecordPath=null;
									cldetad.setlist(recordlist);
									editmessage.setText("");
									hideLoadBar();
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									toast("失败");
									hideLoadBar();
								}
							});
						}
					} else {
						// A null reply here, or any exception in the catch below, goes to
						// sendFailed.
						sendFailed();
					}
					isSending = false;
				} catch (Exception e1) {
					sendFailed();
					isSending = false;
				}

			}
		}).start();
		}
	}


	/**
	 * Builds the title menu with three items: add a contact through UiSelectAddress, create a
	 * contract through UiNewContract, and cancel. Both screens start with request code 5, so a
	 * result code of 5 reloads this screen. "chancename" is given username, which init filled from
	 * the customer name.
	 */
	View gettitlepopview() {
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		l.addView(getpopitem(R.string.crm_newOpportunity, "添加联系人",
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent in = new Intent();
						in.setClass(UiChanceDetails.this,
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
		l.addView(getpopitem(R.string.crm_newaddres, "新建合同", new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(UiChanceDetails.this, UiNewContract.class);
				in.putExtra("id", "0");
				in.putExtra("cid", relid);
				in.putExtra("chanceid", relid);
				in.putExtra("chancename", username);
				startActivityForResult(in, 5);
				p.dismiss();
			}
		}));
		l.addView(getpopitem(R.string.crm_cancel, "取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				p.dismiss();
			}
		}));
		return l;
	}

	/**
	 * GETs C.api.Client plus relid on a worker thread and copies the customer's fields into a map
	 * that stays local to the thread. If the customer has tags, the header text becomes the first
	 * tag's TagId followed by the crm_down string.
	 */
	void getclientdata() {
		final Map<String, Object> usermap = new HashMap<String, Object>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(C.api.Client+relid);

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
	 * Lists Tag.list. Choosing an entry closes the popup and posts an empty form to
	 * reclientzhuangtai with the chosen tag id as "state" and rezhuangtaiid as "old". On success,
	 * the header shows the tag name and crm_down. Otherwise the server's Content text is shown as
	 * a toast.
	 */
	View getlabe() {
		ListView l = new ListView(this);
		l.setAdapter(new StringAdapter(Tag.list, this));
		l.setOnItemClickListener(new OnItemClickListener() {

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
							conn = new HttpClientUtil(
									C.api.reclientzhuangtai
											+ relid + "?state="
											+ Tag.list.get(position).getId()
											+ "&old=" + rezhuangtaiid);

							String re = conn.post(usermap);
							if (re != null) {
								try {
									JSONObject json = new JSONObject(re);
									if (json.getBoolean("Flag")) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												toast("修改成功");
												clientdetails_trace
														.setText(Tag.list.get(position)
																.getName()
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
													toast(json.getString("Content"));
													hideLoadBar();
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
									}
								} catch (JSONException e) {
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
		return l;
	}

	/**
	 * With isfull the window spans the full width at wrap-content height. Otherwise it takes the
	 * header text's width and five times its height, so a 300×40 header gives 300×200. The faint
	 * background drawable together with outside-touchable lets a touch outside the window dismiss
	 * it.
	 */
	void getpopwindows(View l, boolean isfull) {
		if (isfull) {
			p = new PopupWindow(l, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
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
	 * An id of 0 leaves the icon text empty. Any other id is a string resource drawn with the
	 * app's icon typeface.
	 */
	View getpopitem(int id, String s, OnClickListener li) {
		View v = getLayoutInflater().inflate(R.layout.item_popwindows, null);
		TextView t2 = (TextView) v.findViewById(R.id.pop_item_text);
		TextView img1 = (TextView) v.findViewById(R.id.pop_item_img);
		t2.setText(s);
		if(id!=0){
			img1.setText(id);
			img1.setTypeface(AppUtil.gettypeface(this));
		}
		v.setOnClickListener(li);
		return v;
	}

	/**
	 * Takes views in groups of four: text, second text, icon and layout. The first group turns
	 * blue and every later group black_1, and all layouts get a white background. With 12 views, i
	 * = 3 colors indexes 4 to 7, i = 7 colors 8 to 11, and i = 11 is the last index, so it is
	 * skipped. The count must be a multiple of four, with TextViews in the first three slots of
	 * each group.
	 */
	void initclicklayout(View... v) {
		((TextView) v[0]).setTextColor(getResources().getColor(
				R.color.bule_title));
		((TextView) v[1]).setTextColor(getResources().getColor(
				R.color.bule_title));
		((TextView) v[2]).setTextColor(getResources().getColor(
				R.color.bule_title));
		v[3].setBackgroundColor(getResources().getColor(R.color.white));
		for (int i = 0; i < v.length; i++) {
			if ((i + 1) % 4 == 0) {
				if (i < v.length - 1) {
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
	}

	@Override
	public void myonclick(View v, final int n, final List<ClientRecord> list) {
		int firstVisiblePosition = listview.getFirstVisiblePosition();
		int lastVisiblePosition = listview.getLastVisiblePosition();
		View view = null;
		if (n >= firstVisiblePosition && n <= lastVisiblePosition) {
			view = listview.getChildAt(n - firstVisiblePosition);
		}

		final TextView tt = ((TextView) view
				.findViewById(R.id.ui_clientdetail_praisecum));
		switch (v.getId()) {
		case R.id.ui_clientdetail_praise:
			// An already praised record posts istop=0 and lowers the shown count by one, so "5"
			// becomes "4". An unpraised record posts istop=1 and raises the count by one.
			if (list.get(n).isIspraise()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							conn = new HttpClientUtil(C.api.top+ list.get(n).getId() + "?istop=0");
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
									tt.setText(Integer.parseInt(tt.getText()
											.toString())
											- 1 + "");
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
								// Any parsed reply re-enables the praise button. A null reply or a
								// JSON error calls praiseFailed on the adapter instead.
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
									+ list.get(n).getId() + "?istop=1");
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
													.getText().toString())
													+ 1 + "");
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
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		if (cldetad != null) {
			cldetad.notifyDataSetChanged();
		}
		if (clientdetails_trace != null && usernametext != null) {
			String name = ((Crm_Chance_Model) CrmModel.getmodel().getmap().get(relid)).getName();
			// Here a name longer than 10 characters keeps 8 characters plus "... ". A 12-character
			// name "ABCDEFGHIJKL" shows as "ABCDEFGH... ".
			if (name.length() > 10) {
				name = name.substring(0, 8) + "... ";
			}
			clientdetails_trace.setText(name + ":"
					+ ((Crm_Chance_Model) CrmModel.getmodel().getmap().get(relid)).getPrice()+"\n"+"预计签单日期："
					+ ((Crm_Chance_Model) CrmModel.getmodel().getmap().get(relid)).getEstdate());
			usernametext.setText(((Crm_Chance_Model) CrmModel.getmodel().getmap().get(relid))
					.getCustname());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Applied for every request code: when RecordDetailes returns "ok", the record at
			// position "n" gets the new comment sum, praise state and praise count. A null data or
			// a missing "ok" extra throws, and the exception is only printed.
			if (data.getStringExtra("ok").equals("ok")) {
				recordlist.get(
						data.getIntExtra("n", 0)).setCommentsum(
						data.getIntExtra("sum", 0));
				recordlist.get(
						data.getIntExtra("n", 0)).setIspraise(
						data.getBooleanExtra("istop", false));
				recordlist.get(
						data.getIntExtra("n", 0)).setPraisesum(
						Integer.parseInt(data
								.getStringExtra("topsum")));
				cldetad.setlist(recordlist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println(requestCode + "***" + resultCode);
		switch (requestCode) {
		case 5:
			if (resultCode == 5) {
				// Only a result code of 5 reloads. initdata replaces the record list on the main
				// thread instead of appending to it.
				initdata();
			}
			try {
				if (data.getStringExtra("ok").equals("ok")) {
					recordlist.get(
							data.getIntExtra("n", 0)).setCommentsum(
							data.getIntExtra("sum", 0));
					recordlist.get(
							data.getIntExtra("n", 0)).setIspraise(
							data.getBooleanExtra("istop", false));
					recordlist.get(
							data.getIntExtra("n", 0)).setPraisesum(
							Integer.parseInt(data
									.getStringExtra("topsum")));
					cldetad.setlist(recordlist);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case 6:
			try {
				// The chosen file's path goes into C.selectList, and sendfile(1) uploads it as a
				// file attachment. Cancelling gives null data, which throws inside the try and is
				// ignored.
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
		case 7:
			// Uploads as images whatever paths C.selectList holds when the album returns.
			sendfile(0);
			break;
		case 8:
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/superspace.jpg");
			// The photo file exists only if the camera saved one, because onClick deleted any
			// earlier copy.
			if(f.exists()){
				C.selectList.add(Environment.getExternalStorageDirectory()
						+ "/superspace.jpg");
				sendfile(0);
			}
			break;

		}
	}

	/**
	 * Turns every path in C.selectList into a File, clears the list, and stops if there was
	 * nothing to send. The callback gets one JSON result per uploaded file, appended to buffer or
	 * httpFilePath by type. The result "0" is treated as the end of the batch: the record is sent
	 * and the collected results are kept as JSON text.
	 */
	void sendfile(final int type) {
		tempImgjdon="";
		tempFilejdon="";
		jsonarr = new JSONArray();
		List<File> list = new ArrayList<File>();
		for (String s : C.selectList) {
			list.add(new File(s));
		}
		C.selectList.clear();
		if(list.size()==0){
			return;
		}
		showLoadBar();
		AfinalUploadFile.startUploadFiles(
				C.api.crmUploadImg+C.userId+"?isthumb=1&width=500&height=500", list,
				new UploadFileCallBack() {

					@Override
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
							log("shangchuan ",result);
							try {
								JSONObject json=new JSONObject(result);
								switch (type) {
								case 0:
									// For an image named "a.jpg" with path p and thumb t, this
									// appends "a.jpg|p|t|^". For a file, case 1 appends
									// "Name|Path|Size" with no separator after it.
									buffer.append(
											json.getString("Name")).append("|");
									buffer.append(
											json.getString("Path")).append(
											"|");
									buffer.append(
											json.getString("Thumb"))
											.append("|");
									buffer.append("^");
									jsonarr.put(new JSONObject(result));
									break;
								case 1:
									httpFilePath.append(
											json.getString("Name")).append("|");
									httpFilePath.append(
											json.getString("Path")).append(
											"|");
									httpFilePath.append(
											json.getString("Size"));
									jsonarr.put(new JSONObject(result));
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
						toast(
								"提交失败");
						hideLoadBar();
					}
				});
	}

	/**
	 * Shows the empty-content view over the record list. Its click listener does nothing.
	 */
	void error() {
		shownomsgview(100, 0, R.id.uiclientdetailslist, R.id.nomsglayout,
				R.string.msg, "木有加载粗来", true, new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
	}

	/**
	 * Server path of the uploaded voice clip, or null when the record has none. sendContent sends
	 * it with recordTime and sets it back to null after a successful post.
	 */
	String recordPath;
	String recordTime;
	PressToSpeakListen pressToSpeakListen;

	@Override
	public void doneRecord(String path) {
		recordTime = AppUtil.getMediaTime(path, UiChanceDetails.this)
				+ "";
		if(Integer.parseInt(recordTime)<1000){
			toast("录音时间太短");
			return;
		}
		adcardRecordPath=path;
		showLoadBar();
		UploadFile up = new UploadFile(path, C.api.crmupload+C.userId+"?isthumb=1&width=0&height=0");
		up.setupProgreeslister(new updateprogress() {

			@Override
			public void upProgress(Integer value, String re, TextView t) {
				switch (value) {
				case -100:
					hideLoadBar();
					toast("录音上传失败");
					break;
				case 100:
					JSONObject fileJson;
					try {
						fileJson = new JSONObject(re);
						System.out.println(re);
						recordPath = fileJson.getJSONObject("Content").getString(
								"Path");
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

	String adcardRecordPath;
	/**
	 * getLocation reports either a location or an error. On success sendContent posts the record.
	 * An error hides the load bar and shows the error text.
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
