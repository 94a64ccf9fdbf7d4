/*
 * Shows and edits the owner and the followers of one CRM record, picked by the "Id" extra and a
 * CrmType, as two grids of member avatars. onCreate binds the views, derives the endpoint URLs
 * from the type, then getData fetches the record on a worker thread. Every network reply goes
 * through JsonUtil.checkJson and is posted to handler as a message code; the handler runs on the
 * main thread, hides the load bar and builds or updates the adapters. The lists, owerId, selectMap
 * and delIndex are written before or during a request and read by the handler once the success
 * message arrives. Each grid ends in an extra "add" cell that opens the shared member picker;
 * tapping a follower asks whether to delete it.
 */
package com.eltavik.emaster.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.google.gson.reflect.TypeToken;
import com.eltavik.emaster.model.SubAllMembers;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.CrmType;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.JsonUtil;
import com.eltavik.emaster.widget.SelectPopWin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UiPrincipal extends BaseUi {
	// adapter
	private MyAdapter prinAdapter, followAdapter;
	private GridView prin, follow;
	private SelectPopWin mPop;
	private HttpClientUtil conn;

	/**
	 * Position of the follower chosen for deletion; the handler removes that row from the follow
	 * adapter on DEl_FOLLOW_OK.
	 */
	private int delIndex;// 所要删除跟进人的position
	// url
	private String Id, PrinUrl, url, followUrl, delFollowUrl;

	// 负责人id
	private String owerId;

	// ui 现实类型
	private CrmType type;

	// 负责人 / 跟进人 id 列表
	private List<String> prinList = new ArrayList<String>(),
			followList = new ArrayList<String>();

	/**
	 * Success codes for the three edit requests, kept apart from the 2001–2003 codes that
	 * checkJson results are forwarded under.
	 */
	final int SET_PRIN_OK = 0x04;
	private final int SET_FOLLOW_OK = 0x05;
	private final int DEl_FOLLOW_OK = 0x06;

	// 选中成员
	private Map<String, Object> selectMap = new HashMap<String, Object>();

	TextView title, back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addprincipal);
		Id = getIntent().getStringExtra("Id");
		type = (CrmType) getIntent().getSerializableExtra("type");
		// One picker over every member from MapAllMembers, shared by both grids; each open resets
		// its mode, title and listener.
		mPop = new SelectPopWin(UiPrincipal.this, MapAllMembers
				.getInstance().getMembersList(), null, false, "确定", 0,
				null);
		// initView must run before initUrl, which sets the title text for Activity and Contract,
		// and initUrl before getData, which needs url.
		init();
		initUrl();
		getData(url);

	}

	void init() {
		initView();
	}

	void initView() {

		prin = (GridView) findViewById(R.id.principal_grid);
		follow = (GridView) findViewById(R.id.follw_grid);
		title = (TextView) findViewById(R.id.title);
		back = (TextView) findViewById(R.id.back);
		back.setTypeface(gettypeface());
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		prin.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the trailing add cell (index prinList.size(), as getCount returns size + 1)
				// opens the picker; owner cells ignore taps.
				if (position == prinList.size()) {

					mPop.isCheckMore(false);
					mPop.setTitle("负责人");
					mPop.setOnSelectLister(new SelectPopWin.onSelectInterface() {

						@Override
						public void select(Map<String, Object> select) {
							// The picker is in single-select mode here, but each selected key
							// still starts its own setPrin request.
							for (String i : select.keySet()) {// ///暂时只处理了
																// 一个负责人的情况
								owerId = i;
								setPrin(PrinUrl, owerId);
								System.out.println(select.get(i));
							}

						}
					});
					mPop.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM,
							0, 0);

				}

			}
		});

		follow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (position == followList.size()) {
					mPop.isCheckMore(true);
					mPop.setTitle("跟进人");
					mPop.setOnSelectLister(new SelectPopWin.onSelectInterface() {
						@Override
						public void select(Map<String, Object> select) {
							// 提交数据
							if (select.size() != 0) {

								// Ids are joined with "|": keys a and b give "a|b|", and the
								// subSequence below drops the trailing pipe to send "a|b"; the
								// size check keeps length - 1 from going negative.
								StringBuffer members = new StringBuffer();

								for (String i : select.keySet()) {
									members.append(i + "|");
									System.out.println(select.get(i));
								}
								// Stored before the request so the handler can merge these ids
								// when SET_FOLLOW_OK arrives.
								selectMap.clear();
								selectMap.putAll(select);
								setFollow(followUrl, members.toString()
										.subSequence(0, members.length() - 1)
										.toString(), false);
							}

						}
					});
					mPop.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM,
							0, 0);
				} else {
					// 弹出提示框 删除
					new AlertDialog.Builder(UiPrincipal.this)
							.setTitle("提示！")
							.setMessage(
									"确定删除跟进人"
											+ MapAllMembers
													.getInstance()
													.getApproverInfo(
															followList
																	.get(position))
													.getName() + "?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 更新后台
											setFollow(
													delFollowUrl,
													MapAllMembers
															.getInstance()
															.getApproverInfo(
																	followList
																			.get(position))
															.getId(), true);

											delIndex = position;
										}
									}).setNegativeButton("取消", null).show();

				}

			}
		});

	}

	private void initUrl() {
		// Address, Product and Rival set only the fetch url; the owner and follower URLs stay null
		// for them.
		switch (type) {
		case Customer:
			initUrl(C.api.setCustomerOwner);
			url = C.api.Client + Id;
			break;
		case Chance:
			initUrl(C.api.setChanceOwner);
			url = C.api.newchance + Id;
			break;

		case Activity:
			title.setText("联合参与人（点击图像删除）");
			initUrl(C.api.setMarketOwner);
			url = C.api.newmarket + Id;
			break;
		case Order:
			initUrl(C.api.setOrderOwner);
			url = C.api.createOrder + Id;
			break;
		case Contract:
			title.setText("合同参与人（点击图像删除）");
			url = C.api.newcontract + Id;
			initUrl(C.api.setcontractOwner);
			break;
		case Address:
			url = C.api.getaddress + Id;
			break;
		case Product:
			url = C.api.addProduct + Id;
			break;
		case Rival:
			url = C.api.newmarket + Id;
			break;
		default:
			break;
		}
	}

	/**
	 * With base ".../SetOwner/" and Id "42" this gives ".../SetOwner/42?member=",
	 * ".../SetInvolve/42?members=" and ".../DelInvolve/42?member=".
	 */
	void initUrl(String base) {
		PrinUrl = base + Id + "?member=";
		followUrl = base.replace("SetOwner", "SetInvolve") + Id + "?members=";
		delFollowUrl = base.replace("SetOwner", "DelInvolve") + Id
				+ "?member=";
	}

	/**
	 * The GET runs off the main thread; results reach the views only through handler messages.
	 */
	void getData(final String url) {
		showLoadBar();
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClientUtil conn = new HttpClientUtil(url);
				String result = conn.get();

				JsonUtil.checkJson(result, new JsonUtil.checkedJsonInterface() {

					@Override
					public void checkedJson(int code, String result) {
						switch (code) {
						case 2001:
							handler.sendEmptyMessage(2001);
							break;
						case 2002:
							Message m = new Message();
							m.what = 2002;
							Bundle b = new Bundle();
							b.putString("data", result);
							m.setData(b);
							handler.sendMessage(m);
							break;
						case 2003:
							JSONObject jsonContent;
							try {
								jsonContent = new JSONObject(result)
										.getJSONObject("Content");
								// Content.Involves is read as a list of member id strings and
								// replaces followList before the adapters are built.
								followList = getGson().fromJson(
										jsonContent.getString("Involves"),
										new TypeToken<List<String>>() {
										}.getType());

								// If OwnerId is missing, getString throws and the owner id is read
								// from Content.Owner.Id instead.
								try {
								owerId = jsonContent
										.getString("OwnerId");
								// Appends rather than replaces, so prinList gains one entry per
								// successful fetch.
								prinList.add(owerId);// 暂定一人
								handler.sendEmptyMessage(2003);
								}catch(Exception e){
									owerId = jsonContent.getJSONObject("Owner").getString("Id");
									prinList.add(owerId);// 暂定一人
									handler.sendEmptyMessage(2003);
								}

							} catch (JSONException e) {
								// A JSONException here sends no message, so the handler does not
								// run for this reply.
								e.printStackTrace();
							}

							break;

						default:
							break;
						}

					}
				});
			}
		}).start();
	}

	/**
	 * Posts members as the only form value; isdel selects which success code the handler gets,
	 * deciding between merge and removal.
	 */
	void setFollow(final String url, final String members, final boolean isdel) {
		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				conn = new HttpClientUtil(url);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("", members);

				String reString = conn.post(map);
				JsonUtil.checkJson(reString, new JsonUtil.checkedJsonInterface() {

					@Override
					public void checkedJson(int code, String result) {
						switch (code) {
						case 2001:
							handler.sendEmptyMessage(2001);
							break;
						case 2002:
							Message m = new Message();
							m.what = 2002;
							Bundle b = new Bundle();
							b.putString("data", result);
							m.setData(b);
							handler.sendMessage(m);
							break;
						case 2003:
							System.out.println(result);
							if (isdel) {
								handler.sendEmptyMessage(DEl_FOLLOW_OK);
							} else {
								handler.sendEmptyMessage(SET_FOLLOW_OK);
							}

							break;

						default:
							break;
						}
					}
				});

			}
		}).start();

	}

	/**
	 * The member id is appended to the URL after "?member=", and the form body is empty.
	 */
	void setPrin(final String url, final String members) {
		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				conn = new HttpClientUtil(url + members);
				Map<String, Object> map = new HashMap<String, Object>();
				String reString = conn.post(map);
				JsonUtil.checkJson(reString, new JsonUtil.checkedJsonInterface() {

					@Override
					public void checkedJson(int code, String result) {
						switch (code) {
						case 2001:
							handler.sendEmptyMessage(2001);
							break;
						case 2002:
							Message m = new Message();
							m.what = 2002;
							Bundle b = new Bundle();
							b.putString("data", result);
							m.setData(b);
							handler.sendMessage(m);
							break;
						case 2003:
							System.out.println(result);
							handler.sendEmptyMessage(SET_PRIN_OK);
							break;

						default:
							break;
						}
					}
				});
			}
		}).start();

	}

	void delFollow(String url, String members) {

	}

	/**
	 * Every message first hides the load bar; 2003 creates both adapters, and the other success
	 * codes assume those adapters already exist.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadBar();
			switch (msg.what) {
			case 2001:
				toast("网络错误");
				break;
			case 2002:
				if (AppUtil.isEntityString(msg.getData().getString("data")))
					toast(msg.getData().getString("data"));
				else
					toast("编辑失败");
				break;
			case 2003:

				prinAdapter = new MyAdapter(prinList);
				followAdapter = new MyAdapter(followList);
				prin.setAdapter(prinAdapter);
				follow.setAdapter(followAdapter);

				break;
			case SET_PRIN_OK:
				prinAdapter.upDataById(owerId,true);
				break;
			case SET_FOLLOW_OK:
				followAdapter.upDataByMap(selectMap);
				break;
			case DEl_FOLLOW_OK:
				followAdapter.reMove(delIndex);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Holds the caller's list directly; getCount adds one trailing cell that acts as the add
	 * button.
	 */
	class MyAdapter extends BaseAdapter {
		List<String> list = new ArrayList<String>();

		public MyAdapter(List<String> list) {
			this.list = list;
			imageLoader = ImageLoaderFactory.create(UiPrincipal.this);
		};

		/**
		 * update
		 * 
		 * @param id
		 */
		public void upDataById(String id,boolean isClear) {
			// With isClear, list ["a"] and id "b" becomes ["b"]; without it, "b" is prepended to
			// give ["b", "a"].
			if(isClear){
				list.clear();
			}
			list.add(0, id);
			this.notifyDataSetChanged();
		}

		/**
		 * Existing ids are written into the passed map (value equals key) so duplicates collapse;
		 * the list is rebuilt from the keys in HashMap order. Example: list [a] and map {b, c}
		 * give a, b, c in hash order.
		 */
		public void upDataByMap(Map<String, Object> map) {
			for (String s : list) {
				map.put(s, s);
			}
			list.clear();
			for (String s : map.keySet()) {
				list.add(s);
			}
			this.notifyDataSetChanged();
		}

		public void reMove(int index) {
			list.remove(index);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		private ImageLoader imageLoader;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			if (convertView == null) {
				mHolder = new Holder();
				convertView = UiPrincipal.this.getLayoutInflater().inflate(
						R.layout.follow_grid_item, null);
				mHolder.img = (ExpandImageView) convertView
						.findViewById(R.id.img);
				mHolder.imgtop = (ImageView) convertView
						.findViewById(R.id.img_top);
				mHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			// The last position shows the add icon and a blank name; every other cell shows the
			// member's name and avatar from the directory.
			if (list.size() == position) {
				mHolder.img.setVisibility(View.GONE);
				mHolder.imgtop.setVisibility(View.VISIBLE);
				mHolder.name.setText("");
			} else {
				mHolder.img.setVisibility(View.VISIBLE);
				mHolder.imgtop.setVisibility(View.GONE);
				SubAllMembers model = MapAllMembers.getInstance()
						.getApproverInfo(list.get(position));
				mHolder.name.setText(model.getName());
				mHolder.img.loadImage(imageLoader, model.getUrl(),
						R.drawable.address_list_down);
			}

			return convertView;
		}

	}

	static class Holder {
		ExpandImageView img;
		ImageView imgtop;
		TextView name;
	}

}
