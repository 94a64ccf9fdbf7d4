/*
 * Shows a scrollable list of payment records for the "cid" passed in the launching intent, and
 * lets the user edit, delete or add records. init reads cid, binds the views, registers the
 * refresh and item-click listeners, then loads the first page. getdata fetches JSON on a
 * background thread, parses it into Crm_Payrecord_Model objects and posts them to handler h, which
 * updates list and the adapter on the main thread. Edit and add open UinewPayRecord for a result,
 * and returning from it refreshes the list; delete calls the server and removes the row only when
 * the server reports success.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase.OnRefreshListener;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.Crm_PayRecord_Adapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.Crm_Payrecord_Model;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 回款记录------ */

public class UiPaymentRecords extends BaseUi implements OnClickListener {
	TextView back, plus, ui_paymentplan_title;
	PullToRefreshListView listview;
	HttpClientUtil conn;
	/**
	 * page is the 1-based page number sent to the server and size is the page length of 10
	 * records; getdata either resets page to 1 or advances it by one, depending on isup.
	 */
	int page = 1, size = 10, clickitem;
	/**
	 * The same list object backs the adapter; the handler replaces its contents and delete removes
	 * from it, both on the main thread, so a clicked position indexes straight into it.
	 */
	List<Crm_Payrecord_Model> list = new ArrayList<Crm_Payrecord_Model>();
	Crm_PayRecord_Adapter adapter;
	String cid;
	/**
	 * A new popup is built on every item click; the back key and the translucent overlay dismiss
	 * the most recent one.
	 */
	private PopupWindow popupWindow;
	View translucent;
	FrameLayout forPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_paymentplan);
		init();
	}

	void init() {
		// cid goes into every list request and is passed on to UinewPayRecord.
		cid = getIntent().getStringExtra("cid");
		initview();
		listview.setPullLoadEnabled(false);

		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		listview.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View clickedView, final int position, long id) {

						// The menu is inflated fresh for each click and shown at the bottom of
						// forPopup, while the translucent overlay fades in over 300 ms behind it.
						View view = LayoutInflater.from(UiPaymentRecords.this)
								.inflate(R.layout.crm_popwindows, null);

						popupWindow = new PopupWindow(view,
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						popupWindow.setOutsideTouchable(true);

						AlphaAnimation apl = new AlphaAnimation(0.0f, 1.0f);
						apl.setDuration(300);
						translucent.setAnimation(apl);
						translucent.setVisibility(View.VISIBLE);

						popupWindow.setAnimationStyle(R.style.popupAnimation);
						// Because the popup is not focusable, key events still reach the activity,
						// so onKeyDown can dismiss the popup on back.
						popupWindow.setFocusable(false);

						popupWindow.showAtLocation(forPopup,
								Gravity.BOTTOM | Gravity.CENTER, 0, 0);

						LinearLayout edit = (LinearLayout) view
								.findViewById(R.id.crm_pop_edit);
						LinearLayout del = (LinearLayout) view
								.findViewById(R.id.crm_pop_del);
						LinearLayout plus = (LinearLayout) view
								.findViewById(R.id.crm_pop_plus);
						LinearLayout can = (LinearLayout) view
								.findViewById(R.id.crm_pop_can);
						edit.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								popupWindow.dismiss();
								translucent.setVisibility(View.GONE);
								Intent in = new Intent();
								in.setClass(UiPaymentRecords.this,
										UinewPayRecord.class);
								in.putExtra("cid", cid);
								// position is captured from this click; edit passes that record's
								// id and uses request code 1.
								in.putExtra("id", list.get(position).getId());
								startActivityForResult(in, 1);
							}
						});
						del.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								popupWindow.dismiss();
								AlphaAnimation alp = new AlphaAnimation(1.0f,
										0.0f);
								alp.setDuration(300);
								translucent.setAnimation(alp);
								translucent.setVisibility(View.GONE);
								showLoadBar();
								// The delete request runs off the main thread; its JSON reply is
								// handled back on the UI thread through runOnUiThread.
								new Thread(new Runnable() {
									JSONObject json;

									@Override
									public void run() {
										try {
											conn = new HttpClientUtil(
													C.api.repaymentrecord
															+ list.get(position)
																	.getId());
											// A null reply or any exception is reported through h
											// as -1, which shows the network error toast.
											String content = conn.delete();
											if (content != null) {
												json = new JSONObject(content);
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														hideLoadBar();
														try {
															if (json.getBoolean("Flag")) {
																// The row is removed only when Flag is true, and the
																// server's Content message is toasted in both cases.
																list.remove(position);
																adapter.notifyDataSetChanged();
																toast(json
																		.getString("Content"));
															} else {
																toast(json
																		.getString("Content"));
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});
											} else {
												h.sendEmptyMessage(-1);
											}
										} catch (Exception e) {
											e.printStackTrace();
											h.sendEmptyMessage(-1);
										}
									}
								}).start();
							}
						});
						plus.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								popupWindow.dismiss();
								translucent.setVisibility(View.GONE);
								Intent in = new Intent();
								in.setClass(UiPaymentRecords.this,
										UinewPayRecord.class);
								in.putExtra("cid", cid);
								in.putExtra("id", "");
								// Adding passes an empty id and request code 222, the same as the
								// title-bar plus button.
								startActivityForResult(in, 222);
							}
						});
						can.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								popupWindow.dismiss();
								AlphaAnimation alp = new AlphaAnimation(1.0f,
										0.0f);
								alp.setDuration(300);
								translucent.setAnimation(alp);
								translucent.setVisibility(View.GONE);
							}
						});
					}

				});
		// Pull-down sets isup false to reload page 1, and pull-up sets it true to fetch the next
		// page. Both then send 1 to h at once, which hides the load bar and ends the refresh
		// indicators before the fetch has finished.
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isup = false;
				getdata();
				h.sendEmptyMessage(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isup = true;
				getdata();
				h.sendEmptyMessage(1);
			}
		});

		getdata();

	}

	/**
	 * isup is read by the background thread in getdata to decide the page number.
	 */
	private boolean isup = false;

	void initview() {
		back = (TextView) findViewById(R.id.ui_paymentplan_back);
		plus = (TextView) findViewById(R.id.ui_paymentplan_more);
		back.setText(R.string.back);
		plus.setText(R.string.plus);
		ui_paymentplan_title = (TextView) findViewById(R.id.ui_paymentplan_title);
		ui_paymentplan_title.setText("回款记录");

		settexttypeface(back, plus);
		back.setOnClickListener(this);
		plus.setOnClickListener(this);
		listview = (PullToRefreshListView) findViewById(R.id.ui_paymentplan_list);
		translucent = findViewById(R.id.crm_translucent);
		translucent.setOnClickListener(this);
		forPopup = (FrameLayout) findViewById(R.id.ui_paymentplan_flayout);
	}

	/**
	 * Builds the URL as C.api.paymentrecord followed by the query string; for page 1 that is
	 * "cid=<cid>&page=1&size=10".
	 */
	void getdata() {
		showLoadBar();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Example: the first load uses page 1, two pull-ups give 2 and then 3, and a
					// pull-down resets to 1.
					if (isup) {
						page++;
					} else {
						page = 1;
					}
					List<Crm_Payrecord_Model> templist = new ArrayList<Crm_Payrecord_Model>();
					String content = null;
					conn = new HttpClientUtil(C.api.paymentrecord
							+ "cid=" + cid + "&page=" + page + "&size=" + size);
					content = conn.get();
					if (content != null) {
						JSONObject json = new JSONObject(content);
						if (json.getBoolean("Flag")) {
							JSONArray arr = json.getJSONArray("Content");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject temp = arr.getJSONObject(i);
								// Each element reads top-level fields plus Id and Name from the
								// nested Contract and PayType objects; a missing key throws
								// JSONException, which reaches the catch and sends -2.
								templist.add(new Crm_Payrecord_Model(temp
										.getString("Id"), temp.getJSONObject(
										"Contract").getString("Id"), temp
										.getJSONObject("Contract").getString(
												"Name"), temp
										.getString("OwnerId"), temp
										.getString("Count"), temp
										.getString("PayDate"), temp
										.getString("Price"), temp
										.getString("Text"), temp
										.getBoolean("IsBill"), temp
										.getJSONObject("PayType").getString(
												"Id"), temp.getJSONObject(
										"PayType").getString("Name")));
							}
							// The page is handed to the handler, which swaps it into the
							// adapter's list on the main thread.
							Logger.v("回款记录列表:%s", templist);
							
							// If Flag is false, no message carrying a list is sent, and only the
							// empty 1 below follows.
							h.obtainMessage(1, templist).sendToTarget();
						}
					}else{
						h.sendEmptyMessage(-1);
					}
					// This is sent on every path that does not throw, including after -1. Its obj
					// is null, so the handler only creates or notifies the adapter and leaves list
					// unchanged.
					h.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					h.sendEmptyMessage(-2);
				}
			}
		}).start();
	}

	/**
	 * Created together with the activity, so it handles messages on the main thread, and
	 * background threads post here. Every message first hides the load bar and ends both refresh
	 * states. Case 1 with a list replaces list's contents, so a later page replaces the earlier
	 * one rather than appending to it. The first case 1 creates and attaches the adapter.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadBar();
			listview.onPullDownRefreshComplete();
			listview.onPullUpRefreshComplete();
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					list.clear();
					list.addAll((List<Crm_Payrecord_Model>) msg.obj);
				}
				if (adapter == null) {
					adapter = new Crm_PayRecord_Adapter(UiPaymentRecords.this,
							list);
					listview.getRefreshableView().setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case -1:
				toast("网络错误");
				break;
			case -2:
				toast("好像哪里不对(⊙o⊙)~");
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the popup is showing, back only closes it and the overlay, and the event is
			// consumed.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				AlphaAnimation alpTrans = new AlphaAnimation(1, 0);
				alpTrans.setDuration(300);
				translucent.setAnimation(alpTrans);
				translucent.setVisibility(View.GONE);
				return true;
			} else {
				// After finish the method still falls through to the superclass handler.
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from UinewPayRecord triggers a list refresh, whatever the request code or
		// result code.
		listview.doPullRefreshing(true, 300);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ui_paymentplan_back:
			Intent inn = new Intent();
			// Going back returns the number of records currently loaded, with result code 1.
			inn.putExtra("count", list.size());
			setResult(1, inn);
			finish();
			break;
		case R.id.crm_translucent:// 点击popupwindow布局外的区域时
			// Tapping the overlay outside the menu closes the popup and fades the overlay out over
			// 300 ms.
			popupWindow.dismiss();
			AlphaAnimation alpTrans = new AlphaAnimation(1, 0);
			alpTrans.setDuration(300);
			translucent.setAnimation(alpTrans);
			translucent.setVisibility(View.GONE);
			break;
		case R.id.ui_paymentplan_more:
			Intent in = new Intent();
			in.setClass(this, UinewPayRecord.class);
			in.putExtra("cid", cid);
			in.putExtra("id", "");
			startActivityForResult(in, 222);
			break;
		}
	}
}
