/*
 * Shows one CRM client's detail screen with four tabbed lists (follow-up records, opportunities,
 * contacts, contracts) and a composer that posts a new record with text, voice, images, files and
 * location. onResume resolves the client from CrmModel, first fetching it by "_id" when needed.
 * init then binds views through initview and starts initdata, which loads everything on a worker
 * thread. Worker threads parse server JSON and either send a code to the main-thread handler or
 * update views through runOnUiThread. Attachments flow through sendfile or doneRecord, both ending
 * in initLoca, which posts the record; isSending, buffer and httpFilePath are shared between these
 * steps.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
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
import android.util.Log;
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

import com.amap.api.location.AMapLocation;
import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.orhanobut.logger.Logger;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.MyImgView.Info;
import com.eltavik.emaster.MyInterface.CrmFileGridInterface;
import com.eltavik.emaster.MyInterface.Crm_Attention_Interface;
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
import com.eltavik.emaster.location.LocationInterface;
import com.eltavik.emaster.location.mLocation;
import com.eltavik.emaster.model.Client;
import com.eltavik.emaster.model.ClientRecord;
import com.eltavik.emaster.model.ContractModel;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.CrmType;
import com.eltavik.emaster.model.Crm_Chance_Model;
import com.eltavik.emaster.model.Crm_address_model;
import com.eltavik.emaster.model.PhoneInfo;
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

public class UiClientDetails extends BaseUi implements OnClickListener,
		clientdetailclick,PressToSpeakListen.doneRecordListener {
	/**
	 * Client id used as the key into CrmModel's map; taken from the "id" extra, or from "_id" when
	 * the client has to be fetched from the server first.
	 */
	String _id;
	/**
	 * The client shown on this screen; init reads it from CrmModel's map, so it stays null until
	 * init has run.
	 */
	Client mModel;
	InputMethodManager imm;

	ListView listview;

	TextView right, more, back;
	UiClientDetailslistAdapter cldetad;
	HttpClientUtil conn;
	/**
	 * Follow-up records behind cldetad; initdata replaces its contents on the main thread, while a
	 * newly posted record is inserted at index 0.
	 */
	List<ClientRecord> recordlist = new ArrayList<ClientRecord>();
	TextView usernametext, recordtext1, recordtext2, crm_icon_Record,
			crm_icon_address, crm_icon_Opportunity, Signtext1, Signtext2,
			addresstext2, addresstext1, crm_icon_more, clientdetails_title,
			moretext1, moretext2;
	TextView clientdetails_trace;
	LinearLayout clientrecordlayout, clientSignlayout, client_details_address_layout,
			client_details_more_layout;
	LinearLayout clientdetails_tracelayout;
	RelativeLayout clientlayout;
	/**
	 * Contacts of this client; a pull-down refresh in getaddresslistdata replaces this reference,
	 * so the adapter sees the new list only after handler message 2 calls setlist.
	 */
	List<Crm_address_model> addresslist = new ArrayList<Crm_address_model>();
	List<ContractModel> Contractlist = new ArrayList<ContractModel>();
	Crm_addresslist_Adapter addressAd;
	Crm_chance_Adapter chanceAd;
	PullToRefreshListView addresslistview;
	PullToRefreshListView chancelistview;
	ExpandImageView icon;
	/**
	 * Server id of the client, copied from mModel in init and put into every request URL of this
	 * screen.
	 */
	String relid = "";
	String rezhuangtai = "";
	String username = "";
	String rezhuangtaiid = "";
	String kw = "";

	int page = 1;
	/**
	 * Record tag picked in the tag panel; empty until a pick, and sent as Tags with the next
	 * record.
	 */
	String tagid = "";

	/**
	 * Opportunity query values; only chancesize and chancepage reach the URLs built here,
	 * chancepage moving by one per pull and stepping back on failure.
	 */
	String chancekind = "3";
	String chancekw = "";
	String chancetagids = "";
	String chancesort = "0";
	int chancepage = 1;
	String chancesize = "100";
	/**
	 * True when the screen is opened with the "needGet" extra; init then locks the status and
	 * owner areas and turns the attention button into the obtain action of needGetlistener.
	 */
	boolean needGet = false;

	TextView crm_attention;

	String kind = "1";
	String addresskw = "";
	String addresstagids = "";
	String addresssort = "";
	/**
	 * Contacts page: pull-up increments it, a failed page decrements it, and pull-down or a full
	 * reload resets it to 1.
	 */
	int addresspage = 1;
	String custid = "";

	GridView gv;

	private FrameLayout detailiconlayout;
	Crm_Contract_Adapter contractAd;
	PullToRefreshListView listviewcontract;

	/**
	 * Count string from the contacts response in initdata, written to the contacts tab by handler
	 * message 0.
	 */
	String addresscount = "";

	private String iconurl;
	TextView crm_plus_file;
	ListView taglistview;
	PopupWindow p;
	ViewPager mPhotoViewVP;
	View mParent;
	private SelectPopWin pop;
	LinearLayout tagview;
	private ImageLoader imgloader;
	String contractkind = "1";
	String contractkw = "";
	String contractids = "";
	String contractsort = "";
	int contractpage = 1;
	/**
	 * Page size for records, contact pull-up and contracts; it is so large that a single page
	 * normally carries the whole list.
	 */
	String size = "100000000";
	/**
	 * Record tags loaded by initdata for the tag panel; the chosen entry's id goes into tagid.
	 */
	List<StringModel> taglist = new ArrayList<StringModel>();
	/**
	 * Value 5 serves both as the request code for child screens and as the result code that makes
	 * onActivityResult reload all data.
	 */
	final int RESULT_CODE = 5;
	PressToSpeakListen pressToSpeakListen;
	RelativeLayout recording_container;
	TextView soundtext;
	TextView label, plus;
	EditText editmessage;
	/**
	 * Server path of the uploaded voice clip, set by doneRecord and cleared after a successful
	 * post; recordTime holds the clip length from AppUtil.getMediaTime as a string.
	 */
	String recordPath;
	String recordTime;
	ImageView getimg, getfile;
	ImageView takephoto;
	FinalBitmap finbm;
	/**
	 * True while a record post is in flight; initLoca ignores further location results while it is
	 * set, so one request cannot post the same record twice.
	 */
	private boolean isSending;
	/**
	 * Show animation of the photo viewer: scales from nothing to full size around the overlay's
	 * center; init sets its duration.
	 */
	Animation in = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * The reverse scale; init gives it a listener that sets mParent GONE when it ends, which is
     * how onBackPressed closes the viewer.
     */
    Animation out = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Info of the image that opened the photo viewer, stored by the grid click callback.
     */
    Info mInfo;
	/**
	 * Only inflates the layout; view binding and data loading happen in onResume through init, so
	 * they run again each time the screen returns to the front.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_clientdetails);

	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread. Worker threads
	 * send codes: -1 network failure, -2 parse error, -3 server text in the "data" bundle entry, 0
	 * bind all four lists, 1 rebind records only, 2 and 3 refresh contacts and opportunities.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			hideLoadBar();
			// Each message ends the pull and load states of both pull lists, whichever request
			// finished; the null check covers messages arriving before initview has bound them.
			if (addresslistview != null && chancelistview != null) {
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
			// Network and parse failures show a toast and then the empty-state view from error().
			case -1:
				toast("网络连接失败");
				error();
				break;
			case -2:
				toast("数据解析错误");
				error();
				break;
			case -3:
				// Shows the server's own text, which senders place under "data" in the message
				// bundle.
				toast(msg.getData().getString("data"));
				error();
				break;
			// Sent by initdata after contracts load: builds fresh adapters over the already filled
			// lists and writes the opportunity, contact and contract counts to the tabs.
			case 0:
				cldetad = new UiClientDetailslistAdapter(
						UiClientDetails.this, recordlist, UiClientDetails.this,new CrmFileGridInterface(){

							// Grid callback of a record: type 0 opens the image list in the
							// full-screen pager at index, type 1 downloads the file and opens it
							// in another app.
							@Override
							public void clickGridItem(final String path,
													  String thum, Info info,
													  List<StringModel> list, int index,
													  int type) {
								switch (type) {
									case 0:
										mInfo = info;
										mParent.setVisibility(View.VISIBLE);
										mParent.startAnimation(in);
										PhotoView_Adapter pageAd = new PhotoView_Adapter(UiClientDetails.this,list,new Click(){
											@Override
											public void click() {
												onBackPressed();
											}});
										mPhotoViewVP.setAdapter(pageAd);
										mPhotoViewVP.setCurrentItem(index);
										mPhotoViewVP.setVisibility(View.VISIBLE);
										break;
									case 1:
										try {
											showLoadBar();
											// The cache file name is the path with each "/" turned
											// into "-", e.g. "docs/a.pdf" becomes C.dircache +
											// "docs-a.pdf", so every download lands flat in one
											// folder.
											FinalHttp fh = new FinalHttp();
											fh.download(path, C.dircache+path.replace("/","-"),
													new AjaxCallBack() {
														public void onLoading(long count,
																			  long current) {
														}
														public void onSuccess(Object t) {
															hideLoadBar();
															File file = new File(C.dircache+path.replace("/","-"));
															Intent intent = new Intent();
															// NEW_TASK plus ACTION_VIEW with the MIME type from
															// GetFileType lets the system pick an app for the
															// downloaded file.
															intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															intent.setAction(android.content.Intent.ACTION_VIEW);
															String type = GetFileType.getMIMEType(file);
															intent.setDataAndType(Uri.fromFile(file), type);
															System.out.println(file.getPath()+"**"+ type);
															startActivity(intent);
														}
														public void onFailure(Throwable t,
																			  int errorNo, String strMsg) {
															hideLoadBar();
															toast("下载失败");
														}
													});
										} catch (Exception e) {
											e.printStackTrace();
										}
								}
							}});
				listview.setAdapter(cldetad);
				addressAd = new Crm_addresslist_Adapter(UiClientDetails.this,
						addresslist, UiClientDetails.this);
				addresslistview.getRefreshableView().setAdapter(addressAd);
				chanceAd = new Crm_chance_Adapter(UiClientDetails.this,
						chancelist);
				chancelistview.getRefreshableView().setAdapter(chanceAd);
				List<StringModel> tags = new ArrayList<StringModel>();
				contractAd = new Crm_Contract_Adapter(UiClientDetails.this,
						Contractlist);
				moretext1.setText("" + Contractlist.size());
				listviewcontract.getRefreshableView().setAdapter(contractAd);
				Signtext1.setText("" + chancelist.size());
				addresstext1.setText(addresscount);
				Logger.v("客户详情数据：%s", recordlist);

				break;
			// Sent by getdata(url): rebuilds only the records adapter, with the same grid handling
			// as case 0; the other lists keep their adapters.
			case 1:
				cldetad = new UiClientDetailslistAdapter(
						UiClientDetails.this, recordlist, UiClientDetails.this,new CrmFileGridInterface(){

					@Override
					public void clickGridItem(final String path,
											  String thum, Info info,
											  List<StringModel> list, int index,
											  int type) {
						switch (type) {
							case 0:
								mInfo = info;
								mParent.setVisibility(View.VISIBLE);
								mParent.startAnimation(in);
								PhotoView_Adapter pageAd = new PhotoView_Adapter(UiClientDetails.this,list,new Click(){
									@Override
									public void click() {
										onBackPressed();
									}});
								mPhotoViewVP.setAdapter(pageAd);
								mPhotoViewVP.setCurrentItem(index);
								mPhotoViewVP.setVisibility(View.VISIBLE);
								break;
							case 1:
								try {
									showLoadBar();
									FinalHttp fh = new FinalHttp();
									fh.download(path, C.dircache+path.replace("/","-"),
											new AjaxCallBack() {
												public void onLoading(long count,
																	  long current) {
												}
												public void onSuccess(Object t) {
													hideLoadBar();
													File file = new File(C.dircache+path.replace("/","-"));
													Intent intent = new Intent();
													intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent.setAction(android.content.Intent.ACTION_VIEW);
													String type = GetFileType.getMIMEType(file);
													intent.setDataAndType(Uri.fromFile(file), type);
													System.out.println(file.getPath()+"**"+ type);
													startActivity(intent);
												}
												public void onFailure(Throwable t,
																	  int errorNo, String strMsg) {
													hideLoadBar();
													toast("下载失败");
												}
											});
								} catch (Exception e) {
									e.printStackTrace();
								}
						}
					}});

				listview.setAdapter(cldetad);
				Logger.v("客户详情数据：%s", recordlist);
				break;
			case 2:
				// Messages 2 and 3 pass the list again because a pull-down refresh swaps
				// addresslist and chancelist for new objects.
				addressAd.setlist(addresslist);

				break;
			case 3:
				chanceAd.setlist(chancelist);
				break;

			}
		}
	};
	/**
	 * Opportunities of this client; replaced by a new list on pull-down refresh, like addresslist.
	 */
	protected ArrayList<Crm_Chance_Model> chancelist = new ArrayList<Crm_Chance_Model>();
	private View crm_follow;

	/**
	 * Toggles the praise (top) mark of record n: a praised record sends istop=0, otherwise
	 * istop=1, to C.api.top on a worker thread; on success the main thread flips the button text,
	 * moves the count by one and updates the record's flag.
	 */
	@Override
	public void myonclick(View v, int n, final List<ClientRecord> list) {
		// Only visible rows have child views, so the row is found by its offset from the first
		// visible position, e.g. n = 7 with position 5 first visible is child 2.
		int firstVisiblePosition = listview.getFirstVisiblePosition();
		int lastVisiblePosition = listview.getLastVisiblePosition();
		View view = null;
		if (n >= firstVisiblePosition && n <= lastVisiblePosition) {
			view = listview.getChildAt(n - firstVisiblePosition);
		}
		final View v1 = v;
		final int n1 = n;
		final TextView tt = (TextView) view
				.findViewById(R.id.ui_clientdetail_praisecum);

		if (list.get(n).isIspraise()) {
			new Thread(new Runnable() {
				public void run() {
					try {
						conn = new HttpClientUtil(C.api.top + list.get(n1).getId()
								+ "?istop=0");

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("istop", 0);
						String content = conn.post(map);
						if (content != null) {
							JSONObject json = new JSONObject(content);
							if (json.getBoolean("Flag")) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										((TextView) v1)
												.setText(R.string.crm_praise);
										toast("成功");
										// The count is parsed from the label itself, so "5"
										// becomes "4" here and "6" in the other branch.
										tt.setText(""
												+ (Integer.parseInt(tt.getText()
												.toString()) - 1));
										list.get(n1).setIspraise(false);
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
							// Either way the adapter learns the request has finished; a null reply
							// or bad JSON goes to praiseFailed instead.
							cldetad.setPraiseIsClick(true);
						} else {
							cldetad.praiseFailed();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						cldetad.praiseFailed();
					}
				};
			}).start();
		} else {
			new Thread(new Runnable() {
				public void run() {
					try {
						conn = new HttpClientUtil(C.api.top + list.get(n1).getId()
								+ "?istop=1");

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

										tt.setText(""
												+ (Integer.parseInt(tt.getText()
												.toString()) + 1));

										((TextView) v1)
												.setText(R.string.crm_praise_click);

										list.get(n1).setIspraise(true);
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
				};
			}).start();
		}
	}


	/**
	 * Re-reads the intent on every resume: with an "id" extra the client must already be in
	 * CrmModel and init runs now; otherwise "_id" is fetched by getDataById, which calls init once
	 * the client is stored.
	 */
	@Override
	public void onResume() {
		super.onResume();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		finbm = FinalBitmap.create(this);
		Intent in = getIntent();
		_id = in.getStringExtra("id");
		showLoadBar();
		if (_id == null) {
			_id = in.getStringExtra("_id");
			getDataById(_id);
		} else {
			init();
		}

		// Refreshes name and status from mModel, which a child screen may have changed; on the
		// first resume these views are not bound yet and the step is skipped.
		if (cldetad != null) {
			cldetad.notifyDataSetChanged();
		}
		if (usernametext != null && clientdetails_trace != null && mModel != null) {
			clientdetails_trace.setText(mModel.getZhuangtai());
			usernametext.setText(mModel.getName());
		}

	}

	/**
	 * Loads client status tags into Tag.list, then the client by id; builds a Client and registers
	 * it in CrmModel's list and map before calling init on the main thread, because init looks the
	 * client up in that map.
	 */
	void getDataById(final String id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 获取客户状态
					conn = new HttpClientUtil(C.api.gettag + "type=1&kw=");
					String contenttag = conn.get();
					Log.e("Client-Data", contenttag);
					Tag.list.clear();
					if (contenttag != null) {
						JSONObject tagjson = new JSONObject(contenttag);
						if (tagjson.getBoolean("Flag")) {
							JSONArray jsonarray = tagjson.getJSONArray("Content");
							// Only the first tag group of the response (index 0) is read, and its
							// items fill Tag.list only while the list is still empty after the
							// clear above.
							for (int i = 0; i < 1; i++) {
								JSONObject tagj = jsonarray.getJSONObject(i);
								TagModel tag = new TagModel();
								tag.setId(tagj.getString("Id"));
								tag.setName(tagj.getString("Name"));
								List<StringModel> templist = new ArrayList<StringModel>();
								JSONArray ja = tagj.getJSONArray("Items");
								for (int k = 0; k < ja.length(); k++) {
									templist.add(new StringModel(ja.getJSONObject(k).getString("Id"),
											ja.getJSONObject(k).getString("Name")));
								}
								if (Tag.list.size() == 0) {
									Tag.list.addAll(templist);
								}
							}
						}
					}

					// 获取客户信息
					conn = new HttpClientUtil(C.api.Client + id);
					String content = conn.get();
					if (content == null)
						handler.sendEmptyMessage(-1);
					else {
						try {
							JSONObject json = new JSONObject(content);
							// 判断返回结果
							if (!json.getBoolean("Flag")) {

								Message m = new Message();
								Bundle b = new Bundle();
								b.putString("data", json.getString("Content"));
								m.setData(b);
								m.what = -3;
								handler.sendMessage(m);
							}
							Client client;
							JSONObject jsonContent = json
									.getJSONObject("Content");
							// 获取客户状态id和名字
							String stateId = "";
							String stateName = "";
							List<StringModel> ms = Tag.list;
							for (StringModel m : ms) {
								if (jsonContent.getJSONArray("Tags").length() > 0
										&& jsonContent.getJSONArray("Tags")
										.getJSONObject(0).getString("ItemId")
										.equals(m.getId())) {
									stateId = m.getId();
									stateName = m.getName();
									break;
								}
							}
							client = new Client(jsonContent.getString("Id"),
									jsonContent.getString("ShortName"),
									stateName, stateId);
							// 获取拥有者id
							client.setOwnerId(jsonContent.getString("OwnerId"));
							// 获取是否关注
							if (jsonContent.getBoolean("IsFollow")) {
								client.setIsFollow(1);
							} else {
								client.setIsFollow(0);
							}
							// 添加数据
							CrmModel.getmodel().getClientlist().add(client);
							CrmModel.getmodel().getmap()
									.put(client.getId(), client);
							// 执行初始界面方法
							runOnUiThread(new Runnable() {
								public void run() {
									init();
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-2);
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
	 * While the photo overlay is visible, back only starts the hide animation, whose end listener
	 * from init hides it; otherwise, and before init has found mParent, back is handled as usual.
	 */
	@Override
	public void onBackPressed() {
		if (mParent == null) {
            super.onBackPressed();
            return;
        }
        if (mParent.getVisibility() == View.VISIBLE) {
            mParent.startAnimation(out);
        }else {
            super.onBackPressed();
        }
	}

	/**
	 * Needs the client in CrmModel's map under _id; copies its id, status, owner and name into
	 * fields, binds views, wires list clicks and starts initdata.
	 */
	void init() {
		in.setDuration(300);
        out.setDuration(300);
        // setAnimationListener replaces any previous listener, so running init on each resume does
        // not pile up listeners.
        out.setAnimationListener(new AnimationListener() {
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
		imgloader = ImageLoaderFactory.create(this);
		// needGet has to be read before initview, which chooses the attention click listener from
		// it.
		needGet = getIntent().getBooleanExtra("needGet", false);

		mModel = (Client) CrmModel.getmodel().getmap().get(_id);
		relid = mModel.getId();
		rezhuangtai = mModel.getZhuangtai();
		rezhuangtaiid = mModel.getZhuangtaiid();
		OwnerId = mModel.getOwnerId();
		username = mModel.getName();
		initview();
		clientdetails_trace.setText(rezhuangtai + "  ");
		taglistview.setDividerHeight(0);
		taglistview.setAdapter(new StringAdapter(taglist, this));
		taglistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chosen tag id is kept for the next post in initLoca; picking also closes the
				// tag panel.
				tagid = taglist.get(position).getId();
				tagview.setVisibility(View.GONE);
			}
		});
		chancelistview.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Opens the opportunity's details, passing its fields plus this client's
						// id.
						Intent in = new Intent();
						in.putExtra("id", chancelist.get(position).getId());
						in.putExtra("username", chancelist.get(position)
								.getCustname());
						in.putExtra("name", chancelist.get(position).getName());
						in.putExtra("Estdate", chancelist.get(position).getEstdate());
						in.putExtra("Price", chancelist.get(position).getPrice());
						in.putExtra("clientid", relid);
						in.setClass(UiClientDetails.this, UiChanceDetails.class);
						startActivity(in);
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
		// Loading starts only after initview, because the worker callbacks write into the views
		// bound there.
		initdata();
		// In needGet mode the attention button reads "获取", taps on the status and owner areas only
		// show the unClick toast, and the message composer is hidden.
		if (needGet) {
			crm_attention.setText("获取");
			unClick(clientdetails_tracelayout,crm_follow);
			findViewById(R.id.edit_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Panel holding the image, file and camera buttons, toggled by crm_plus_file and closed when
	 * the text field is tapped.
	 */
	LinearLayout crm_file_layout;

	/**
	 * Finds and wires every view of the layout; it relies on mModel and needGet having been set by
	 * init.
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
		((TextView) findViewById(R.id.clientdetails_trace_icon))
				.setTypeface(gettypeface());
		findViewById(R.id.clientdetails_trace_icon).setVisibility(View.VISIBLE);
		clientdetails_tracelayout = (LinearLayout) findViewById(R.id.clientdetails_tracelayout);
		clientdetails_tracelayout.setOnClickListener(this);
		crm_attention = (TextView) findViewById(R.id.crm_attention);
		// IsFollow 0 shows the follow label and 1 the followed label; any other value leaves the
		// layout's text.
		switch (mModel.getIsFollow()) {
		case 0:
			crm_attention.setText("+关注");

			break;
		case 1:
			crm_attention.setText("+已关注");
			break;
		default:
			break;
		}
		crm_follow = findViewById(R.id.crm_follow);
		// The owner area opens UiPrincipal for this client, typed as a Customer record.
		crm_follow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(UiClientDetails.this,UiPrincipal.class);
				in.putExtra("Id",relid);
				in.putExtra("type", CrmType.Customer);
				startActivity(in);
			}
		});
		tagview = (LinearLayout) findViewById(R.id.tagview);
		taglistview = (ListView) findViewById(R.id.taglist);
		back = (TextView) findViewById(R.id.UiClientDetailslist_back);
		listview = (ListView) findViewById(R.id.uiclientdetailslist);
		detailiconlayout = (FrameLayout) findViewById(R.id.detailiconlayout);
		detailiconlayout.setVisibility(View.VISIBLE);
		listviewcontract = (PullToRefreshListView) findViewById(R.id.uiclientdetaicontractlslist);
		clientrecordlayout = (LinearLayout) findViewById(R.id.clientrecordlayout);
		clientSignlayout = (LinearLayout) findViewById(R.id.clientSignlayout);

		Signtext1 = (TextView) findViewById(R.id.Signtext1);
		Signtext2 = (TextView) findViewById(R.id.Signtext2);
		right = (TextView) findViewById(R.id.clientdetails_right);
		usernametext = (TextView) findViewById(R.id.thisusername);
		usernametext.setText(username);
		addresslistview = (PullToRefreshListView) findViewById(R.id.uiclientdetaiconaddressslist);
		// Contacts and opportunities load more pages by scrolling to the end instead of pulling
		// up.
		addresslistview.setPullLoadEnabled(false);
		addresslistview.setScrollLoadEnabled(true);

		clientdetails_trace = (TextView) findViewById(R.id.clientdetails_trace);
		clientdetails_trace.append(getResources()
				.getString(R.string.crm_down));
		recordtext1 = (TextView) findViewById(R.id.recordtext1);
		recordtext2 = (TextView) findViewById(R.id.recordtext2);
		addresstext1 = (TextView) findViewById(R.id.clientdetails_address_text1);
		addresstext2 = (TextView) findViewById(R.id.clientdetails_address_text2);
		crm_icon_Record = (TextView) findViewById(R.id.clientdetails_Record);

		client_details_address_layout = (LinearLayout) findViewById(R.id.clientaddresslayout);
		crm_icon_Opportunity = (TextView) findViewById(R.id.clientdetails_Opportunity);
		crm_icon_address = (TextView) findViewById(R.id.clientdetails_address);
		crm_icon_more = (TextView) findViewById(R.id.clientdetails_ff);
		clientlayout = (RelativeLayout) findViewById(R.id.clientlayout);
		more = (TextView) findViewById(R.id.UiClientDetailslist_more);
		chancelistview = (PullToRefreshListView) findViewById(R.id.uiclientdetaiconchancelist);
		icon = (ExpandImageView) findViewById(R.id.detailicon);
		chancelistview.setPullLoadEnabled(false);
		chancelistview.setScrollLoadEnabled(true);
		more.setOnClickListener(this);
		more.setText(R.string.crm_mune);
		clientlayout.setOnClickListener(this);
		editmessage = (EditText) findViewById(R.id.editmessage);
		editmessage.setOnClickListener(this);

		label = (TextView) findViewById(R.id.crm_label);
		plus = (TextView) findViewById(R.id.crm_plus);
		label.setText(R.string.crm_Label);
		label.setTypeface(AppUtil.gettypeface(this));
		plus.setTypeface(AppUtil.gettypeface(this));
		label.setOnClickListener(this);
		plus.setOnClickListener(this);
		// In needGet mode the attention button obtains the client, and the menu button is hidden
		// so no new items can be created.
		if (needGet){
			crm_attention.setOnClickListener(needGetlistener);
			more.setVisibility(View.GONE);
		}else {
			crm_attention.setOnClickListener(this);
		}
		plus.setText(R.string.keyborad);
		plus.setTypeface(AppUtil.gettypeface(this));
		soundtext = (TextView) findViewById(R.id.soundtext);
		// The keyboard's action key posts the record: empty text is refused with a toast,
		// otherwise initLoca gets a location and posts, and the key counts as handled.
		editmessage.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (editmessage.getText().toString().equals("")) {
					toast("请填写内容");
				} else {
					showLoadBar();
					initLoca();
					handled = true;
				}
				return handled;
			}
		});
		recording_container = (RelativeLayout) findViewById(R.id.recording_container);
		// An empty listener still makes the overlay clickable, so taps on it do not reach the
		// views beneath.
		recording_container.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		// PressToSpeakListen drives press-and-hold recording on soundtext and reports the finished
		// file to doneRecord on this activity.
		pressToSpeakListen = new PressToSpeakListen(UiClientDetails.this, plus,
				(TextView) findViewById(R.id.recording_hint),
				(ImageView) findViewById(R.id.mic_image),
				recording_container);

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
		client_details_more_layout = (LinearLayout) findViewById(R.id.client_details_more_layout);
		moretext1 = (TextView) findViewById(R.id.client_details_more_text1);
		moretext2 = (TextView) findViewById(R.id.client_details_more_text2);


		client_details_more_layout.setOnClickListener(this);


		clientdetails_title.setOnClickListener(this);
		clientSignlayout.setOnClickListener(this);
		clientrecordlayout.setOnClickListener(this);
		back.setOnClickListener(this);
		settexttypeface(back, more, right, clientdetails_trace);

		addresslistview.setPullLoadEnabled(false);
		addresslistview.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Intent in = new Intent();
						in.putExtra("id", addresslist.get(position).getId());
						in.setClass(UiClientDetails.this, UiAddressDetails.class);
						startActivity(in);
					}
				});
		// Pull-down reloads the first page with the plain URL; pull-up shows the footer and asks
		// for the next page with kind, sort, size and page, appending the result.
		addresslistview.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						addresspage = 1;
						getaddresslistdata(false, C.api.getclientaddress + "id="+ relid + "&type=1");
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						addresspage++;
						addresslistview.getFooterLoadingLayout().setVisibility(
								View.VISIBLE);
						getaddresslistdata(true, C.api.getclientaddress + "id=" + relid + "&type=1&kind="
										+ kind + "&sort=1&kw=&size=" + size+ "&page=" + addresspage);

					}
				});

		// Opportunities use the same URL form in both directions; only chancepage and whether the
		// result is appended differ.
		chancelistview
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						chancepage = 1;
						getchancelistdata(false,
								C.api.getclientchance + "custid=" + relid
										+ "&size=" + chancesize
										+ "&page=" + chancepage);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						chancepage++;
						chancelistview.getFooterLoadingLayout().setVisibility(
								View.VISIBLE);
						getchancelistdata(
								true,
								C.api.getclientchance + "custid=" + relid
										+ "&size=" + chancesize
										+ "&page=" + chancepage);
					}
				});
		// Pull-down passes true to reload from page 1; pull-up advances contractpage first and
		// passes false to append, and getcontractlistdata steps it back if that page fails.
		listviewcontract
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getcontractlistdata(true,
								C.api.Contract + "id="+ relid + "&type=1");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						contractpage++;
						getcontractlistdata(
								false,
								C.api.Contract + "id=" + relid + "&type=1&kind=" + kind
										+ "&kw=&size=" + size
										+ "&page=" + contractpage);
					}
				});
		listviewcontract.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent in = new Intent();
						in.putExtra("id", Contractlist.get(position).getId());
						in.putExtra("State", Contractlist.get(position).getState());
						in.putExtra("username",
								Contractlist.get(position).getName());
						in.setClass(UiClientDetails.this,
								UiContractDetails.class);
						startActivity(in);
					}
				});

	}

	/**
	 * Starts the logo load, then on one worker thread loads records, record tags, status tags,
	 * contacts, opportunities and contracts in that order; opportunities and contracts load only
	 * after contacts succeed, and a successful contract load ends with message 0.
	 */
	void initdata() {

		getdata();

		new Thread(new Runnable() {
			public void run() {
				try {
					// Records use page and the large size, so one request returns the whole list
					// with its total in Count.
					HttpClientUtil conn = new HttpClientUtil(C.api.getclientRecord + "relid="
							+ relid + "&kw=&size=" + size + "&page=" + page);
					String content = conn.get();
					Log.e("Client-2",content);
					if (content != null) {
						JSONObject json;
						json = new JSONObject(content);
						if (json.getBoolean("Flag")) {
							final JSONObject jsoncontent = json
									.getJSONObject("Content");
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										recordtext1.setText(""
												+ jsoncontent.getInt("Count"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							JSONArray jsonlist = jsoncontent
									.getJSONArray("List");
							// Records are parsed into a local list and swapped into recordlist on
							// the main thread, so the adapter never sees a half-filled list; that
							// task is queued before message 0, so the list is full when case 0
							// builds the adapter.
							final List<ClientRecord> loaded = new ArrayList<ClientRecord>();
							for (int i = 0; i < jsonlist.length(); i++) {
								JSONObject temp = jsonlist.getJSONObject(i);
								JSONArray ids = temp.getJSONArray("Tags");
								// A record's tag is the Id of its first Tags entry, or empty when
								// it has none.
								String tagid = "";
								if (ids.length() > 0) {
									tagid = ids.getJSONObject(0).getString("Id");
								}
								Log.e("temp.getString",""+temp.getString("Text"));
								ClientRecord cr = new ClientRecord(temp
										.getString("Id"),
										temp.getString("Date"),
										temp.getJSONObject("Location")
												.getString("Address"), temp
												.getJSONObject("Voice")
												.getString("Path"), temp
												.getJSONObject("Voice")
												.getString("Timer"), temp
												.getBoolean("IsTop"),
										temp.getString("Text"),
										temp.getJSONObject("Count").getInt(
												"Reply"),
										temp.getJSONObject("Count").getInt(
												"Top"), User.username, tagid, temp.getString("CreatorId"));
								// Images and files are kept as raw JSON strings, which the
								// adapter's grids read.
								cr.setImgJson(temp.getString("Imgs"));
								cr.setFileJson(temp.getString("Files"));
								cr.setDevice(temp.getJSONObject("Device").getString("Mode"));
								log("手机标示：",cr.getDevice());
								final Map<String,ClientRecord> map = new HashMap<String, ClientRecord>();
								map.put("1",cr);
								log(map);
								loaded.add(cr);
							}
							runOnUiThread(new Runnable() {
								public void run() {
									recordlist.clear();
									recordlist.addAll(loaded);
									if (cldetad != null)
										cldetad.notifyDataSetChanged();
								}
							});
						}

						// taglist is cleared and refilled on each successful load.
						conn = new HttpClientUtil(C.api.Recordtag);
						String contetn = conn.get();
						JSONObject j = new JSONObject(contetn);
						if (j.getBoolean("Flag")) {
							taglist.clear();
							JSONObject jj = j.getJSONObject("Content");
							JSONArray item = jj.getJSONArray("Items");
							for (int i = 0; i < item.length(); i++) {
								taglist.add(new StringModel(item
										.getJSONObject(i).getString("Id"), item
										.getJSONObject(i).getString("Name")));
								Log.e("Tag-ID",item.getJSONObject(i).getString("Id") + "<>" + item
										.getJSONObject(i).getString("Name"));
								// Each record tag is also registered with AppUtil.settagmap, id to
								// name.
								AppUtil.settagmap(
										item.getJSONObject(i).getString("Id"),
										item.getJSONObject(i)
												.getString("Name"));
							}
						}

						// 获取客户状态
						conn = new HttpClientUtil(C.api.gettag + "type=1&kw=");
						String contenttag = conn.get();
						// Same status tag load as in getDataById, so showPop has the states even
						// when the client came through the "id" extra.
						Tag.list.clear();
						if (contenttag != null) {
							JSONObject tagjson = new JSONObject(contenttag);
							if (tagjson.getBoolean("Flag")) {
								JSONArray jsonarray = tagjson
										.getJSONArray("Content");
								for (int i = 0; i < 1; i++) {
									JSONObject tagj = jsonarray
											.getJSONObject(i);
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

						conn = new HttpClientUtil(C.api.getclientaddress + "id="
								+ relid + "&type=1");
						String addresscontent = conn.get();
						if (addresscontent == null) {
							handler.sendEmptyMessage(-1);
						} else {
							JSONObject clientaddressjson;
							clientaddressjson = new JSONObject(addresscontent);
							if (clientaddressjson.getBoolean("Flag")) {
								JSONObject jsoncontent = clientaddressjson
										.getJSONObject("Content");
								// Count is kept as a string for the contacts tab label.
								addresscount = jsoncontent.getString("Count");
								JSONArray addressarray = jsoncontent
										.getJSONArray("List");
								addresslist.clear();
								for (int i = 0; i < addressarray.length(); i++) {
									JSONObject temp = addressarray
											.getJSONObject(i);
									Crm_address_model crmaddress = new Crm_address_model(
											temp.getString("Id"),
											temp.getString("Name"),
											temp.getString("EnName"),
											temp.getString("Job"),
											temp.getString("Com"),
											temp.getString("Avatar"), temp
													.getJSONObject("Link")
													.getString("Tel"), temp
													.getJSONObject("Link")
													.getString("Mobile"), temp
													.getJSONObject("Link")
													.getString("Email"), temp
													.getJSONObject("Link")
													.getString("Weixin"), temp
													.getJSONObject("Link")
													.getString("Weibo"), temp
													.getJSONObject("Link")
													.getString("Qq"));
									addresslist.add(crmaddress);
									// Parsed contacts, opportunities and contracts are also handed
									// to the shared CrmModel.
									CrmModel.getmodel().addaddresslist(
											crmaddress);

								}
								conn = new HttpClientUtil(
										C.api.getclientchance
												+ "custid=" + relid + "&size="
												+ chancesize + "&page="
												+ chancepage);
								String chancecontent = conn.get();
								if (chancecontent != null) {
									JSONObject addressjson;
									addressjson = new JSONObject(chancecontent);
									if (addressjson.getBoolean("Flag")) {
										JSONObject jsoncontent1 = addressjson
												.getJSONObject("Content");
										JSONArray addressarray1 = jsoncontent1
												.getJSONArray("List");
										chancelist.clear();
										for (int i = 0; i < addressarray1
												.length(); i++) {
											JSONObject temp = addressarray1
													.getJSONObject(i);
											Crm_Chance_Model crmchance = new Crm_Chance_Model(
													temp.getString("Id"),
													temp.getString("Name"),
													temp.getJSONObject("Cust")
															.getString("Id"),
													temp.getJSONObject("Cust")
															.getString("Name"),
													temp.getString("Price"),
													temp.getString("EstDate"),
													temp.getString("CreateDate"),
													temp.getString("OwnerId"),
													temp.getJSONObject("Stage")
															.getString("Id"),
													temp.getJSONObject("Stage")
															.getString("Name"),
													temp.getJSONObject("Stage")
															.getString("Value"));
											chancelist.add(crmchance);
											CrmModel.getmodel().addchance(
													crmchance);

										}
									} else {
										// A refused opportunity load ends the chain here, so
										// contracts are not loaded and message 0 is not sent.
										chancepage--;
										handler.sendEmptyMessage(-2);
										return;
									}
								}
								conn = new HttpClientUtil(C.api.Contract + "id="
										+ relid + "&type=1");
								String addresscontent1 = conn.get();
								if (addresscontent1 != null) {
									JSONObject addressjson;
									addressjson = new JSONObject(addresscontent1);
									if (addressjson.getBoolean("Flag")) {
										JSONObject jsoncontent1 = addressjson
												.getJSONObject("Content");
										JSONArray addressarray1 = jsoncontent1
												.getJSONArray("List");
										addresspage = 1;
										Contractlist.clear();
										for (int i = 0; i < addressarray1.length(); i++) {
											JSONObject temp = addressarray1
													.getJSONObject(i);
											ContractModel crmcontract = new ContractModel(
													temp.getString("Id"),
													temp.getString("Name"),
													temp.getString("Price"),
													temp.getString("PayRecordPrice"),
													temp.getString("State"),
													temp.getJSONObject("Count").getInt("Record"),
													temp.getJSONObject("Count").getInt("PayPlan"),
													temp.getJSONObject("Count").getInt("PayRecord")
													);
											Contractlist.add(crmcontract);
											CrmModel.getmodel().addcontract(
													crmcontract);
										}
										// Message 0 comes only after contracts load, so all lists
										// are filled when case 0 builds their adapters.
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
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (JSONException e1) {
					handler.sendEmptyMessage(-2);
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			};
		}).start();
	}

	/**
	 * With isup false the list is replaced by a fresh one and addresspage reset to 1; with true
	 * the page is appended. Success sends message 2 so the adapter is handed the current list
	 * reference.
	 */
	void getaddresslistdata(final boolean isup, final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					conn = new HttpClientUtil(url);
					String addresscontent = conn.get();
					if (addresscontent != null) {
						JSONObject addressjson;
						try {
							addressjson = new JSONObject(addresscontent);

							if (addressjson.getBoolean("Flag")) {
								JSONObject jsoncontent = addressjson
										.getJSONObject("Content");
								JSONArray addressarray = jsoncontent
										.getJSONArray("List");
								if (!isup) {
									addresspage = 1;
									addresslist = new ArrayList<Crm_address_model>();
									addresslist.clear();
								}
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
													"Weibo"), temp.getJSONObject(
											"Link").getString("Qq")));
								}
								handler.sendEmptyMessage(2);
							} else {
								// A refused page steps addresspage back so the next pull-up asks
								// for the same page, e.g. a failing page 3 leaves it at 2.
								addresspage--;

								handler.sendEmptyMessage(-2);
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					} else {
						addresspage--;

						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}).start();
	}

	/**
	 * Same flow as getaddresslistdata for opportunities: isup false replaces chancelist and resets
	 * chancepage, failures step chancepage back, and success sends message 3.
	 */
	void getchancelistdata(final boolean isup, final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					conn = new HttpClientUtil(url);
					String addresscontent = conn.get();
					if (addresscontent != null) {
						JSONObject addressjson;
						try {
							addressjson = new JSONObject(addresscontent);

							if (addressjson.getBoolean("Flag")) {
								JSONObject jsoncontent = addressjson
										.getJSONObject("Content");
								JSONArray addressarray = jsoncontent
										.getJSONArray("List");
								if (!isup) {
									chancepage = 1;
									chancelist = new ArrayList<Crm_Chance_Model>();
									chancelist.clear();
								}
								for (int i = 0; i < addressarray.length(); i++) {
									JSONObject temp = addressarray
											.getJSONObject(i);
									chancelist
											.add(new Crm_Chance_Model(temp
													.getString("Id"), temp
													.getString("Name"), temp
													.getJSONObject("Cust")
													.getString("Id"), temp
													.getJSONObject("Cust")
													.getString("Name"), temp
													.getString("Price"), temp
													.getString("EstDate"), temp
													.getString("CreateDate"),
													temp.getString("OwnerId"),
													temp.getJSONObject("Stage")
															.getString("Id"),
													temp.getJSONObject("Stage")
															.getString("Name"),
													temp.getJSONObject("Stage")
															.getString("Value")));
								}
								handler.sendEmptyMessage(3);
							} else {
								chancepage--;
								handler.sendEmptyMessage(-2);
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					} else {
						chancepage--;
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}).start();
	}

	/**
	 * 合同列表：isrefresh 为 true 时（下拉）从第 1 页重新装入 Contractlist，false 时（上拉）追加。
	 * 列表和刷新状态在主线程更新；失败经 handler 的 -1 / -2 提示。
	 */
	void getcontractlistdata(final boolean isrefresh, final String url) {
		new Thread(new Runnable() {
			public void run() {
				// Results are parsed into a local list off the main thread and applied to
				// Contractlist only on the main thread, where the adapter reads it.
				final List<ContractModel> page = new ArrayList<ContractModel>();
				// Stays 0 on success; -1 when there is no response, -2 for a refused response or
				// any exception.
				int what = 0;
				try {
					String content = new HttpClientUtil(url).get();
					if (content == null) {
						what = -1;
					} else {
						JSONObject json = new JSONObject(content);
						if (json.getBoolean("Flag")) {
							JSONArray array = json.getJSONObject("Content").getJSONArray("List");
							for (int i = 0; i < array.length(); i++) {
								JSONObject temp = array.getJSONObject(i);
								page.add(new ContractModel(temp.getString("Id"), temp.getString("Name"),
										temp.getString("Price"), temp.getString("PayRecordPrice"),
										temp.getString("State"), temp.getJSONObject("Count").getInt("Record"),
										temp.getJSONObject("Count").getInt("PayPlan"),
										temp.getJSONObject("Count").getInt("PayRecord")));
							}
						} else {
							what = -2;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					what = -2;
				}
				final int result = what;
				runOnUiThread(new Runnable() {
					public void run() {
						listviewcontract.onPullDownRefreshComplete();
						listviewcontract.onPullUpRefreshComplete();
						if (result != 0) {
							// Only an append steps contractpage back, undoing the pull-up's
							// increment: a failing page 3 returns it to 2.
							if (!isrefresh)
								contractpage--;
							handler.sendEmptyMessage(result);
							return;
						}
						if (isrefresh) {
							contractpage = 1;
							Contractlist.clear();
						}
						for (ContractModel m : page) {
							Contractlist.add(m);
							CrmModel.getmodel().addcontract(m);
						}
						// A refresh keeps loading open; an append that returns nothing marks the
						// end, so further pull-ups stop.
						listviewcontract.setHasMoreData(isrefresh || page.size() > 0);
						// The adapter exists only after handler message 0; before that only the
						// list and the count label change.
						if (contractAd != null)
							contractAd.setlist(Contractlist);
						moretext1.setText("" + Contractlist.size());
					}
				});
			}
		}).start();
	}

	/**
	 * Loads records from url, whose Content is a plain array; appends them to recordlist without
	 * clearing it, writes the array length as the count and sends message 1 to rebind the records
	 * adapter.
	 */
	void getdata(final String url) {
		showLoadBar();
		new Thread(new Runnable() {
			public void run() {
				try {
					conn = new HttpClientUtil(url);
					String content = conn.get();
					if (content != null)
						try {
							JSONObject json = new JSONObject(content);
							if (json.getBoolean("Flag")) {
								final JSONArray jsoncontent = json
										.getJSONArray("Content");
								runOnUiThread(new Runnable() {
									public void run() {
										recordtext1.setText(""
												+ jsoncontent.length());
									}
								});
								for (int i = 0; i < jsoncontent.length(); i++) {
									JSONObject temp = jsoncontent
											.getJSONObject(i);
									JSONArray ids = temp.getJSONArray("Tags");
									String tagid = "";
									if (ids.length() > 0) {
										tagid = ids.getJSONObject(0).getString(
												"Id");
									}
									ClientRecord cr = new ClientRecord(temp
											.getString("Id"), temp
											.getString("Date"), temp
											.getJSONObject("Location").getString(
													"Address"), temp
											.getJSONObject("Voice").getString(
													"Path"), temp.getJSONObject(
											"Voice").getString("Timer"), temp
											.getBoolean("IsTop"), temp
											.getString("Text"), temp
											.getJSONObject("Count").getInt(
													"Reply"), temp.getJSONObject(
											"Count").getInt("Top"),
											"张三", tagid, temp.getString("CreatorId"));
									JSONArray imgarray = temp
											.getJSONArray("Imgs");
									recordlist.add(cr);

								}

							}

							handler.sendEmptyMessage(1);
						} catch (JSONException e) {
							handler.sendEmptyMessage(-2);
							e.printStackTrace();
						}
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			};
		}).start();
	}

	/**
	 * Dispatches clicks of the views wired to this activity; after the switch the message composer
	 * is shown only while the records list is visible, and the attachment panel is closed
	 * otherwise.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crm_label:
			if (tagview.getVisibility() == View.VISIBLE) {
				tagview.setVisibility(View.GONE);
			} else {
				tagview.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.getfile:
			Intent fileIntent = new Intent(this, UiExplorerFile.class);
			// The explorer starts at /sdcard accepting any type; the picked file comes back as
			// request 6.
			fileIntent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
			startActivityForResult(fileIntent, 6);
			break;
		case R.id.takephone:
			final Intent intent_photo = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent_photo.putExtra("return-data", false);
			// The camera writes into superspace.jpg on external storage; an older copy is deleted
			// first, so request 8 finds the file only when a new photo was taken.
			File f = new File(Environment.getExternalStorageDirectory() + "/superspace.jpg");
			if (f.exists()) {
				f.delete();
			}
			// Without mounted storage a toast is shown and the camera is not started.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment.getExternalStorageDirectory(),"superspace.jpg")));
			} else {
				Toast.makeText(UiClientDetails.this, "sd不存在", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			startActivityForResult(intent_photo, 8);
			break;
		case R.id.getimg:
			Intent intent = new Intent(UiClientDetails.this, LocalAlbum.class);
			startActivityForResult(intent, 7);
			break;
		case R.id.editmessage:
			crm_file_layout.setVisibility(View.GONE);
			break;
		case R.id.UiClientDetailslist_back:
			finish();
			break;
		case R.id.UiClientDetailslist_more:
			// The menu popup is rebuilt on each tap, then shown or dismissed under the title bar.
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
			in.setClass(UiClientDetails.this, UiNewClient.class);
			// Editing the client returns through RESULT_CODE; a result code of RESULT_CODE reloads
			// the screen data.
			startActivityForResult(in, RESULT_CODE);
			break;
		case R.id.clientdetails_tracelayout:
			showPop();
			break;
		case R.id.crm_attention:
			showLoadBar();
			// setAttention toggles following through uiHandler; the callback's isfllow picks the
			// label, 0 for follow and 1 for followed, and the progress bar is hidden.
			mModel.setAttention(uiHandler,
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
		case R.id.crm_plus_file:
			// The keyboard is hidden first, then the attachment panel toggles.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			if (crm_file_layout.getVisibility() == View.VISIBLE) {
				crm_file_layout.setVisibility(View.GONE);
			} else {
				crm_file_layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.crm_plus:
			crm_file_layout.setVisibility(View.GONE);
			// Switches between voice input on soundtext and text input; the plus label then names
			// the other mode. Switching to text focuses the field and toggles the keyboard,
			// switching to voice hides it since editmessage is GONE by then.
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
		case R.id.clientSignlayout:

			// initclicklayout highlights the first group of four views (count, label, icon, tab)
			// and resets the other three; then only the matching list is shown.
			initclicklayout(Signtext1, Signtext2, crm_icon_Opportunity,
					clientSignlayout, recordtext1, recordtext2, crm_icon_Record,
					clientrecordlayout, addresstext1, addresstext2,
					crm_icon_address, client_details_address_layout , moretext1, moretext2,
					crm_icon_more, client_details_more_layout
			);
			listview.setVisibility(View.GONE);
			chancelistview.setVisibility(View.VISIBLE);
			addresslistview.setVisibility(View.GONE);
			listviewcontract.setVisibility(View.GONE);
			break;
		case R.id.client_details_more_layout:
			initclicklayout(moretext1, moretext2, crm_icon_more,
					client_details_more_layout, recordtext1, recordtext2,
					crm_icon_Record, clientrecordlayout, Signtext1,
					Signtext2, crm_icon_Opportunity, clientSignlayout,
					addresstext1, addresstext2, crm_icon_address,
					client_details_address_layout
			);
			addresslistview.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
			chancelistview.setVisibility(View.GONE);
			listviewcontract.setVisibility(View.VISIBLE);
			break;
		case R.id.clientaddresslayout:
			initclicklayout(addresstext1, addresstext2, crm_icon_address,
					client_details_address_layout, Signtext1, Signtext2,
					crm_icon_Opportunity, clientSignlayout, recordtext1,
					recordtext2, crm_icon_Record, clientrecordlayout, moretext1, moretext2,
					crm_icon_more, client_details_more_layout
			);
			addresslistview.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			chancelistview.setVisibility(View.GONE);
			listviewcontract.setVisibility(View.GONE);
			break;
		case R.id.clientrecordlayout:
			initclicklayout(recordtext1, recordtext2, crm_icon_Record,
					clientrecordlayout, Signtext1, Signtext2,
					crm_icon_Opportunity, clientSignlayout, moretext1, moretext2,
					crm_icon_more, client_details_more_layout, addresstext1,
					addresstext2, crm_icon_address,
					client_details_address_layout);
			listview.setVisibility(View.VISIBLE);
			addresslistview.setVisibility(View.GONE);
			chancelistview.setVisibility(View.GONE);
			listviewcontract.setVisibility(View.GONE);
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
	 * The status picker is built on the first call from Tag.list as it is then, and reused;
	 * choosing a state posts it with the current state as old, and on success updates fields,
	 * model and label.
	 */
	void showPop() {

		if (pop == null) {
			List<Object> ztlist = new ArrayList<Object>();
			ztlist.addAll(Tag.list);
			pop = new SelectPopWin(this,ztlist,
					findViewById(R.id.detailrootlayout), false,
					"客户状态", 0, new onSelectInterface() {
						@Override
						public void select(Map<String, Object> select) {
							// An empty selection does nothing; with several entries the last key
							// iterated wins.
							if (select.size() != 0) {
								String id = null, name = null;
								for (String i : select.keySet()) {
									id = i;
									name = (String) select.get(i);
								}
								final String id1 = id;
								final String name1 = name;
								final Map<String, Object> usermap = new HashMap<String, Object>();
								showLoadBar();
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											conn = new HttpClientUtil(C.api.reclientzhuangtai + relid
															+ "?state=" + id1 + "&old="
															+ rezhuangtaiid);

											String re = conn
													.post(usermap);

											if (re == null)
												handler.sendEmptyMessage(-1);
											try {

												final JSONObject json = new JSONObject(re);
												if (json.getBoolean("Flag")) {

													runOnUiThread(new Runnable() {
														public void run() {
															toast("修改成功");
															// the next change sends this state as the old one, and a resume shows it
															rezhuangtaiid = id1;
															mModel.setZhuangtaiid(id1);
															mModel.setZhuangtai(name1);
															clientdetails_trace
																	.setText(name1
																			+ "  ");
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
												handler.sendEmptyMessage(-2);
												e.printStackTrace();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									};
								}).start();
							}

						}
					});
		}
		pop.showAtLocation((View) findViewById(R.id.detailrootlayout), Gravity.BOTTOM,
				0, 0);
	}

	/**
	 * Builds the menu rows: new opportunity, new contact, new contract and cancel; each create row
	 * opens its screen with id "0" plus this client's id and name, awaiting a RESULT_CODE result,
	 * and dismisses p.
	 */
	View gettitlepopview() {
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);

		l.addView(getpopitem(R.string.crm_newOpportunity, "新建签约机会",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.setClass(UiClientDetails.this,
								UiNewChance.class);
						in.putExtra("id", "0");
						in.putExtra("cid", relid);
						in.putExtra("clientid", relid);
						in.putExtra("clientname", username);
						startActivityForResult(in, RESULT_CODE);
						p.dismiss();
					}
				}));
		l.addView(getpopitem(R.string.crm_newaddres, "新建联系人", new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(UiClientDetails.this,
						UiNewAddress.class);
				in.putExtra("id", "0");
				in.putExtra("cid", relid);
				in.putExtra("clientid", relid);
				in.putExtra("clientname", username);
				startActivityForResult(in, RESULT_CODE);
				p.dismiss();
			}
		}));
		l.addView(getpopitem(R.string.crm_newaddres, "新建合同", new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(UiClientDetails.this,
						UiNewContract.class);
				in.putExtra("id", "0");
				in.putExtra("cid", relid);
				in.putExtra("clientid", relid);
				in.putExtra("clientname", username);

				startActivityForResult(in, RESULT_CODE);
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
	 * Reads the client's fields into a local map and writes the first tag's TagId followed by two
	 * spaces into the status label.
	 */
	void getclientdata() {
		final Map<String, Object> usermap = new HashMap<String, Object>();
		new Thread(new Runnable() {
			public void run() {
				try {
					conn = new HttpClientUtil(C.api.Client + relid);
					String userjson1 = conn.get();
					if (userjson1 != null) {
						JSONObject j = new JSONObject(userjson1);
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
							usermap.put("Create", jj.getJSONObject("Date")
									.getString("Create"));
							usermap.put("LastEdit", jj.getJSONObject("Date")
									.getString("LastEdit"));
							JSONArray tags = jj.getJSONArray("Tags");
							if (tags.length() > 0)
								clientdetails_trace.setText(tags
										.getJSONObject(0).getString("TagId")
										+ "  ");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Full popups span the width on a nearly transparent background (alpha 5 of 255); others are
	 * sized from the status label, e.g. a 300x40 label gives 300 + 100 = 400 wide and 200 high. A
	 * background plus outside touch lets a tap outside dismiss it.
	 */
	void getpopwindows(View l, boolean isfull) {
		if (isfull) {
			p = new PopupWindow(l, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			PaintDrawable d = new PaintDrawable();
			d.setAlpha(5);
			p.setBackgroundDrawable(d);
		} else {
			p = new PopupWindow(l, clientdetails_trace.getWidth()
					+ clientdetails_trace.getWidth() / 3,
					clientdetails_trace.getHeight() * 5);
			p.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.wn));
		}
		p.setFocusable(true);
		p.setOutsideTouchable(true);
	}

	/**
	 * Inflates one menu row showing s; an id of 0 leaves the icon glyph unset, and li handles
	 * clicks on the whole row.
	 */
	View getpopitem(int id, String s, OnClickListener li) {
		View v1 = getLayoutInflater().inflate(R.layout.item_popwindows, null);
		TextView t2 = (TextView) v1.findViewById(R.id.pop_item_text);
		TextView img1 = (TextView) v1.findViewById(R.id.pop_item_img);
		t2.setText(s);
		if (id != 0) {
			img1.setText(id);
			img1.setTypeface(AppUtil.gettypeface(this));
		}
		v1.setOnClickListener(li);
		return v1;
	}

	/**
	 * Takes views in groups of four (count, label, icon, tab layout): the first group gets white
	 * text on a bule_title background, each later group bule_title text on white. With 16 views
	 * the loop fires at i = 3, 7 and 11, restyling views 4–7, 8–11 and 12–15; i < v.length - 1
	 * stops it at i = 15.
	 */
	void initclicklayout(View... v) {
		((TextView) v[0]).setTextColor(getResources().getColor(R.color.white));
		((TextView) v[1]).setTextColor(getResources().getColor(R.color.white));
		((TextView) v[2]).setTextColor(getResources().getColor(R.color.white));
		v[3].setBackgroundColor(getResources().getColor(
				R.color.bule_title));
		for (int i = 0; i < v.length; i++) {
			if ((i + 1) % 4 == 0 && i < v.length - 1) {
				((TextView) v[i + 1]).setTextColor(getResources().getColor(
						R.color.bule_title));
				((TextView) v[i + 2]).setTextColor(getResources().getColor(
						R.color.bule_title));
				((TextView) v[i + 3]).setTextColor(getResources().getColor(
						R.color.bule_title));
				v[i + 4].setBackgroundColor(getResources()
						.getColor(R.color.white));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode+"***"+resultCode);
		switch (requestCode) {
		case UiClientDetailslistAdapter.REQUEST_RECORD_DETAILS:
		case RESULT_CODE:
			// Only a result code of 5 reloads all lists; any result may still carry changes to one
			// record.
			if (resultCode == RESULT_CODE) {
				initdata();
			}
			try {
				// A child returning "ok" sends the row index n with its new comment count, praise
				// flag and praise count ("topsum" as a string); a missing intent or extra throws
				// and is ignored by the catch.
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
		case 8:
			// The photo is queued only if the camera wrote the file, then uploaded as an image.
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/superspace.jpg");
				if (f.exists()) {
					C.selectList.add(Environment.getExternalStorageDirectory()
							+ "/superspace.jpg");
					sendfile(0);
				}
			break;
		case 7:
			// Album picks are uploaded from C.selectList as images.
			sendfile(0);
			break;
		case 6:
			try {
				// The file path from the returned Uri is queued and uploaded as a file; a null
				// intent is swallowed by the catch.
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
		default:
			break;
		}

	}

	/**
	 * Path of the last picked file, cleared after a successful post.
	 */
	String filePath = "";
	/**
	 * Uploaded images for the next post, appended as Name|Path|Thumb|^ per image; initLoca sends
	 * it as Images and replaces it once the request returns.
	 */
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Uploaded files for the next post, appended as Name|Path|Size per file and sent as Files.
	 */
	StringBuffer httpFilePath = new StringBuffer();
	/**
	 * Collects each upload's JSON during a batch; at the end of the batch it becomes tempImgjdon
	 * or tempFilejdon for the local copy of the new record.
	 */
	JSONArray jsonarr;
	String tempImgjdon = "";
	String tempFilejdon = "";
	/**
	 * Moves every queued path out of C.selectList and uploads them, type 0 as images and 1 as
	 * files. Each result is appended to buffer or httpFilePath and jsonarr; a result of "0" is
	 * taken as the end of the batch, hiding progress and calling initLoca to post the record.
	 */
	void sendfile(final int type) {
		tempImgjdon = "";
		tempFilejdon = "";
		jsonarr = new JSONArray();
		List<File> list = new ArrayList<File>();
		for (String s : C.selectList) {
			list.add(new File(s));

		}
		// The shared queue is emptied at once, so a later pick starts from an empty list.
		C.selectList.clear();
		// With nothing queued, e.g. a cancelled album pick, nothing is uploaded or posted.
		if (list.size() == 0) {
		} else {
			showLoadBar();
			// The upload URL asks the server for 500x500 thumbnails of this user's uploads.
			AfinalUploadFile.startUploadFiles(C.api.crmUploadImg + C.userId+"?isthumb=1&width=500&height=500", list,
					new UploadFileCallBack() {

						@Override
						public void uploaded(String result) {
							if ("0".equals(result)) {
								hideLoadBar();
								initLoca();
								if (type == 0){
									tempImgjdon = jsonarr.toString();
								}
								if (type == 1) {
									tempFilejdon = jsonarr.toString();
								}
								jsonarr = null;
							} else {
								log("shangchuan " ,result);
								JSONObject json;
								try {
									json = new JSONObject(result);
									switch (type) {
										case 0:
											buffer.append(json.getString("Name") + "|");
											buffer.append(json.getString("Path") + "|");
											buffer.append(json.getString("Thumb")
													+ "|");
											buffer.append("^");
											jsonarr.put(new JSONObject(result));
											break;
										case 1:
											httpFilePath.append(json.getString("Name")
													+ "|");
											httpFilePath.append(json.getString("Path")
													+ "|");
											httpFilePath.append(json.getString("Size"));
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
	 * Shows the empty-state view in place of the records list after a failed load; tapping it does
	 * nothing.
	 */
	void error() {
		shownomsgview(100, 0, R.id.uiclientdetailslist,
				R.id.nomsglayout, R.string.msg, "木有加载粗来", true,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
	}

	/**
	 * Fetches the client again only for its Logo and loads it into the header icon on the main
	 * thread, with a placeholder drawable.
	 */
	void getdata() {
		new Thread(new Runnable() {

			public void run() {
				try {
					HttpClientUtil conn = new HttpClientUtil(C.api.Client + relid);
					String userjson1 = conn.get();
					if (userjson1 != null) {
						JSONObject j = new JSONObject(userjson1);
						if (j.getBoolean("Flag")) {
							JSONObject jj = j.getJSONObject("Content");
							iconurl = jj.getString("Logo");
							runOnUiThread(new Runnable() {
								public void run() {
									icon.loadImage(imgloader, iconurl,
											R.drawable.address_list_down);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}).start();
	}
	/**
	 * Requests a location from mLocation and then posts the record with text, tag, location,
	 * device, voice, images and files to C.api.Record on a worker thread; on success a local
	 * ClientRecord is put at the top of the list instead of reloading.
	 */
	private void initLoca() {
		mLocation.getInstance().getLocation(new LocationInterface() {
			@Override
			public void reLocation(final String address, double longitude,
								   double latitude, AMapLocation amapLocation) {
				if (!isSending){
					isSending = true;
					final Map<String, Object> map = new HashMap<String, Object>();
					String coords = latitude + "," + longitude;
					String ip = PhoneInfo.getInstance().getIp();
					final String drives = AppUtil.getdevives(UiClientDetails.this);
					final String Location = coords + "|" + address + "|"+ ip;
					map.put("Type", "1");
					map.put("RelId", relid);
					map.put("Text", editmessage.getText().toString());
					map.put("Tags", "");
					map.put("Location", coords + "|" + address + "|" + ip);
					map.put("Device", drives);
					map.put("Files", httpFilePath.toString());
					map.put("Images", buffer.toString());
					if (recordPath != null) {
						// A voice clip under 1000 getMediaTime units aborts the post; otherwise
						// Voice is path|time, e.g. a 3500 clip gives recordPath + "|3500".
						if (Integer.parseInt(recordTime) < 1000) {
							toast("录音时间太短");
							isSending = false;
							hideLoadBar();
							return;
						} else {
							map.put("Voice", recordPath + "|" + recordTime);
						}
					} else {
						map.put("Voice", "");
					}
					// Tags was set to empty above; this replaces it with the picked tag id.
					map.put("Tags", tagid);
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								conn = new HttpClientUtil(C.api.Record);
								String content = conn.post(map);
								// The attachment buffers are replaced once the request returns,
								// whatever the answer, so they are not sent with the next record.
								buffer = new StringBuffer();
								httpFilePath = new StringBuffer();
								if (content != null) {
									log(content);
									final JSONObject json = new JSONObject(content);
									if (json.getBoolean("Flag")) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												toast("成功");
												try {
													// The local record uses the returned Id and this
													// device's values, with the JSON kept by sendfile
													// for its grids.
													final ClientRecord cr = new ClientRecord(
															json.getString("Id"), "",
															"", "",
															"", false,
															editmessage
																	.getText()
																	.toString(), 0, 0,
															User.username, tagid, User.userid);
													cr.setFileJson(tempFilejdon);
													tempFilejdon = "";
													filePath = "";
													cr.setImgJson(tempImgjdon);
													tempImgjdon = "";
													cr.setAddress(address);
													cr.setLocation(Location);
													cr.setVoicetime(recordTime);
													cr.setVoive(adcardRecordPath);
													adcardRecordPath = null;
													recordPath = null;
													cr.setDevice(AppUtil.getdeviveType(UiClientDetails.this));
													Map<String,ClientRecord> map = new HashMap<String, ClientRecord>();
													map.put("d",cr);
													log(map);
													recordlist.add(0, cr);
												} catch (JSONException e) {
													isSending = false;
													e.printStackTrace();
												}
												recordPath = null;
												Logger.v("客户详情数据：%s", recordlist);
												cldetad.setlist(recordlist);
												editmessage.setText("");
												// The count label becomes the list size after the
												// insert.
												recordtext1.setText(""
														+ recordlist.size());
												hideLoadBar();
												isSending = false;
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
										isSending = false;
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

			}

			// Location failure only shows the message and hides progress; isSending is untouched
			// because it is set only after a location arrives.
			@Override
			public void error(String errorMessage) {
				toast(errorMessage);
				hideLoadBar();
			}
		});
	}
	/**
	 * Called on a null reply or exception during the post; runs on the main thread and clears
	 * isSending so the user can post again.
	 */
	@Override
	public void sendFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toast("提交失败");
				hideLoadBar();
				isSending = false;
			}
		});
	}
	/**
	 * Local path of the last recorded clip; it becomes the voice of the local record and is then
	 * cleared.
	 */
	String adcardRecordPath;
	/**
	 * Measures the clip; under 1000 it only warns. Otherwise it keeps the local path and uploads
	 * the clip: progress 100 stores the server path from Content.Path and posts through initLoca,
	 * -100 reports an upload failure.
	 */
	@Override
	public void doneRecord(final String path) {
		recordTime = AppUtil.getMediaTime(path,this) + "";
		if (Integer.parseInt(recordTime) < 1000){
			toast("录音时间太短");
		}else {
			adcardRecordPath = path;
			showLoadBar();
			UploadFile up = new UploadFile(path, C.api.crmupload+ C.userId+ "?isthumb=1&width=0&height=0");
			up.setupProgreeslister(new updateprogress() {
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
								recordPath = fileJson.getJSONObject("Content").getString("Path");
								System.out.println(recordPath);
								initLoca();
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
				}
			});
		}
	}

	/**
	 * Gives each view the unClick listener, so taps only show the public pool toast.
	 */
	public void unClick(View... v) {
		for (int i = 0; i < v.length; i++) {
			v[i].setOnClickListener(unClick);
		}
	}
	/**
	 * Owner id copied from mModel in init.
	 */
	String OwnerId;
	/**
	 * Posts to C.api.MoveOutHighSea for this client; a null reply or refused request goes to
	 * message -3 with "网络错误" or the server text, while success gives the attention button this
	 * activity's normal listener and its follow label.
	 */
	View.OnClickListener needGetlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject json;
					try {
						conn = new HttpClientUtil(C.api.MoveOutHighSea + relid);
						String userjson = conn.post(new HashMap());
						Message m = handler.obtainMessage();
						m.what = -3;
						Bundle b = new Bundle();
						if (userjson == null) {
							b.putString("data", "网络错误");
							m.setData(b);
							handler.sendMessage(m);
						} else {
							json = new JSONObject(userjson);
							if (!json.getBoolean("Flag")) {
								b.putString("data", json.getString("Content"));
								m.setData(b);
								handler.sendMessage(m);
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										crm_attention.setOnClickListener(UiClientDetails.this);
										toast("获取成功");
										switch (mModel.getIsFollow()) {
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
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}).start();
		}
	};
	/**
	 * Shared listener for locked views in needGet mode; it only shows a toast that a public pool
	 * client cannot be changed.
	 */
	View.OnClickListener unClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toast("不能修改公海客户");
		}
	};
}
