/*
 * Shows a paged, filterable list of CRM clients kept in the shared CrmModel singleton, and lets
 * the user change the list kind, sort, tag, keyword and subordinate. Each load builds a query URL
 * from the fields kind, kw, tagids, sort, page, size and memberId. It runs on a new worker thread,
 * parses the JSON reply into Client objects that go into CrmModel's list and map, and then sends a
 * message code to handler. On the main thread, handler binds or refreshes ClientAdapter, shows
 * placeholders and ends the pull indicators. When isChecked is set, loads use the crossCheck
 * endpoint and read different reply fields.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.ClientAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.Client;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.model.SubExecutor;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The title-bar views, the old dropdown buttons and the search button all go through the onClick
 * switch below. Every other view gets its own anonymous listener in init or initBar.
 */
public class UIClirent extends BaseUi implements View.OnClickListener
{
	/**
	 * Request code for UiMemberChoice. onActivityResult acts on it only when the result is
	 * RESULT_OK.
	 */
	public static final int CLIENT = 50;
	/**
	 * Values for btnState. They decide which list FilterAdapter draws and which selection index a
	 * tap in filterList moves.
	 */
	public static final int FILTER_BUTTON = 1;
	public static final int DATE_BUTTON = 2;
	
	TextView back, client_plus, search_cancel, title, searchClient;
	TextView titleIc;
	EditText edit;
	LinearLayout contentlayout, searchlayout, linearlayout, searchRelativeLayout;
	private PullToRefreshListView list1;
	Button Screeningbtn, timebtn, filterBtn, updateButton;
	ListView filterList;
	View filterIndicator;
	TextView filterText;
	TextView filterIc;
	TextView filterMoreIc;
	String coords;

	// PopwindowTemp
	PopupWindow p;
	PopupWindow screeningp;
	PopupWindow timep;
	
	List<Client> list = new ArrayList<Client>();
	FilterAdapter filterAdapter;
	/**
	 * Assigned from worker threads by the two tag-filter loads. getdata and the load-more methods
	 * use a local connection instead.
	 */
	HttpClientUtil conn;
	/**
	 * Tag rows for the filter tab. getclientlistscreen puts a synthetic "全部客户" entry at index 0,
	 * so only indexes above 0 carry a server tag id.
	 */
	List<StringModel> clientlistscreenlist = new ArrayList<StringModel>();
	/**
	 * Each entry's id equals its list position ("0", "1", "2"). This lets the filter tap send the
	 * position directly as the sort value.
	 */
	List<StringModel> checkByDateData = new ArrayList<StringModel>();
	/**
	 * Points at either checkByDateData or clientlistscreenlist. FilterAdapter reads it directly,
	 * so every reassignment must be followed by notifyDataSetChanged.
	 */
	List<StringModel> holderData = new ArrayList<StringModel>();
	
	
	/**
	 * Stays null until the first message 1. After that it is reused through setlist.
	 */
	ClientAdapter clientad;

	// 更多
	LinearLayout optionBar;
	LinearLayout filterLayer;
	LinearLayout filterLayout;
	Animation inAnim;
	Animation outAnim;
	Animation alpTransShow;
	Animation alpTransHide;
	/**
	 * Shared query state used to build every URL. kind starts at "2", the same value the first
	 * popup entry sets. After a search, kw holds text already passed through Uri.encode, and that
	 * value is reused in later URLs until it is reset to "".
	 */
	String path, kind = "2", kw = "", tagids = "", sort = "0", searchUrl;
	/**
	 * 1-based page number, read and written by both the main thread and the load threads.
	 * Load-more raises it before its request and lowers it again if the request throws.
	 */
	int page = 1;
	/**
	 * Page size of the client list endpoint. The handler's check listSize < 10 assumes this value.
	 */
	String size = "10";
	private int index;
	/**
	 * Row count of the last reply from getdata or getCheckData. The load-more methods do not
	 * change it.
	 */
	int listSize;

	String memberId;// 选择下属的ID
	
	/**
	 * Highlighted row of the tag tab. selectedPos plays the same role for the sort tab, so each
	 * tab keeps its own mark when the user switches between them.
	 */
	int filterSelection = 0;
	
	/**
	 * True only in duplicate-check mode, which the popup's last entry sets. It picks the endpoint
	 * for pulls, the reply parser and the adapter flag.
	 */
	boolean isChecked = false;
	int count = 5;
	int selectedPos = 0;
	/**
	 * Starts on the sort tab, matching the update button that initBar draws as selected.
	 */
	int btnState = DATE_BUTTON;
	LinearLayout membersLayout;

	/**
	 * Built with the default constructor during activity construction, so handleMessage runs on
	 * the main thread. Codes: -1 failed request, 0 JSON parse error, 1 data ready, 2 empty first
	 * page, -20 empty load-more page. hideLoadBar runs for every code.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			hideLoadBar();
			switch (msg.what)
			{
				case -1:
					error();
					break;
				case 0:
					toast("数据解析错误");
					error();
					break;
				case 1:
					// If the filter panel is still open, this closes it through the panel's own
					// toggle, so choosing a tag folds the panel once its result arrives.
					if(isClicked)
						filterLayout.performClick();
					
					// The third ClientAdapter argument mirrors isChecked. The adapter is created
					// once, and later calls hand it the model's list together with the current
					// flag.
					if(isChecked)
					{
						if (clientad == null)
						{
							clientad = new ClientAdapter(UIClirent.this, CrmModel.getmodel().getClientlist(), true);
							list1.getRefreshableView().setAdapter(clientad);
						} else
						{
							clientad.setlist(CrmModel.getmodel().getClientlist(), true);
						}
					}
					else
					{
						if (clientad == null)
						{
							clientad = new ClientAdapter(UIClirent.this, CrmModel.getmodel().getClientlist(), false);
							list1.getRefreshableView().setAdapter(clientad);
						} else
						{
							clientad.setlist(CrmModel.getmodel().getClientlist(), false);
						}
					}
					
					

					// An empty list shows a placeholder whose tap opens UiNewClient with request
					// 222, the same code the plus button uses, so a newly created client triggers
					// a reload in onActivityResult. A non-empty list makes the same call with
					// false to hide the placeholder.
					if (CrmModel.getmodel().getClientlist().size() == 0)
					{
						shownomsgview(0, 0, R.id.client_list1, R.id.nomsglayout, R.string.crm_client1, "你还没有客户，点击新建一个", true, new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								Intent in = new Intent();
								in.setClass(UIClirent.this, UiNewClient.class);
								startActivityForResult(in, 222);
							}
						});
					} else
					{
						shownomsgview(0, 0, R.id.client_list1, R.id.nomsglayout, R.string.crm_client1, "你还没有客户，点击新建一个", false, new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								Intent in = new Intent();
								in.setClass(UIClirent.this, UiNewClient.class);
								startActivityForResult(in, 222);
							}
						});
					}

					list1.onPullDownRefreshComplete();
					list1.onPullUpRefreshComplete();
					
					// 数据个数
					if (listSize < 10)
					{
						list1.setScrollLoadEnabled(false);
						list1.setHasMoreData(false);
					}

					break;
				// Sent by the load-more methods when a later page is empty. Pull-up loading stops,
				// and the adapter is handed the model's list, which still holds every earlier
				// page.
				case -20:

					list1.onPullUpRefreshComplete();
					list1.onPullDownRefreshComplete();
					list1.setPullLoadEnabled(false);
					list1.setHasMoreData(false);
					list1.setPullLoadEnabled(false);
					if (clientad != null)
						clientad.setlist(CrmModel.getmodel().getClientlist());
					break;
				// Sent when the first page is empty: the pull indicators end and load-more is
				// switched off. Tapping the placeholder clears the keyword and the search bar and
				// reloads from page 1.
				case 2:
					list1.onPullUpRefreshComplete();
					list1.onPullDownRefreshComplete();
					list1.setPullLoadEnabled(false);
					list1.setHasMoreData(false);
					list1.setPullLoadEnabled(false);
					shownomsgview(0, 0, R.id.client_list1, R.id.nomsglayout, R.string.crm_client1, "没有要查询的数据", true, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							hidenomsgview();
							list1.doPullRefreshing(true, 300);
							searchlayout.setVisibility(View.GONE);
							edit.setText("");
							kw = "";
						}
					});
					break;
				default:
					break;
			}
		}

	};

	/** Closes the title menu; the loads' worker threads post it to the main thread. */
	final Runnable dismissMenu = new Runnable()
	{
		@Override
		public void run()
		{
			p.dismiss();
		}
	};

