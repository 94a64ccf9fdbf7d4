/*
 * Shows the payment plans of one record, identified by the "cid" extra, as a paged pull-to-refresh
 * list, and lets the user edit, delete or add plans through a popup at the bottom of the screen.
 * Loading and deleting run HTTP calls on new threads. Parsed pages travel back to the main thread
 * as Handler messages, while changes to the list's loading state go through runOnUiThread. The
 * shared fields isup and page decide whether a load replaces the list from page 1 or appends the
 * next page. The list field is the adapter's backing data and is changed only on the main thread.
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
import com.eltavik.emaster.adapter.Crm_Paymentplan_Adapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.Crm_Paymentplan_Model;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiPaymentPlan extends BaseUi implements OnClickListener {
	FrameLayout forPopup;// 对应popupwindow的布局
	TextView back, plus;
	PullToRefreshListView listview;
	HttpClientUtil conn;
	/**
	 * page is 1-based and is advanced or reset by getdata; size is the page length sent to the
	 * server.
	 */
	int page = 1, size = 10;
	Crm_Paymentplan_Adapter adapter;
	String cid;
	/**
	 * Request code used when opening UiNewPayplan to edit an existing plan; both add paths use 222
	 * instead.
	 */
	final int record = 1;
	final int replan = 2;

	View translucent;
	private PopupWindow popupWindow;
	int clickitem;

	List<Crm_Paymentplan_Model> list = new ArrayList<Crm_Paymentplan_Model>();
	/**
	 * True while the current load is a pull-up for the next page, false for a reload from page 1.
	 * It is written on the main thread and read by the load thread and the handler.
	 */
	private boolean isup = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_paymentplan);
		init();
	}

	/**
	 * Every message first ends the load bar and both refresh indicators, so error and success
	 * paths alike leave the list idle.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadBar();
			listview.onPullDownRefreshComplete();
			listview.onPullUpRefreshComplete();
			switch (msg.what) {
			case -1:
				toast("网络错误");
				break;
			case -2:
				toast("好像哪里不对(⊙o⊙)~");
				break;
			// A non-null obj is a parsed page: it replaces the rows on a reload and is appended on
			// a pull-up. A message with a null obj leaves the rows alone and only creates or
			// refreshes the adapter.
			case 1:
				if (msg.obj != null) {
					if (!isup)
						list.clear();
					list.addAll((List<Crm_Paymentplan_Model>) msg.obj);
				}
				// The adapter is made on the first success message and then kept, since it wraps
				// the same list object that later messages change.
				if (adapter == null) {
					adapter = new Crm_Paymentplan_Adapter(
							UiPaymentPlan.this, list);
					listview.getRefreshableView().setAdapter(adapter);
				} else
					adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	void init() {
		cid = getIntent().getStringExtra("cid");
		initview();
		// More pages come from scroll loading; the pull-up gesture is switched off.
		listview.setScrollLoadEnabled(true);
		listview.setPullLoadEnabled(false);
		listview.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View itemView, final int position, long id) {

						// Each tap builds a fresh popup and overwrites popupWindow. Its buttons
						// capture the tapped position, so they act on the row that was tapped.
						View view = LayoutInflater.from(UiPaymentPlan.this)
								.inflate(R.layout.crm_popwindows, null);
						// 创建PopupWindow对象，width和height是子视图的宽度和高度
						popupWindow = new PopupWindow(view,
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						popupWindow.setOutsideTouchable(true);

						AlphaAnimation apl = new AlphaAnimation(0, 1);
						apl.setDuration(300);
						// The translucent overlay fades in behind the popup; every dismiss path
						// hides it again.
						translucent.setAnimation(apl);
						translucent.setVisibility(View.VISIBLE);

						// 设置popupwindow出入的动画
						popupWindow.setAnimationStyle(R.style.popupAnimation);
						// A non-focusable popup does not take key events, so the back key reaches
						// onKeyDown, which dismisses it.
						popupWindow.setFocusable(false);
						// 在底部居中显示popupwindow
						popupWindow
								.showAtLocation(forPopup, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

						LinearLayout edit = (LinearLayout) view
								.findViewById(R.id.crm_pop_edit);
						LinearLayout del = (LinearLayout) view
								.findViewById(R.id.crm_pop_del);
						LinearLayout plus = (LinearLayout) view
								.findViewById(R.id.crm_pop_plus);
						TextView text = (TextView) view
								.findViewById(R.id.text_plus);
						text.setText("添加回款计划");
						LinearLayout can = (LinearLayout) view
								.findViewById(R.id.crm_pop_can);

						// 实现pop的编辑操作
						edit.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								popupWindow.dismiss();
								translucent.setVisibility(View.GONE);

								Intent in = new Intent();
								in.setClass(UiPaymentPlan.this,
										UiNewPayplan.class);
								in.putExtra("cid", cid);
								// Edit passes both cid and the plan id; the add buttons pass only
								// cid.
								in.putExtra("id", list.get(position).getId());
								startActivityForResult(in, record);
							}
						});
						// 实现pop的删除功能
						del.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								popupWindow.dismiss();
								AlphaAnimation alp = new AlphaAnimation(1, 0);
								alp.setDuration(300);
								translucent.setAnimation(alp);
								translucent.setVisibility(View.GONE);
								showLoadBar();
								// The delete request runs off the main thread. The row is removed
								// only after the server answers with Flag true, and the Content
								// text is shown either way.
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											conn = new HttpClientUtil(
													C.api.repaymentplan
															+ list.get(position)
																	.getId());
											String content = conn.delete();
											if (content != null) {
												final JSONObject json = new JSONObject(
														content);
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														hideLoadBar();
														try {
															if (json.getBoolean(
																	"Flag")) {
																// position is the one captured when the popup
																// opened; removal runs on the main thread, where the
																// adapter reads list.
																list.remove(position);
																adapter.notifyDataSetChanged();
																toast(json.getString("Content"));
															} else {
																toast(json.getString("Content"));
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});
											} else {
												// A null body or any exception, including a JSON
												// parse failure, reports a network error through the
												// handler, which also hides the load bar.
												handler.sendEmptyMessage(-1);
											}
										} catch (Exception e) {
											e.printStackTrace();
											handler.sendEmptyMessage(-1);
										}

									}
								}).start();
							}
						});
						// 新增回款计划
						plus.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								popupWindow.dismiss();
								translucent.setVisibility(View.GONE);
								Intent in = new Intent();
								in.setClass(UiPaymentPlan.this,
										UiNewPayplan.class);
								in.putExtra("cid", cid);
								startActivityForResult(in, 222);
							}
						});
						can.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								popupWindow.dismiss();
								AlphaAnimation alp = new AlphaAnimation(1, 0);
								alp.setDuration(300);
								translucent.setAnimation(alp);
								translucent.setVisibility(View.GONE);
							}
						});
					}
				});
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down resets paging: getdata starts again from page 1, and the handler
				// replaces the list.
				isup = false;
				getdata();
				setLastUpdateTime(listview);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up asks for the next page, which the handler appends.
				isup = true;
				getdata();
			}
		});

		// First load is page 1, since isup starts false.
		getdata();
	}

	void initview() {
		back = (TextView) findViewById(R.id.ui_paymentplan_back);
		plus = (TextView) findViewById(R.id.ui_paymentplan_more);
		back.setText(R.string.back);
		plus.setText(R.string.plus);
		settexttypeface(back, plus);
		back.setOnClickListener(this);
		plus.setOnClickListener(this);
		listview = (PullToRefreshListView) findViewById(R.id.ui_paymentplan_list);
		translucent = findViewById(R.id.crm_translucent);
		translucent.setOnClickListener(this);

		forPopup = (FrameLayout) findViewById(R.id.ui_paymentplan_flayout);
	}

	/**
	 * Loads one page on a new thread. Example: after the first load, a pull-up raises page to 2
	 * and requests paymentplan + "cid=<cid>&page=2&size=10". If 7 rows come back, they are
	 * appended and, being fewer than 10, scroll loading is switched off.
	 */
	void getdata() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// page changes before the request is made, on the load thread.
					if (isup) {
						page++;
					} else {
						page = 1;
					}

					List<Crm_Paymentplan_Model> templist = new ArrayList<Crm_Paymentplan_Model>();
					conn = new HttpClientUtil(C.api.paymentplan
							+ "cid=" + cid + "&page=" + page + "&size=" + size);
					String content = conn.get();
					if (content != null) {
						JSONObject json = new JSONObject(content);
						if (json.getBoolean("Flag")) {
							final JSONArray arr = json.getJSONArray("Content");
							// An empty page sends no list message. The list keeps its rows and is
							// marked as having no more data.
							if (arr.length() == 0) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										listview.onPullDownRefreshComplete();
										listview.onPullUpRefreshComplete();
										listview.setHasMoreData(false);
										listview.setPullLoadEnabled(false);
									}
								});
								return;
							}
							for (int i = 0; i < arr.length(); i++) {
								JSONObject temp = arr.getJSONObject(i);
								// Price and PaidPrice are read as strings, so any fractional
								// part in the response is kept.
								templist.add(new Crm_Paymentplan_Model(temp
										.getString("Id"), temp.getJSONObject(
										"Contract").getString("Id"), temp
										.getJSONObject("Contract").getString(
												"Name"), temp
										.getString("OwnerId"), temp
										.getString("Count"), temp
										.getString("PlanDate"), ""
										+ temp.getString("Price"), temp
										.getString("Text"), ""
										+ temp.getString("PaidPrice"), temp
										.getString("State")));
							}
							// After a pull-up this page is appended to the list, otherwise it
							// replaces the list; the handler applies it on the main thread.
							handler.obtainMessage(1, templist).sendToTarget();
							Logger.v("回款记录列表:%s", templist);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									listview.onPullDownRefreshComplete();
									listview.onPullUpRefreshComplete();
									listview.setScrollLoadEnabled(true);
									listview.setHasMoreData(true);
									// Fewer rows than a full page (the literal 10 matches size) means this
									// was the last page, so scroll loading is switched off until a later
									// load brings a full page.
									if (arr.length() < 10) {
										listview.setHasMoreData(false);
										listview.setScrollLoadEnabled(false);
									}
								}
							});
						}
					} else {
						// A null body shows a network error, and the empty message below is still
						// sent afterwards.
						handler.sendEmptyMessage(-1);
					}
					// Sent on every path that reaches here, including Flag false, so the adapter
					// exists even when no page was parsed; its null obj leaves the rows unchanged.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	// 实现菜单隐藏的效果
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first closes an open popup and consumes the key. With no popup, it finishes
		// the activity without setting the count result that the on-screen back button returns.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果此时pop为显示状态
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				AlphaAnimation alpTrans = new AlphaAnimation(1, 0);
				alpTrans.setDuration(300);
				translucent.setAnimation(alpTrans);
				translucent.setVisibility(View.GONE);
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every returned request, whatever its code or result, so the list's pull refresh
		// starts after editing, adding or cancelling alike.
		listview.doPullRefreshing(true, 300);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ui_paymentplan_back:
			Intent inn = new Intent();
			// count is the number of rows loaded so far, which with paging can be fewer than the
			// server holds.
			inn.putExtra("count", list.size());
			// Result code 2 carries that count back to the caller.
			setResult(2, inn);
			finish();
			break;
		case R.id.ui_paymentplan_more:
			Intent in = new Intent();
			in.setClass(this, UiNewPayplan.class);
			in.putExtra("cid", cid);
			startActivityForResult(in, 222);
			break;
		case R.id.crm_translucent:
			// Tapping the overlay behind the popup closes the popup and fades the overlay out.
			popupWindow.dismiss();
			AlphaAnimation alpTrans = new AlphaAnimation(1, 0);
			alpTrans.setDuration(300);
			translucent.setAnimation(alpTrans);
			translucent.setVisibility(View.GONE);
			break;
		}

	}

}
