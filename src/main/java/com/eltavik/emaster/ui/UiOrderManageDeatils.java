/*
 * Shows one order's details and approval flow, and lets the current accepter confirm it, reject it
 * or open a chat about it. init reads the order id from the intent, binds the views, and then
 * calls initData, which asks Crm_Order_Manage_Model for the detail. The success callback stores
 * the detail in model and, on the UI thread, sets the action buttons from the current process's
 * result and step. It then calls upDateView, which fills the detail, state and flow layouts.
 * Confirm either opens UiProduce for a parent process or sends a confirm request, whose reply
 * reaches handler through sendHandlerMessage.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavik.emaster.addressbook.entity.MessageList;
import com.eltavik.emaster.addressbook.model.AddressbookMap;
import com.eltavik.emaster.addressbook.ui.UiMessage;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.base.LocationApplication;
import com.eltavik.emaster.model.Crm_Order_Manage_Detils_Model;
import com.eltavik.emaster.model.Crm_Order_Manage_Model;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class UiOrderManageDeatils extends BaseUi implements View.OnClickListener {

	/**
	 * The flow layout gets one inflated row per process; the details and state layouts get
	 * label/value rows; the button layout holds the confirm and reject buttons.
	 */
	LinearLayout order_manage_deatils_flow,order_manage_deatils_layout,
			order_manage_state_layout,order_manage_deatils_button_layout;

	TextView back,order_manage_deatils_no,order_manage_deatils_ok, order_manage_talk;

	/**
	 * Labels are read by index in upDateView, so their insertion order decides which label pairs
	 * with which model value.
	 */
	List<String> orderDeatilsList = new ArrayList<>();

	/**
	 * Index 1 is the stage label; upDateView adds indexes 0, 2, 1, so the stage row appears last.
	 */
	List<String> orderStateList = new ArrayList<>();

	List<String> orderFlowList = new ArrayList<>();
	
	/**
	 * 当前拥有处理权限人的操作结果
	 * 0-待处理 1-审批通过 2-已驳回 3-审批中
	 */
	public static final int WAIT_TO_DO = 0;
	/**
	 * Besides naming process results, CONFIRM is also the handler's success message code and
	 * WAIT_TO_DO its failure code.
	 */
	public static final int CONFIRM = 1;
	public static final int REBUT = 2;
	public static final int APPROVAL = 3;
	
	/**
	 * Null until the detail request succeeds; the reject and confirm click paths read it without a
	 * check.
	 */
	Crm_Order_Manage_Detils_Model model;

	/**
	 * Step of the current process; the value 1 hides only the reject button.
	 */
	int step;
	int currentProcessExecuteResult =WAIT_TO_DO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_order_manage_dateils);
		LocationApplication.getInstance().addActivity(this);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Order id taken from the "Id" extra, or from "_id" when "Id" is absent.
	 */
	String id;

	void init() {
		id = this.getIntent().getStringExtra("Id");
		fromFlag = this.getIntent().getIntExtra("fromFlag", 1);
		if (id == null)
			id = this.getIntent().getStringExtra("_id");
		// With neither extra present the screen only shows a toast: no views are bound and no
		// request is made.
		if (id == null) {
			toast("id不能为空");
		} else {
			initView();
			initData();
		}

	}

	/**
	 * Where the screen was opened from; only the value 10 changes what back does.
	 */
	int fromFlag=1;
	
	
	/**
	 * The four clickable TextViews all share this activity's onClick, which dispatches on view id.
	 */
	void initView(){
		order_manage_deatils_flow = (LinearLayout) findViewById(R.id.order_manage_deatils_flow);
		order_manage_deatils_layout = (LinearLayout) findViewById(R.id.order_manage_deatils_layout);
		order_manage_state_layout = (LinearLayout) findViewById(R.id.order_manage_state_layout);
		order_manage_talk = (TextView) findViewById(R.id.order_manage_talk);
		order_manage_deatils_no = (TextView) findViewById(R.id.order_manage_deatils_no);
		order_manage_deatils_ok = (TextView) findViewById(R.id.order_manage_deatils_ok);
		order_manage_deatils_button_layout= (LinearLayout) findViewById(R.id.order_manage_deatils_button_layout);

		back = (TextView) findViewById(R.id.back);

		back.setTypeface(gettypeface());
		back.setOnClickListener(this);
		order_manage_deatils_no.setOnClickListener(this);
		order_manage_deatils_ok.setOnClickListener(this);
		order_manage_talk.setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Fills the label lists and then requests the detail. Both callbacks post their work with
	 * runOnUiThread so that views are only touched on the main thread.
	 */
	void initData() {
		orderDeatilsList.add("订单编号");
		orderDeatilsList.add("订单名称");
		orderDeatilsList.add("开始时间");
		orderDeatilsList.add("结束时间");
		orderDeatilsList.add("订单进度");

		orderStateList.add("开始时间");
		orderStateList.add("当前阶段");
		orderStateList.add("结束时间");

		orderFlowList.add("流程");
		orderFlowList.add("流程");
		orderFlowList.add("流程");
		orderFlowList.add("流程");
		// The load bar shown here is hidden at the end of upDateView.
		showLoadBar();
		Crm_Order_Manage_Model.getInstance().getOrder_Manage_Deatils_By_Id(id,
				new Crm_Order_Manage_Model.Crm_Order_manage_getOrderManageDeatils() {
					@Override
					public void reData(final Crm_Order_Manage_Detils_Model detail) {
						// Assigned before posting to the UI thread, so model is already set when
						// the posted code and later clicks read it.
						model = detail;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								currentProcessExecuteResult = detail.getCurrentProcess().getCurrentProcessExecuteResult();
								Log.e("CurrentProcessExecute",currentProcessExecuteResult+"");
								// Result 0 shows the buttons; 3 shows them and relabels confirm;
								// any other value, such as 1 or 2, hides them.
								if(currentProcessExecuteResult==WAIT_TO_DO)
									order_manage_deatils_button_layout.setVisibility(View.VISIBLE);
								else if(currentProcessExecuteResult==APPROVAL){
									order_manage_deatils_button_layout.setVisibility(View.VISIBLE);
									order_manage_deatils_ok.setText("重新完成");
								}else
									order_manage_deatils_button_layout.setVisibility(View.GONE);
							
								// At step 1 only reject is hidden; confirm keeps the visibility
								// chosen above.
								step=model.getCurrentProcess().getStep();
								if(step==1)
									order_manage_deatils_no.setVisibility(View.GONE);
								// upDateView can still hide the buttons or relabel confirm, so its
								// checks override the ones above.
								upDateView();
							}

						});
					}

					@Override
					public void error(final String msg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toast(msg);
							}

						});
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Appends rows without clearing the layouts first, so each call adds another full set of rows.
	 */
	void upDateView() {
		order_manage_deatils_layout.addView(getItem(orderDeatilsList.get(0),
				model.getSid()));
		order_manage_deatils_layout.addView(getItem(orderDeatilsList.get(1),
				model.getTitle()));
		order_manage_deatils_layout.addView(getItem(orderDeatilsList.get(2),
				model.getStartTime()));
		order_manage_deatils_layout.addView(getItem(orderDeatilsList.get(3),
				model.getEndTime()));
		order_manage_deatils_layout.addView(getItem(orderDeatilsList.get(4),
				model.getState()));

		order_manage_state_layout.addView(getItem(orderStateList.get(0), model
				.getCurrentProcess().getStartTime()));
		order_manage_state_layout.addView(getItem(orderStateList.get(2), model
				.getCurrentProcess().getEndTime()));
		order_manage_state_layout.addView(getItem(orderStateList.get(1), model
				.getCurrentProcess().getState()));

		model.getCurrentProcess().getAccepterRemark();
		
		// One flow row per process, numbered from 1 in list order.
		for (int i = 0; i < model.getProcessList().size(); i++) {

			Crm_Order_Manage_Detils_Model.Process process = model.getProcessList().get(i);
			View v = getLayoutInflater().inflate(
					R.layout.order_manage_flow_item, null);
			v.setPadding(10, 10, 10, 0);

			TextView title = (TextView) v.findViewById(R.id.title);
			TextView name = (TextView) v.findViewById(R.id.name);

			TextView state = (TextView) v.findViewById(R.id.state);
			TextView completeState = (TextView) v
					.findViewById(R.id.complete_state);
			TextView date = (TextView) v.findViewById(R.id.date);
			TextView optionRemark=(TextView)v.findViewById(R.id.remark);

			title.setText("" + (i + 1));
			
			// Any non-empty remark is shown with a generic prefix; case 2 below replaces that text
			// with a rejection prefix.
			if(AppUtil.isEntityString(process.getOptionRemark())){
				optionRemark.setVisibility(View.VISIBLE);
				optionRemark.setText("备注:  "+process.getOptionRemark());
			}
			name.setText(process.getMemberName());
			state.setText(process.getTitle());
			date.setText("时间：" + process.getDateTime());
			// Integer.valueOf throws NumberFormatException on a non-numeric result. Values other
			// than 0, 1 and 2 keep the layout's default state text and the generic time prefix.
			int optionResult = Integer.valueOf(process.getOptionResult());
			switch (optionResult) {
			// For an unfinished step the date text is cleared, since it has no completion time to
			// show.
			case 0:
				completeState.setText("[未完成]");
				date.setText("");
				break;
			case 1:
				completeState.setText("[已完成]");
				completeState.setTextColor(getResources().getColor(
						R.color.green_font));
				date.setText("通过时间：" + process.getDateTime());
				break;
			case 2:
				completeState.setText("[已驳回]");
				completeState.setTextColor(getResources()
						.getColor(R.color.red));
				date.setText("驳回时间：" + process.getDateTime());
				if(AppUtil.isEntityString(process.getOptionRemark())){
					optionRemark.setVisibility(View.VISIBLE);
					optionRemark.setText("驳回备注:  "+process.getOptionRemark());
				}
					break;
			}
			order_manage_deatils_flow.addView(v);

		}
		// Hides the buttons whenever the logged-in user is not the current process's accepter,
		// whatever the result-based visibility set earlier.
		if(!User.userid.equals(model.getCurrentProcess().getAccepter()))
			order_manage_deatils_button_layout.setVisibility(View.GONE);

		// Runs after the relabel for result 3, so a parent process always shows the production
		// label; onClick also branches on this flag.
		if(model.isIsParentProcess()){
			order_manage_deatils_ok.setText("开始生产");
			
		}
		hideLoadBar();
	}

	/**
	 * Inflates one label/value row with no parent; the caller adds it to a layout.
	 */
	View getItem(String name, String value) {
		View v = getLayoutInflater().inflate(R.layout.order_manage_item, null);

		TextView nameView = (TextView) v.findViewById(R.id.name);
		TextView valueView = (TextView) v.findViewById(R.id.value);

		nameView.setText(name);
		valueView.setText(value);

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// With fromFlag 10, the order list screen is opened before this one finishes; any
			// other value just finishes.
			if (fromFlag == 10)
				forward(Ui_Order_Manage_Main.class);
			finish();
			break;
		case R.id.order_manage_deatils_ok:
			// A parent process opens UiProduce with the order id, the model id as "rp" and the
			// current process id. Otherwise a confirm request is sent, and its reply goes to
			// handler.
			if(model.isIsParentProcess()){
				Intent produceIntent= new Intent(this,UiProduce.class);
				produceIntent.putExtra("id",id);
				produceIntent.putExtra("rp",model.getId());
				produceIntent.putExtra("processId",model.getCurrentProcess().getId());
				startActivity(produceIntent);
				
			}else
			Crm_Order_Manage_Model.getInstance().order_Manage_Confirm(model.getId(),model.getCurrentProcess().getId(),
					new Crm_Order_Manage_Model.Crm_Order_manage_HttpRestulListener() {
						
						@Override
						public void reData(String restul) {
							Log.e("result",restul);
							sendHandlerMessage(CONFIRM,restul);
						}
						
						@Override
						public void error(String msg) {
							// A failure is sent as WAIT_TO_DO, so handler only shows the message
							// and the screen stays open.
							sendHandlerMessage(WAIT_TO_DO,msg);
						}
					});
			break;
		case R.id.order_manage_deatils_no:
			// Reject opens UiFeedback with type 1 and the same "rp" and "processId" values used by
			// confirm.
			Intent in = new Intent();
			in.putExtra("type", 1);
			in.putExtra("rp", model.getId());
			in.putExtra("processId",model.getCurrentProcess().getId());
			in.setClass(this, UiFeedback.class);
			startActivity(in);
			break;
		case R.id.order_manage_talk:
			// Ignored until the detail has loaded, because the chat title comes from the model's
			// sid.
			if (model == null)
				break;
			MessageList message = new MessageList();

			message.setListid(id);

			message.setTag(C.CHAT_WFRT);

			message.setTalkName(model.getSid());
			// Registers a chat entry under the order id only if none exists, so an existing entry
			// for the same id is kept.
			if (AddressbookMap.map.containsKey(id)) {

			} else {
				AddressbookMap.map.put(id, message);
			}
			// Opens the chat screen keyed by the order id, with the chat tag passed as "url" and
			// empty receiver extras.
			Intent intent = new Intent();
			intent.putExtra("name", model.getSid());
			intent.putExtra("Revices", "");
			intent.putExtra("Revice", "");
			intent.putExtra("url", C.CHAT_WFRT);
			intent.putExtra("id", id);
			intent.setClass(this, UiMessage.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * The text travels in the Bundle under "data"; what selects the handler branch.
	 */
	void sendHandlerMessage(int what,String msg){
		Message message = handler.obtainMessage();
		message.what=what;
		Bundle bundle= new Bundle();
		bundle.putString("data", msg);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	
	/**
	 * Created with no Looper argument while the activity is being constructed, so it runs messages
	 * on that thread's looper, and toast and finish run there.
	 */
	Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// On success, shows the reply, opens the order list and closes this screen.
			case CONFIRM:
					toast(msg.getData().getString("data"));
					forward(Ui_Order_Manage_Main.class);
					finish();
				
				break;
			case WAIT_TO_DO:
				toast(msg.getData().getString("data"));
				break;
			
			}
		}
	};
	
	
	
}