	ImageLoader imageLoader;
	ExpandImageView memberFace;
	String urlString;
	boolean isClicked = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_client);
		init();
		initBar();
	}
	
	/**
	 * Wires the option bar under the title: the search toggle, the filter panel with its sort and
	 * tag tabs, the member picker and the dim overlay. It uses list1 and searchlayout, which init
	 * finds, so init must run first. memberId starts empty, so "&lowers=" is sent with no value.
	 */
	private void initBar()
	{
		memberId = "";
		
		// The two loaded animations slide the filter layer in and out. The two AlphaAnimations
		// fade the dim overlay over 300 ms.
		inAnim = AnimationUtils.loadAnimation(this, R.anim.translate_in);
		outAnim = AnimationUtils.loadAnimation(this, R.anim.translate_out);
		alpTransShow = new AlphaAnimation(0.0f, 1.0f);
		alpTransShow.setDuration(300);
		alpTransHide = new AlphaAnimation(1.0f, 0);
		alpTransHide.setDuration(300);
		
		optionBar = (LinearLayout)findViewById(R.id.option_bar);
		optionBar.setVisibility(View.VISIBLE);
		filterText = (TextView)findViewById(R.id.filter_text);
		filterIndicator = findViewById(R.id.filter_indicator);
		filterIc = (TextView)findViewById(R.id.filter_ic);
		filterIc.setTypeface(gettypeface());
		filterMoreIc = (TextView)findViewById(R.id.filter_more_ic);
		filterMoreIc.setTypeface(gettypeface());
		searchClient = (TextView)findViewById(R.id.search_client);
		searchClient.setTypeface(gettypeface());
		
		searchRelativeLayout = (LinearLayout)findViewById(R.id.search_client_layout);
		// Toggles the search bar. While the bar is visible, pull refresh and pull load are off.
		// Hiding it clears kw so later loads are unfiltered. An open filter panel is then closed,
		// so only one of the two is shown.
		searchRelativeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(searchlayout.getVisibility()==View.VISIBLE)
				{
					searchlayout.setVisibility(View.GONE);
					list1.setPullLoadEnabled(true);
					list1.setPullRefreshEnabled(true);
					kw = "";
				}
				else
				{
					searchlayout.setVisibility(View.VISIBLE);
					list1.setPullLoadEnabled(false);
					list1.setPullRefreshEnabled(false);
				}

				if(isClicked)
					filterLayout.performClick();
			}
		});
		
		filterLayout = (LinearLayout)findViewById(R.id.filter_layout);
		// isClicked records whether the filter panel is open. Each tap flips it, recolours the
		// header, slides the layer and fades the overlay. Other code closes the panel by calling
		// performClick here, which keeps isClicked and the visuals in step. Opening also hides the
		// search bar but, unlike the search toggle, keeps kw.
		filterLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(isClicked)
				{
					isClicked = false;
					filterLayout.setBackgroundColor(getResources().getColor(R.color.white));
					filterIc.setTextColor(getResources().getColor(R.color.lucky_gray));
					filterText.setTextColor(getResources().getColor(R.color.lucky_gray));
					filterMoreIc.setTextColor(getResources().getColor(R.color.lucky_gray));
					filterIndicator.setVisibility(View.GONE);
					filterLayer.setVisibility(View.GONE);
					filterLayer.startAnimation(outAnim);
					filterTranseView.setVisibility(View.GONE);
					filterTranseView.startAnimation(alpTransHide);
				}
				else
				{
					isClicked = true;
					filterLayout.setBackgroundColor(getResources().getColor(R.color.default_bg));
					filterIc.setTextColor(getResources().getColor(R.color.blue_2));
					filterText.setTextColor(getResources().getColor(R.color.blue_2));
					filterMoreIc.setTextColor(getResources().getColor(R.color.blue_2));
					filterIndicator.setVisibility(View.VISIBLE);
					filterLayer.setVisibility(View.VISIBLE);
					filterLayer.startAnimation(inAnim);
					filterTranseView.setVisibility(View.VISIBLE);
					filterTranseView.startAnimation(alpTransShow);

				}
				if(searchlayout.getVisibility()==View.VISIBLE)
				{
					searchlayout.setVisibility(View.GONE);
					list1.setPullLoadEnabled(true);
					list1.setPullRefreshEnabled(true);
				}
			}
		});
		
		
		membersLayout = (LinearLayout)findViewById(R.id.members_layout);
		// Opens UiMemberChoice with request CLIENT. onActivityResult applies the choice only when
		// kind is "3".
		membersLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 三个滤镜强逻辑互斥
				if(searchlayout.getVisibility() == View.VISIBLE)
					searchlayout.performClick();
				if(isClicked)
					filterLayout.performClick();
				
				
				Intent intent = new Intent(UIClirent.this, UiMemberChoice.class);
				startActivityForResult(intent, CLIENT);
				
			}
		});
		
		filterLayer = (LinearLayout)findViewById(R.id.filter_layer);
		filterBtn = (Button)findViewById(R.id.filter_condition_btn);
		updateButton = (Button)findViewById(R.id.update_btn);
		filterList = (ListView)findViewById(R.id.filter_sub_data);		
		checkByDateData.add(new StringModel("0","按更新时间"));
		checkByDateData.add(new StringModel("1","按创建时间"));
		checkByDateData.add(new StringModel("2","按公司名称"));
		// The sort tab is the one shown first.
		holderData = checkByDateData;
		filterAdapter = new FilterAdapter();
		filterList.setAdapter(filterAdapter);
		// A single tap listener serves both tabs. btnState decides which selection index moves and
		// which request runs.
		filterList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
            public void onItemClick(AdapterView<?> parent, View view,
                    final  int position, long id)
            {
				if(btnState == DATE_BUTTON)
					selectedPos = position;
				else
					filterSelection = position;
				
				filterAdapter.notifyDataSetChanged();
				
				// A sort tap stores the new sort and reloads from page 1 through getdata. kind, kw
				// and tagids are kept, but lowers is not sent.
				if(btnState == DATE_BUTTON)
				{
					sort = position + "";
					page = 1;
					getdata(C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids=" + tagids + "&sort=" + position + "&page=" + page
							+ "&size=" + size);
				}
				
				// A tag tap loads page 1 on its own thread. Position 0 is the "全部客户" entry, so it
				// clears tagids. Any other position stores that tag's id in tagids, where later
				// pulls pick it up.
				if(btnState == FILTER_BUTTON)
				{
					showLoadBar();
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							CrmModel.getmodel().clearClientList();
							List<Client> listtemp = new ArrayList<Client>();
							try
							{
								if (position == 0)
								{
									tagids = "";
									conn = new HttpClientUtil(C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids="+""+"&sort="+sort+"&page=1&size="
											+ size);
								} else
								{
									tagids = clientlistscreenlist.get(position).getId();
									urlString = C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids="+tagids+"&sort="+sort+"&page=1&size="
											+ size;
	
									conn = new HttpClientUtil(urlString);
								}
								String content = conn.get();
								JSONObject json = new JSONObject(content);
								if (json.getBoolean("Flag"))
								{
									// Rows here carry a nested State object. When Flag is false,
									// message -1 is sent instead of 1.
									JSONArray jsonarray = json.getJSONObject("Content").getJSONArray("List");
									for (int i = 0; i < jsonarray.length(); i++)
									{
										Client mClient = new Client(jsonarray.getJSONObject(i).getString("Id"), jsonarray.getJSONObject(i)
												.getString("Name"), jsonarray.getJSONObject(i).getJSONObject("State").getString("Name"), jsonarray.getJSONObject(i)
												.getJSONObject("State").getString("Id"));
										mClient.setOwnerName(jsonarray.getJSONObject(i).getString("OwnerName"));
										listtemp.add(mClient);
									}
									CrmModel.getmodel().addclient(listtemp);
									handler.sendEmptyMessage(1);
								}
								else
									handler.sendEmptyMessage(-1);
							} catch (JSONException e)
							{
								// JSON errors become message 0, which toasts and then shows the
								// error placeholder. Any other failure becomes -1.
								hideLoadBar();
								handler.sendEmptyMessage(0);
								e.printStackTrace();
							} catch (Exception e)
							{
								hideLoadBar();
								handler.sendEmptyMessage(-1);
							}
						}
					}).start();
				}
            }

		});
		
		updateButton.setBackgroundColor(getResources().getColor(R.color.default_bg));
		// Switches to the tag tab by recolouring both buttons, pointing holderData at the tag list
		// and redrawing the list.
		filterBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				filterBtn.setBackgroundColor(getResources().getColor(R.color.default_bg));
				updateButton.setBackgroundColor(getResources().getColor(R.color.white));
				
				btnState = FILTER_BUTTON;
				// This list is filled once the background tag request finishes and may still be
				// empty before then.
				holderData = clientlistscreenlist;
				filterAdapter.notifyDataSetChanged();
			}
		});
		
		// Switches back to the sort tab and its own highlighted row.
		updateButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				filterBtn.setBackgroundColor(getResources().getColor(R.color.white));
				updateButton.setBackgroundColor(getResources().getColor(R.color.default_bg));
				btnState = DATE_BUTTON;
				holderData = checkByDateData;
				filterAdapter.notifyDataSetChanged();
			}
		});
		
		filterTranseView = findViewById(R.id.filter_trans_view);
		// Tapping the dim overlay closes the panel through filterLayout's toggle.
		filterTranseView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				filterLayout.performClick();
				filterTranseView.setVisibility(View.GONE);
				filterTranseView.startAnimation(alpTransHide);
			}
		});
		
		// Shows the current user's icon first. onActivityResult swaps in the chosen subordinate's
		// icon.
		memberFace = (ExpandImageView)findViewById(R.id.client_member_face);
		imageLoader = ImageLoaderFactory.create(this);
		memberFace.loadImage(imageLoader, User.iconurl, R.drawable.address_list_down);
	}
	
	View filterTranseView;

	/**
	 * Finds the list, search and title views and wires their listeners. It builds the title popup
	 * with getpopwindows, starts the tag fetch, and finally requests a pull-down refresh of the
	 * list to load the first page.
	 */
	void init()
	{
		path = "";
		title = (TextView) findViewById(R.id.client_title);
		titleIc = (TextView) findViewById(R.id.client_title_ic);
		titleIc.setTypeface(gettypeface());
		titleIc.setVisibility(View.VISIBLE);
		back = (TextView) findViewById(R.id.client_back);
		back.setText(R.string.back);
		contentlayout = (LinearLayout) findViewById(R.id.client_content);
		searchlayout = (LinearLayout) findViewById(R.id.client_search_layout);
		linearlayout = (LinearLayout) findViewById(R.id.client_linearlayout);
		search_cancel = (TextView) findViewById(R.id.client_search_cancel);
		list1 = (PullToRefreshListView) findViewById(R.id.client_list1);
		Screeningbtn = (Button) findViewById(R.id.crm_Screeningbtn);
		timebtn = (Button) findViewById(R.id.crm_timebtn);
		client_plus = (TextView) findViewById(R.id.client_plus);
		edit = (EditText) findViewById(R.id.client_search_editText);
		client_plus.setOnClickListener(this);
		Screeningbtn.setOnClickListener(this);
		timebtn.setOnClickListener(this);
		client_plus.setText(R.string.plus);
		settexttypeface(client_plus,back);
		setpullistview(list1);
		list1.setPullLoadEnabled(false);
		list1.setScrollLoadEnabled(true);
		search_cancel.setOnClickListener(this);
		back.setOnClickListener(this);
		getpopwindows();
		// Only afterTextChanged acts. It sets search_cancel's label to "搜索" when there is text, or
		// when the title is "客户查重". onClick reads that label to choose between searching and
		// cancelling.
		edit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.length() > 0)
				{
					search_cancel.setText("搜索");
				}
				if (title.getText().toString().equals("客户查重"))
				{
					search_cancel.setText("搜索");
				}

			}
		});
		// Passes the tapped client's id and its position in CrmModel's list, which is the list the
		// adapter shows. Public-pool lists (kind "4") add needGet.
		list1.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
					index = position;
					Intent in = new Intent();
					in.putExtra("id", CrmModel.getmodel().getClientlist().get(position).getId());
					in.putExtra("index", index);
					if (kind.equals("4"))
						in.putExtra("needGet", true);
					in.setClass(UIClirent.this, UiClientDetails.class);
					// RemarkId is parsed as an int. && binds tighter than ||, so remarkId 3 blocks
					// the detail screen in every mode, while 2 blocks it only when isChecked.
					// Example: isChecked false, remarkId 2 opens UiClientDetails.
					int remarkId = Integer.valueOf(CrmModel.getmodel().getClientlist().get(position).getRemarkId());
					if (isChecked && remarkId == 2 || remarkId == 3)
					{
						toast("不可查看详情");
					} else
						startActivity(in);
			}
		});
		// Toggles popup p. Anchoring it to the title's parent drops it below the whole bar.
		title.setOnClickListener(new View.OnClickListener()
		{

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				if (p.isShowing())
					p.dismiss();
				else
				{
					p.showAsDropDown((View) title.getParent());
				}
			}
		});

		// The tag fetch starts before the first refresh, so the tag tab may stay empty until its
		// reply is posted.
		getclientlistscreen();

		list1.doPullRefreshing(true, 300);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 选择下属客户
		if (requestCode == CLIENT && resultCode == RESULT_OK)
		{
			// Only the subordinate list (kind "3") uses the choice. Any other kind shows a toast
			// and leaves memberId unchanged.
			if (kind.equals("3"))
			{
				int pos = data.getIntExtra("pos",  0);
				// pos indexes the MapExecutor singleton, which the picker fills. If the user picks
				// themselves (User.userid), memberId becomes empty, so lowers is sent blank.
				SubExecutor member = MapExecutor.getInstance().get(pos);
				memberId = member.getId();// 下属客户ID
				if (memberId.equals(User.userid))
					memberId = "";
				String memberName = member.getName();
				String memberIconUrl = member.getHeader();
				
				memberFace.loadImage(imageLoader, memberIconUrl, R.drawable.address_list_down);
				
				// Restarts from page 1 with the same kind, keyword, tag and sort, now limited by
				// lowers.
				CrmModel.getmodel().clearClientList();
				CrmModel.getmodel().setListHasData(list1, true);
				page = 1;
				String url = C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids=" + tagids + "&sort=" + sort + "&page=" + page + "&size=" + size+"&lowers="+memberId;
				getdata(url);					
				setLastUpdateTime(list1);
			}
			else
			{
				toast("请选择下属客户，才能查看其它成员!");
			}
			
		}
		
		try
		{
			// Request 222 comes back from UiNewClient, started by the plus button or the empty
			// placeholder. The list reloads only when the extra "ok" equals "ok". If the result
			// has no Intent or no extra, the exception is swallowed by the surrounding catch. The
			// reload keeps the current page and sends no lowers.
			if (requestCode == 222)
			{
				String ok = data.getStringExtra("ok");
				if (ok.equals("ok"))
				{
					String url = C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids=" + tagids + "&sort=" + sort + "&page=" + page + "&size=" + size;
					getdata(url);
				}
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Fetches the tag list on a worker thread and prepends the "全部客户" entry at index 0.
	 * handler.post then appends everything to clientlistscreenlist on the main thread, so the
	 * adapter only sees that list change there. A null reply or any exception leaves the list
	 * unchanged without a message.
	 */
	void getclientlistscreen()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HttpClientUtil conn = new HttpClientUtil(C.api.getclientlistscreen);
					String content = conn.get();
					if (content != null)
					{
						JSONObject json = new JSONObject(content);
						if (json.getBoolean("Flag"))
						{
							JSONArray item = json.getJSONObject("Content").getJSONArray("Items");
							
							
							final List<StringModel> screenTemp = new ArrayList<StringModel>();
							screenTemp.add(new StringModel("全部客户","全部客户"));
							Log.e("content", content);
							for (int i = 0; i < item.length(); i++)
							{
								screenTemp.add(new StringModel(item.getJSONObject(i).getString("Id"), item.getJSONObject(i).getString("Name")));
							}
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									clientlistscreenlist.addAll(screenTemp);
									filterAdapter.notifyDataSetChanged();
								}
							});
						}
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				} catch (Exception e)
				{
				}

			}
		}).start();

	}

	/**
	 * Loads a page from the crossCheck endpoint. It empties the model's list on the calling thread
	 * before the worker starts. Reply rows are flat (StateName, RemarkId) and are built with
	 * setters. The message codes are the same as getdata's. Example: kw "abc" and page 1 give
	 * crossCheck + "abc?page=1&size=20".
	 */
	void getCheckData(final String url)
	{
		Log.e(" getCheckData", url);
		
		showLoadBar();
		CrmModel.getmodel().clearClientList();// 总要清空一下数据集
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HttpClientUtil conn = new HttpClientUtil(url);
					String content = conn.get();
					Log.e("Check-1", content);
					hideLoadBar();
					JSONObject json = new JSONObject(content);
					// A false Flag sends -1 and skips parsing. A true Flag reads Content.List.
					if (!json.getBoolean("Flag"))
						handler.sendEmptyMessage(-1);
					if (json.getBoolean("Flag"))
					{
						JSONArray jsonarray = json.getJSONObject("Content").getJSONArray("List");
						// An empty result counts as "no data" only on page 1; message 2 updates
						// the list view on the main thread.
						if (jsonarray.length() == 0 && page == 1)
						{
							handler.sendEmptyMessage(2);
						} else
						{
							for (int i = 0; i < jsonarray.length(); i++)
							{
								JSONObject obj = jsonarray.getJSONObject(i);
								Client client = new Client();
								client.setId(obj.getString("Id"));
								client.setName(obj.getString("Name"));
								client.setZhuangtai(obj.getString("StateName"));
								client.setOwnerName(obj.getString("OwnerName"));
								client.setRemarkId(obj.getString("RemarkId"));
								CrmModel.getmodel().getClientlist().add(client);
								CrmModel.getmodel().getmap().put(client.getId(), client); // 生成可复用的客户Map

							}
							listSize = jsonarray.length();// 保存数据个数
							handler.sendEmptyMessage(1);
						}
					}
				} catch (JSONException e)
				{
					hideLoadBar();
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				} catch (Exception e)
				{
					Log.e("下属客户异常", String.valueOf(e.getMessage()));
					hideLoadBar();
					handler.sendEmptyMessage(-1);
				}

			}
		}).start();
	}
	
	/**
	 * Loads a page from the client list endpoint. The model's list is emptied first, so each call
	 * replaces the rows rather than adding to them. Reply rows have a nested State plus OwnerId
	 * and IsFollow. The empty-page test reads the page field, not the URL, so callers set page
	 * before calling.
	 */
	void getdata(final String url)
	{
		Log.e(" getdata", url);
		
		showLoadBar();
		CrmModel.getmodel().clearClientList();// 总要清空一下数据集
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HttpClientUtil conn = new HttpClientUtil(url);
					String content = conn.get();
					Log.e("Check-", content);
					hideLoadBar();
					JSONObject json = new JSONObject(content);
					if (!json.getBoolean("Flag"))
						handler.sendEmptyMessage(-1);
					if (json.getBoolean("Flag"))
					{
						JSONArray jsonarray = json.getJSONObject("Content").getJSONArray("List");
						if (jsonarray.length() == 0 && page == 1)
						{
							handler.sendEmptyMessage(2);
						} else
						{
							for (int i = 0; i < jsonarray.length(); i++)
							{
								Client client = new Client(jsonarray.getJSONObject(i).getString("Id"), jsonarray.getJSONObject(i).getString("Name"), jsonarray
										.getJSONObject(i).getJSONObject("State").getString("Name"), jsonarray.getJSONObject(i).getJSONObject("State")
										.getString("Id"));
								client.setOwnerName(jsonarray.getJSONObject(i).getString("OwnerName"));
								client.setOwnerId(jsonarray.getJSONObject(i).getString("OwnerId"));
								client.setIsFollow(jsonarray.getJSONObject(i).getInt("IsFollow"));
								CrmModel.getmodel().getClientlist().add(client);
								CrmModel.getmodel().getmap().put(client.getId(), client); // 生成可复用的客户Map
								
							}
							listSize = jsonarray.length();// 保存数据个数
							handler.sendEmptyMessage(1);
						}
					}
				} catch (JSONException e)
				{
					hideLoadBar();
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				} catch (Exception e)
				{
					Log.e("下属客户异常", String.valueOf(e.getMessage()));
					hideLoadBar();
					handler.sendEmptyMessage(-1);
				}

			}
		}).start();
	}

	/**
	 * Builds the title popup. Its first four entries set kind to 2, 4, 1 and 3, reset page and kw,
	 * and reload. The fifth enters duplicate-check mode without loading. The dismiss listener
	 * chooses which bar to show from the title text.
	 */
	void getpopwindows()
	{

		View v = getLayoutInflater().inflate(R.layout.popwindows_up, null);

		LinearLayout newexaination = (LinearLayout) v.findViewById(R.id.poplinear1);
		LinearLayout myaskfor = (LinearLayout) v.findViewById(R.id.poplinear2);
		LinearLayout myexaination = (LinearLayout) v.findViewById(R.id.poplinear3);
		View v4= v.findViewById(R.id.v4);
		v4.setVisibility(View.VISIBLE);
		LinearLayout mySubordinate = (LinearLayout) v.findViewById(R.id.poplinear4);
		mySubordinate.setVisibility(View.VISIBLE);
		LinearLayout clientLayout = (LinearLayout)v.findViewById(R.id.poplinear5);
		clientLayout.setVisibility(View.VISIBLE);
		View v5 = v.findViewById(R.id.v5);
		v5.setVisibility(View.VISIBLE);
		

		
		TextView t1 = (TextView) v.findViewById(R.id.poptext1);
		TextView t2 = (TextView) v.findViewById(R.id.poptext2);
		TextView t3 = (TextView) v.findViewById(R.id.poptext3);
		TextView t4 = (TextView) v.findViewById(R.id.poptext4);
		TextView t5 = (TextView)v.findViewById(R.id.poptext5);

		TextView img1 = (TextView) v.findViewById(R.id.popimg1);
		TextView img2 = (TextView) v.findViewById(R.id.popimg2);
		TextView img3 = (TextView) v.findViewById(R.id.popimg3);
		TextView img4 = (TextView) v.findViewById(R.id.popimg4);
		TextView img5 = (TextView) v.findViewById(R.id.popimg5);

		// Only the first two entries get icon text. All five icons get the icon typeface.
		img1.setText(R.string.crm_myclient);
		img2.setText(R.string.crm_myclient);

		img1.setTypeface(AppUtil.gettypeface(this));
		img2.setTypeface(AppUtil.gettypeface(this));
		img3.setTypeface(AppUtil.gettypeface(this));
		img4.setTypeface(AppUtil.gettypeface(this));
		img5.setTypeface(AppUtil.gettypeface(this));
		t1.setText("我负责或参与的");
		t2.setText("公海客户");
		t3.setText("我关注的");
		t4.setText("我下属负责或参与的");
		
		t5.setText("客户查重");

		// Enters duplicate-check mode. It empties the model's list and the adapter and shows a
		// placeholder with no tap action. It also sets the title that the dismiss listener,
		// afterTextChanged and the search button compare against. Nothing is requested until the
		// user searches.
		clientLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				optionBar.setVisibility(View.GONE);
				searchlayout.setVisibility(View.VISIBLE);
				CrmModel.getmodel().setListHasData(list1, true);
				CrmModel.getmodel().clearClientList();
				ArrayList<Client> clients = new ArrayList<Client>();
				// clientad is created only after the first successful load
				if (clientad != null)
					clientad.setlist(clients);
				shownomsgview(0, 0, R.id.client_list1, R.id.nomsglayout, R.string.crm_client1, "无查询内容", true, null);
				page = 1;
				title.setText("客户查重");
				search_cancel.setText("搜索");
				p.dismiss();
				isChecked = true;
				kw = "";
			}
		});
		
		
		// Entering kind "1" keeps the current tagids and sort, so an active tag or sort carries
		// over. The lowers parameter is omitted.
		myexaination.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CrmModel.getmodel().setListHasData(list1, true);
				CrmModel.getmodel().clearClientList();
				kind = "1";
				page = 1;
				title.setText("我关注的");
				p.dismiss();
				isChecked = false;
				kw = "";				
				getdata(C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids=" + tagids + "&sort=" + sort + "&page=" + page + "&size="
						+ size);
			}
		});

		newexaination.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CrmModel.getmodel().clearClientList();
				CrmModel.getmodel().setListHasData(list1, true);
				kind = "2";
				page = 1;
				isChecked = false;
				kw = "";
				title.setText("我负责或参与的");
				p.dismiss();
				getdata(C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids=" + tagids + "&sort=" + sort + "&page=" + page + "&size="
						+ size);
			}
		});

		// Only the subordinate entry adds lowers. memberId stays empty until a member is picked,
		// so the first load covers all subordinates.
		mySubordinate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CrmModel.getmodel().clearClientList();
				CrmModel.getmodel().setListHasData(list1, true);
				kind = "3";
				page = 1;
				isChecked = false;
				kw = "";
				title.setText("下属客户");
				p.dismiss();
				log("下属URL", C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids=" + tagids + "&sort=" + sort + "&page=" + page
						+ "&size=" + size+"&lowers="+memberId);
				getdata(C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids=" + tagids + "&sort=" + sort + "&page=" + page + "&size="
						+ size+"&lowers="+memberId);
			}
		});

		myaskfor.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CrmModel.getmodel().clearClientList();
				CrmModel.getmodel().setListHasData(list1, true);
				kind = "4";
				page = 1;
				isChecked = false;
				kw = "";
				title.setText("公海客户");
				p.dismiss();
				getdata(C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids=" + tagids + "&sort=" + sort + "&page=" + page + "&size="
						+ size);
			}
		});

		// Focusable, outside-touchable and given a background drawable, so touches outside the
		// popup close it.
		p = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p.setFocusable(true);
		p.setOutsideTouchable(true);
		p.setBackgroundDrawable(new PaintDrawable());
		// Runs on every dismiss, including the dismissMenu posts from load-more. Check mode keeps
		// the search bar showing. Every other mode brings back the option bar and clears the
		// search text.
		p.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if (title.getText().toString().equals("客户查重"))
				{
					optionBar.setVisibility(View.GONE);
					searchlayout.setVisibility(View.VISIBLE);
				} else
				{
					optionBar.setVisibility(View.VISIBLE);
					searchlayout.setVisibility(View.GONE);
					edit.setText("");
				}
				
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.client_back:
				finish();
				break;
			// Uses request 222 so that onActivityResult reloads the list after a new client is
			// saved.
			case R.id.client_plus:
				Intent in = new Intent();
				in.setClass(this, UiNewClient.class);
				startActivityForResult(in, 222);
				break;
			// Opens the tag dropdown unless it is already open, in which case it slides closed.
			// Tapping while the time dropdown is open rebuilds the dropdown with tags, because
			// isScreeningbtn is false at that point.
			case R.id.crm_Screeningbtn:
				timebtn.setBackgroundColor(getResources().getColor(R.color.gray_3));
				Screeningbtn.setBackgroundColor(getResources().getColor(R.color.white));
				timebtn.setTextColor(getResources().getColor(R.color.black));
				Screeningbtn.setTextColor(getResources().getColor(R.color.bule_title));

				if (!isScreeningbtn)
				{
					getscreeningp();
				} else
				{
					Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_out);
					linearlayout.setAnimation(hyperspaceJumpAnimation);
					linearlayout.setVisibility(View.GONE);
					isScreeningbtn = false;
					istimebtn = false;
				}
				break;
			// Same toggle for the sort dropdown, built by gettimep.
			case R.id.crm_timebtn:
				Screeningbtn.setBackgroundColor(getResources().getColor(R.color.gray_3));
				timebtn.setBackgroundColor(getResources().getColor(R.color.white));
				Screeningbtn.setTextColor(getResources().getColor(R.color.black));
				timebtn.setTextColor(getResources().getColor(R.color.bule_title));
				if (!istimebtn)
				{
					gettimep();
				} else
				{
					Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_out);
					linearlayout.setAnimation(hyperspaceJumpAnimation);
					linearlayout.setVisibility(View.GONE);
					isScreeningbtn = false;
					istimebtn = false;
				}
				break;
			// Has three outcomes: a check-mode search, a plain keyword search, or a cancel that
			// hides the bar.
			case R.id.client_search_cancel:
				if (title.getText().toString().contains("客户查重"))
				{
					// In check mode the button always searches, whatever its label. It sends the
					// current page field, which is not reset here, with a fixed size of 20.
					kw = Uri.encode(edit.getText().toString());
					list1.setPullLoadEnabled(false);
					list1.setPullRefreshEnabled(false);
					searchUrl = C.api.crossCheck + kw + "?page=" + page + "&size=" + "20";

					getCheckData(searchUrl);
					return;
				}
				// A plain search sends only kind and kw, so tag, sort, page, size and lowers are
				// dropped for this request. Pulling is switched off so a refresh cannot replace
				// the search results.
				if (search_cancel.getText().toString().equals("搜索") && !title.getText().toString().contains("客户查重"))
				{
					kw = Uri.encode(edit.getText().toString());
					list1.setPullLoadEnabled(false);
					list1.setPullRefreshEnabled(false);
					getdata(C.api.getclientlist + "kind=" + kind + "&kw=" + kw);
					return;

				}

				// Otherwise the button acts as cancel. It clears kw, hides the bar and turns
				// pulling back on.
				kw = "";
				searchlayout.setVisibility(View.GONE);
				list1.setPullLoadEnabled(true);
				list1.setPullRefreshEnabled(true);
				break;
			default:
				break;
		}

	}

	/**
	 * Sets up the refresh listener. Pull-down resets page to 1 and replaces the list. Pull-up
	 * fetches the next page and adds it to the list. Which endpoint is used in both cases depends
	 * on isChecked.
	 */
	void setpullistview(PullToRefreshListView list)
	{
		if (list.getHeight() > AppUtil.getScreenHight(this))
		{
			list.setScrollLoadEnabled(true);
		}
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				page = 1;

				if (isChecked)
				{
					getCheckData(C.api.crossCheck + kw + "?page=" + page + "&size=" + "20");
				} else
				{
					// Pull-down always sends lowers=memberId, even when kind is not "3".
					getdata(C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids=" + tagids + "&sort=" + sort + "&page=" + page + "&size="
							+ size+"&lowers="+memberId);
				}

				setLastUpdateTime(list1);
			}

			//"加载更多"
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (isChecked)
				{
					getChecekcontennt();
				} else
				{
					getlistcontennt();
				}
					
			}
		});

	}

	/**
	 * Load-more for the client list endpoint. page is raised on the worker thread before the URL
	 * is built; for example, page 1 requests page 2. On success the new rows are added to the
	 * model's list without clearing it, then dismissMenu and message 1 are posted. If the request
	 * throws, page goes back down, so a retry asks for the same page again.
	 */
	void getlistcontennt()
	{

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				page += 1;

				List<Client> listtemp = new ArrayList<Client>();
				try
				{
					HttpClientUtil conn = new HttpClientUtil(C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids=" + tagids + "&sort=" + sort + "&page="
							+ page + "&size=" + size+ "&lowers="+memberId);
					String content = conn.get();
					JSONObject json = new JSONObject(content);
					if (json.getBoolean("Flag"))
					{
						JSONArray jsonarray = json.getJSONObject("Content").getJSONArray("List");
						if (jsonarray.length() == 0)
						{
							handler.sendEmptyMessage(-20);
						} else
						{
							for (int i = 0; i < jsonarray.length(); i++)
							{
								Client client = new Client(jsonarray.getJSONObject(i).getString("Id"), jsonarray.getJSONObject(i).getString("Name"), jsonarray
										.getJSONObject(i).getJSONObject("State").getString("Name"), jsonarray.getJSONObject(i).getJSONObject("State")
										.getString("Id"));
								client.setOwnerName(jsonarray.getJSONObject(i).getString("OwnerName"));
								listtemp.add(client);
								CrmModel.getmodel().getmap().put(client.getId(), client);
							}
							if (jsonarray.length() == 0)
								page -= 1;
							CrmModel.getmodel().getClientlist().addAll(listtemp);
							// dismiss() of the title menu is posted to the main thread,
							// whether or not it is showing.
							handler.post(dismissMenu);
							handler.sendEmptyMessage(1);
						}
					}

				} catch (JSONException e)
				{
					handler.sendEmptyMessage(0);
					page -= 1;
					e.printStackTrace();
				} catch (Exception e)
				{
					page -= 1;
					handler.sendEmptyMessage(-1);
				}

			}
		}).start();
	}

	/**
	 * Load-more for the crossCheck endpoint. It follows the same page handling as getlistcontennt,
	 * with a fixed size of 20 and flat reply fields that include RemarkId.
	 */
	void getChecekcontennt()
	{

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				page += 1;

				List<Client> listtemp = new ArrayList<Client>();
				try
				{
					HttpClientUtil conn = new HttpClientUtil(C.api.crossCheck + kw + "?page=" + page + "&size=" + "20");
					String content = conn.get();
					JSONObject json = new JSONObject(content);
					if (json.getBoolean("Flag"))
					{
						JSONArray jsonarray = json.getJSONObject("Content").getJSONArray("List");
						if (jsonarray.length() == 0)
						{
							handler.sendEmptyMessage(-20);
						} else
						{
							for (int i = 0; i < jsonarray.length(); i++)
							{
								JSONObject obj = jsonarray.getJSONObject(i);
								Client client = new Client();
								client.setId(obj.getString("Id"));
								client.setName(obj.getString("Name"));
								client.setZhuangtai(obj.getString("StateName"));
								client.setOwnerName(obj.getString("OwnerName"));
								client.setRemarkId(obj.getString("RemarkId"));

								listtemp.add(client);
								CrmModel.getmodel().getmap().put(client.getId(), client);

							}
							if (jsonarray.length() == 0)
								page -= 1;
							CrmModel.getmodel().getClientlist().addAll(listtemp);
							handler.post(dismissMenu);
							handler.sendEmptyMessage(1);
						}
					}

				} catch (JSONException e)
				{
					handler.sendEmptyMessage(0);
					page -= 1;
					e.printStackTrace();
				} catch (Exception e)
				{
					page -= 1;
					handler.sendEmptyMessage(-1);
				}

			}
		}).start();
	}

	//筛选条件pop
	boolean isScreeningbtn, istimebtn;

	/**
	 * Rebuilds the dropdown with one row per tag. Each row hides the dropdown and loads page 1 for
	 * its tag, and row 0 sends an empty tagids. The chosen tag goes only into that request; the
	 * tagids field is not changed, so later pulls keep the earlier tag.
	 */
	void getscreeningp()
	{

		linearlayout.removeAllViews();

		for (int i = 0; i < clientlistscreenlist.size(); i++)
		{
			// A final copy of the loop index, so the row's listener and its thread can read it.
			final int n = i;
			View child = getpopitem(0, 0, clientlistscreenlist.get(i).getName(), new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UIClirent.this, R.anim.top_out);
					linearlayout.setAnimation(hyperspaceJumpAnimation);
					linearlayout.setVisibility(View.GONE);
					isScreeningbtn = false;
					istimebtn = false;

					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							CrmModel.getmodel().clearClientList();
							List<Client> listtemp = new ArrayList<Client>();
							try
							{
								if (n == 0)
								{
									conn = new HttpClientUtil(C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids="+""+"&sort="+sort+"&page=1&size="
											+ size);
								} else
								{
									conn = new HttpClientUtil(C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids="+clientlistscreenlist.get(n).getId()+"&sort="+sort+"&page=1&size="
											+ size);
								}
								String content = conn.get();
								JSONObject json = new JSONObject(content);
								if (json.getBoolean("Flag"))
								{
									JSONArray jsonarray = json.getJSONObject("Content").getJSONArray("List");
									for (int i = 0; i < jsonarray.length(); i++)
									{
										listtemp.add(new Client(jsonarray.getJSONObject(i).getString("Id"), jsonarray.getJSONObject(i).getString("Name"),
												jsonarray.getJSONObject(i).getJSONObject("State").getString("Name"), jsonarray.getJSONObject(i).getJSONObject("State")
														.getString("Id")));
									}
									CrmModel.getmodel().getClientlist().addAll(listtemp);
									handler.sendEmptyMessage(1);
								}
								else
									handler.sendEmptyMessage(-1);
							} catch (JSONException e)
							{
								handler.sendEmptyMessage(0);
								e.printStackTrace();
							} catch (Exception e)
							{
								handler.sendEmptyMessage(-1);
							}
						}
					}).start();

				}
			}, getResources().getColor(R.color.black_half));
			linearlayout.addView(child);
		}

		// Animates in only when the dropdown is hidden. When switching over from the other
		// dropdown, only the rows are replaced.
		if (linearlayout.getVisibility() == View.GONE)
		{
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_in);
			linearlayout.setAnimation(hyperspaceJumpAnimation);
			linearlayout.setVisibility(View.VISIBLE);
		}
		
		isScreeningbtn = true;
		istimebtn = false;
	}

	/**
	 * Three fixed rows that send sort 0, 1 and 2, the same ids checkByDateData uses, and reload
	 * from page 1. The sort field itself is not updated, so later pulls use the earlier sort.
	 */
	void gettimep()
	{
		linearlayout.removeAllViews();
		View child = getpopitem(0, 0, "最后更新时间", new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				page = 1;
				getdata(C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids=" +tagids+ "&sort=0&page=" + page + "&size=" + size);
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UIClirent.this, R.anim.top_out);
				linearlayout.setAnimation(hyperspaceJumpAnimation);
				linearlayout.setVisibility(View.GONE);
				isScreeningbtn = false;
				istimebtn = false;
			}
			
		}, getResources().getColor(R.color.black_half));

		linearlayout.addView(child);
		child = getpopitem(0, 0, "按时间排序", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				page = 1;
				getdata(C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids=" +tagids+ "&sort=1&page=" + page + "&size=" + size);
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UIClirent.this, R.anim.top_out);
				linearlayout.setAnimation(hyperspaceJumpAnimation);
				linearlayout.setVisibility(View.GONE);
				isScreeningbtn = false;
				istimebtn = false;
			}
		}, getResources().getColor(R.color.black_half));

		linearlayout.addView(child);

		child = getpopitem(0, 0, "按名称排序", new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				page = 1;
				getdata(C.api.getclientlist + "kind=" + kind + "&kw=" + kw + "&tagids=" +tagids+ "&sort=2&page=" + page + "&size=" + size);
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UIClirent.this, R.anim.top_out);
				linearlayout.setAnimation(hyperspaceJumpAnimation);
				linearlayout.setVisibility(View.GONE);
				isScreeningbtn = false;
				istimebtn = false;
			}
		}, getResources().getColor(R.color.black_half));
		linearlayout.addView(child);

		if (linearlayout.getVisibility() == View.GONE)
		{
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_in);
			linearlayout.setAnimation(hyperspaceJumpAnimation);
			linearlayout.setVisibility(View.VISIBLE);
		}
		
		istimebtn = true;
		isScreeningbtn = false;
	}

	/**
	 * Inflates one dropdown row. id and rightid are string resources for the left and right icon
	 * text, and 0 skips that icon. A color of 0 keeps the layout's own background.
	 */
	View getpopitem(int id, int rightid, String s, View.OnClickListener li, int color)
	{
		View v = getLayoutInflater().inflate(R.layout.item_popwindows1, null);
		View view = v.findViewById(R.id.pop1_item_view);

		if (color != 0)
			view.setBackgroundColor(color);

		TextView t2 = (TextView) v.findViewById(R.id.pop1_item_text);
		TextView img1 = (TextView) v.findViewById(R.id.pop1_item_img);
		TextView imgright = (TextView) v.findViewById(R.id.pop1_item_img_right);
		t2.setText(s);
		if (id != 0)
		{
			img1.setText(id);
			img1.setTypeface(AppUtil.gettypeface(this));
		}
		if (rightid != 0)
		{
			imgright.setText(rightid);
			imgright.setTypeface(AppUtil.gettypeface(this));
		}
		v.setOnClickListener(li);

		return v;
	}

	/**
	 * Shows the error placeholder. Tapping it hides the placeholder and requests a new pull-down
	 * refresh.
	 */
	void error()
	{

		shownomsgview(0, 0, R.id.client_list1, R.id.nomsglayout, R.string.crm_client1, "加载出错，请重新尝试", true, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				list1.doPullRefreshing(true, 300);
				hidenomsgview();
			}
		});

	}

	/**
	 * Redraws the adapter and requests a pull-down refresh, so coming back from the detail or
	 * new-client screen reloads the list. On first start this follows the refresh that init
	 * already requested.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (clientad != null)
			clientad.notifyDataSetChanged();

		if (list1 != null)
			list1.doPullRefreshing(true, 300);
	}
	
	/**
	 * Draws the rows of holderData. The tick mark follows selectedPos on the sort tab and
	 * filterSelection on the tag tab. The shown code does not use getItem or getItemId.
	 */
	class FilterAdapter extends BaseAdapter
	{
		
		public FilterAdapter()
		{
		}
		
		@Override
		public int getCount()
		{
			return holderData.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		class Holder
		{
			TextView itemSelectedIc;
			TextView content;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			Holder holder ;
			
			// Each row is inflated once and its two TextViews are kept in a Holder tag, so
			// recycled rows only rebind text and colours.
			if (convertView == null)
			{
				holder = new Holder();
				convertView = LayoutInflater.from(UIClirent.this).inflate(R.layout.filter_item, null);
				holder.content = (TextView)convertView.findViewById(R.id.filter_content);
				holder.itemSelectedIc = (TextView)convertView.findViewById(R.id.filter_ic);
				holder.itemSelectedIc.setTypeface(gettypeface());
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder)convertView.getTag();
			}
			
			// Any exception while binding leaves the recycled row showing its previous content.
			try
			{
				holder.content.setText(holderData.get(position).getName());
				
				if(btnState == DATE_BUTTON)
				{
					if(selectedPos == position)
					{
						holder.itemSelectedIc.setVisibility(View.VISIBLE);
						holder.itemSelectedIc.setTextColor(getResources().getColor(R.color.blue_2));
						holder.content.setTextColor(getResources().getColor(R.color.blue_2));
					}
					else
					{
						holder.itemSelectedIc.setVisibility(View.GONE);
						holder.content.setTextColor(getResources().getColor(R.color.lucky_gray));
					}
				}
				else
				{
					if(filterSelection == position)
					{
						holder.itemSelectedIc.setVisibility(View.VISIBLE);
						holder.itemSelectedIc.setTextColor(getResources().getColor(R.color.blue_2));
						holder.content.setTextColor(getResources().getColor(R.color.blue_2));
					}
					else
					{
						holder.itemSelectedIc.setVisibility(View.GONE);
						holder.content.setTextColor(getResources().getColor(R.color.lucky_gray));
					}
				}
				
			}
			catch(Exception e)	
			{
				
			}
			
			return convertView;
		}
	}

}
