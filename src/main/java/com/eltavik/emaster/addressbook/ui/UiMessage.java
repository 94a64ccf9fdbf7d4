/*
 * Runs one chat conversation screen: it loads the conversation's MessageList from AddressbookMap
 * using Intent extras, shows it through a MessageAdapter, and lets the user send text or an
 * uploaded image. Every outgoing Model is appended to the list, kept in the list's timeout map
 * under its msgid, and posted as an Intent with action "socketaction" on the EventBus. Results
 * come back on the same bus as "receipt" or "offLine" Intents, which take the pending entry out of
 * the list and redraw. onCreate must run initViews, then initData, then setTalkInformation,
 * because each later step reads views, the queue or the static context set by an earlier one.
 */
package com.eltavik.emaster.addressbook.ui;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.orhanobut.logger.Logger;
import com.eltavik.emaster.addressbook.adapter.MessageAdapter;
import com.eltavik.emaster.addressbook.entity.MessageList;
import com.eltavik.emaster.addressbook.entity.Model;
import com.eltavik.emaster.addressbook.model.AddressbookMap;
import com.eltavik.emaster.addressbook.util.MyExpression;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.Image;
import com.eltavik.emaster.util.ImageChace;
import com.eltavik.emaster.util.UploadUtil;
import com.eltavik.emaster.widget.DropdownListView;

import java.io.File;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class UiMessage extends BaseUi implements View.OnClickListener,
		DropdownListView.OnRefreshListenerHeader {

	/**
	 * Intent extra key for the receiver id; the other extras ("url", "id", "name") are read with
	 * literal keys.
	 */
	public static final String EXTRA_RECEIVER = "Revice";
	private MessageAdapter myad;
	private LinearLayout sendlayout;
	private ImageActionWindow moreselect;
	private ExpresionWindow face_container;
	private MessageList mymessagelist;
	private LinearLayout bottom;
	private EditText editmessage;
	private ImageView more, face;
	private RequestQueue queue;
	private String receiver;
	private String receivername;
	TextView back, userDetail;
	private InputMethodManager manager;
	private TextView send;
	/**
	 * Static conversation id, rewritten on every setTalkInformation call, so it holds the id of
	 * the most recently opened conversation.
	 */
	public static String TalkId;
	private TextView username;
	String iconurl;
	/**
	 * Static reference to this activity, set in initData and used as the context for
	 * AddressbookMap and MessageAdapter in setTalkInformation.
	 */
	public static Context uimsgcon;
	DropdownListView messagelist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messageactivity);
		initViews();
		initData();
		setTalkInformation();

		// 注册
		EventBus.getDefault().register(this);
	}

	/**
	 * 设置聊天对象的资料,由聊天界面的Intent得到
	 */
	private void setTalkInformation() {
		Intent intent = getIntent();
		iconurl = intent.getStringExtra("url");
		receiver = intent.getStringExtra(EXTRA_RECEIVER);
		TalkId = intent.getStringExtra("id");
		receivername = intent.getStringExtra("name");
		// This one MessageList object backs the adapter through getMap(), holds the timeout map,
		// and is what the delete, receipt and offline paths change.
		mymessagelist = AddressbookMap.getInstance(uimsgcon)
				.getMessageListById(TalkId, iconurl, receivername);
		Logger.v("Uimessage界面的Intent的url为%s, revice为%s, name为%s,id为%s", iconurl,
				receiver, receivername, TalkId);
		if (iconurl.equals(C.CHAT_Company)) {
			if (iconurl.equals(C.CHAT_SYSTEM)) {
				bottom.setVisibility(View.GONE);
			}
			userDetail.setVisibility(View.GONE);
		}
		username.setText(Html.fromHtml(receivername));
		// The adapter is built once; on a later onNewIntent the existing adapter is pointed at the
		// new conversation's data instead.
		if (myad == null) {
			myad = new MessageAdapter(uimsgcon, mymessagelist.getMap(),
					queue, new MessageAdapter.MessageClickCallBack() {

						@Override
						public void onMessageItemClick() {
							// Tapping a message closes the emoji and image panels and the
							// keyboard; tapping a failed message's error mark re-posts the same
							// Model, so it is stored again under its own msgid.
							hideExpresionAndImageActionWindow();
							hideKeyboard();
						}

						@Override
						public void onsendErrorClick(Model data) {
							// 再次发送
							sendBroadcastToMessageService(data);

						}
					});
			messagelist.setAdapter(myad);
		} else {
			myad.setList(mymessagelist.getMap());
		}
		messagelist.setSelection(myad.getCount() - 1);
	}

	private void hideKeyboard() {
		// The keyboard counts as open unless the window's soft input mode is exactly
		// SOFT_INPUT_STATE_HIDDEN; hiding needs a focused view's window token, so nothing happens
		// when no view has focus.
		boolean isOpen = getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		if (isOpen) {
			if (getCurrentFocus() != null)// 首先判断当前的焦点是否有View
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void initViews() {
		back = (TextView) findViewById(R.id.msg_back);
		userDetail = (TextView) findViewById(R.id.user_detail);
		username = (TextView) findViewById(R.id.username);
		messagelist = (DropdownListView) findViewById(R.id.messagelist);
		editmessage = (EditText) findViewById(R.id.editmessage);
		more = (ImageView) findViewById(R.id.plus);
		face = (ImageView) findViewById(R.id.face);
		send = (TextView) findViewById(R.id.send);
		sendlayout = (LinearLayout) findViewById(R.id.sendlayout);
		bottom = (LinearLayout) findViewById(R.id.linearLayout1);
		moreselect = new ImageActionWindow(this);
		face_container = new ExpresionWindow(this);
		face_container.setEditmessage(editmessage);
		messagelist.setDividerHeight(0);
		// Long-pressing a row opens the context menu handled in onContextItemSelected, which
		// deletes that message.
		registerForContextMenu(messagelist);

	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// Must run before setTalkInformation, which reads uimsgcon and queue when it builds the
		// adapter.
		uimsgcon = this;
		queue = AddressbookMap.queue;
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Typeface mTypeface = Typeface.createFromAsset(getAssets(),
				"iconfont.ttf");
		back.setTypeface(mTypeface);
		userDetail.setTypeface(mTypeface);
		back.setOnClickListener(this);
		userDetail.setOnClickListener(this);
		send.setText("发送");
		sendlayout.setBackgroundColor(Color.parseColor("#0099ff"));
		send.setVisibility(View.VISIBLE);
		sendlayout.setFocusable(true);
		sendlayout.setOnClickListener(this);
		more.setOnClickListener(this);
		face.setOnClickListener(this);
		editmessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Action ids 0, 4 and 6 are EditorInfo's IME_NULL, IME_ACTION_SEND and
				// IME_ACTION_DONE; each takes the same path as tapping the send button. Returning
				// false leaves the editor's default handling in place.
				if (actionId == 0 || actionId == 4 || actionId == 6) {
					sendlayout.performClick();
				}
				return false;
			}
		});
		editmessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideExpresionAndImageActionWindow();

			}
		});
		editmessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					hideExpresionAndImageActionWindow();
				}
			}
		});
		messagelist.setOnRefreshListenerHead(this);

	}

	/**
	 * 隐藏图片和表情窗口
	 */
	private void hideExpresionAndImageActionWindow() {
		if (moreselect.isShowing())
			moreselect.dismiss();
		if (face_container.isShowing())
			face_container.dismiss();
		// While a panel shows, the bottom bar is shifted up by the panel's height, so every close
		// resets the shift to 0.
		bottom.setTranslationY(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plus:
			if (moreselect.isShowing()) {
				hideExpresionAndImageActionWindow();
			} else {
				hideKeyboard();
				hideExpresionAndImageActionWindow();
				moreselect.showAtLocation(bottom, Gravity.BOTTOM, 0, 0);
				// Lifts the input bar by the popup's height so it sits above the panel instead of
				// under it.
				bottom.setTranslationY(-moreselect.getHeight());
			}
			break;
		case R.id.sendlayout:
			// 发送消息
			if (!editmessage.getText().toString().equals("")) {
				sendtext();
				myad.notifyDataSetInvalidated();
				messagelist.setSelection(mymessagelist.size() - 1);
			}
			break;
		case R.id.face:
			if (face_container.isShowing()) {
				hideExpresionAndImageActionWindow();
			} else {
				hideKeyboard();
				hideExpresionAndImageActionWindow();
				face_container.showAtLocation(bottom, Gravity.BOTTOM, 0, 0);
				bottom.setTranslationY(-face_container.getHeight());
			}
			break;
		case R.id.msg_back:
			finish();
			hideExpresionAndImageActionWindow();
			overridePendingTransition(R.anim.move_left_in_activity,
					R.anim.move_right_out_activity);
			break;
		case R.id.user_detail:
			Intent userin = new Intent();
			// A non-empty TalkId opens the record screen for the conversation with "type" "2";
			// otherwise the receiver id is passed with "type" "0". UiMessageRecard derives its own
			// query type from the "url" extra.
			if (UiMessage.TalkId != null && !"".equals(TalkId)) {
				userin.putExtra("id", TalkId);
				userin.putExtra("type", "2");
			} else {
				userin.putExtra("id", receiver);
				userin.putExtra("type", "0");
			}
			userin.putExtra("url", iconurl);
			userin.setClass(this, UiMessageRecard.class);
			this.startActivity(userin);
			break;

		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.ui_login, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The adapter row index is the menu position minus one.
		Model mymsg = mymessagelist.remove(itemInfo.position - 1);
		// Deleting the last message drops the whole conversation from AddressbookMap; otherwise
		// the conversation's database row gets the new last message's content as its preview. The
		// message row itself is deleted by msgid in both cases.
		if (mymessagelist.size() == 0) {
			AddressbookMap.getInstance(this).removeMessageList(TalkId);
		} else {
			mymessagelist.setLastMsg(mymessagelist.getLast().getMsgcontent());
			AddressbookMap.getInstance(this).db.update(mymessagelist,
					"listid=" + DatabaseUtils.sqlEscapeString(String.valueOf(TalkId)));
		}
		AddressbookMap.getInstance(this).db.deleteByWhere(Model.class,
				"msgid=" + DatabaseUtils.sqlEscapeString(String.valueOf(mymsg.getMsgid())));
		onRefresh();
		Logger.v("删除第%s条消息", itemInfo.position);
		return super.onContextItemSelected(item);
	}

	/**
	 * 选择图片后返回的信息
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String myimgpath = moreselect.getImagePath(requestCode, resultCode,
				data);
		// A null path from the picker result sends nothing.
		if (myimgpath != null) {
			sendimg(myimgpath);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 收到新的intent时重新设置聊天对象的资料
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		setTalkInformation();
	}

	@Override
	public void onResume() {
		myad.notifyDataSetChanged();
		// C.uiMessageShow marks that this chat screen is in front; onPause and onDestroy clear it.
		C.uiMessageShow = true;
		hideExpresionAndImageActionWindow();
		super.onResume();
	}

	@Override
	public void onPause() {
		C.uiMessageShow = false;
		// Leaving the screen pushes the current unread total to the main screen.
		UiMain.mainInterface.reSum(AddressbookMap.getNoReadsum());
		hideExpresionAndImageActionWindow();
		super.onPause();
	}

	/**
	 * 发送文本消息
	 */
	private void sendtext() {
		Model m = new Model();
		initMessage(m);
		m.setType(16);
		String content = editmessage.getText().toString();
		// Text passes through MyExpression.tomymsg before sending; 16 is the text type used here,
		// and 17 is the image type set after an upload.
		m.setMsgcontent(MyExpression.tomymsg(content));
		sendBroadcastToMessageService(m);
	}

	private void initMessage(Model m) {
		// The millisecond timestamp serves as both the temp id and the msgid, so the receipt
		// handler can find this model in the timeout map by the receipt's tempid.
		m.setTempid("" + System.currentTimeMillis());
		m.setMsgdate("");
		m.setReceiver(receiver);
		m.setSender(User.userid);
		m.setMessageState(13);
		m.setSqltag(TalkId);
		m.setCode(iconurl);
		m.setMsgid(m.getTempid());
		// The model joins the list at once, before any network reply.
		mymessagelist.add(m);
	}

	private void sendBroadcastToMessageService(final Model m) {
		// Stored before posting, so a receipt that arrives later can be matched back to this
		// model.
		mymessagelist.getTimeoutmap().put(m.getMsgid(), m);
		// Posted on EventBus rather than sent as a system broadcast, with the model carried as its
		// toString() form. The input box is cleared on every post, including image sends and
		// resends.
		Intent intent = new Intent("socketaction");
		intent.putExtra("msg", m.toString());
		EventBus.getDefault().post(intent);
		onRefresh();
		editmessage.setText("");
	}

	/**
	 * 发送图片
	 * 
	 * @param filePath
	 */
	private void sendimg(final String filePath) {
		final Model m = new Model();
		initMessage(m);
		m.setType(16);
		m.setMsgcontent("正在发送...请稍后...");
		// The placeholder text shows while the worker thread scales, saves and uploads the
		// picture.
		myad.notifyDataSetChanged();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The scaled copy is written to the SD cache under a timestamp name and then read
				// back from the same path for upload.
				String name = System.currentTimeMillis() + ".jpg";
				Bitmap temp = Image.Bytes2Bimap(filePath);
				ImageChace.storeImageToSDCARD(
						Image.getmyimg(temp, 500, 0), name);
				String myimgpath = AppUtil.getSDPath() + C.dir
						+ "chace/" + name;
				File file = new File(myimgpath);
				String request = UploadUtil.uploadFile(file,
						C.api.sendfile, "");
				// A null response, a false "Flag" or unparsable JSON each lead to
				// onSendImageError. On success the uploaded "Content" is wrapped in
				// [img]...[/img], the type becomes 17, and the post runs on the UI thread because
				// sendBroadcastToMessageService touches views.
				if (request != null) {
					try {
						JSONObject json = new JSONObject(request);
						if (json.getBoolean("Flag")) {
							m.setMsgcontent("[img]" + json.getString("Content")
									+ "[/img]");
							m.setType(17);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									sendBroadcastToMessageService(m);
								}
							});

						} else {
							onSendImageError(m);
						}
					} catch (JSONException e) {
						onSendImageError(m);
						e.printStackTrace();
					}
				} else {
					onSendImageError(m);
				}
			}
		}).start();
	}

	/**
	 * 
	 * 发送图片失败
	 * 
	 * @param m
	 */
	private void onSendImageError(final Model m) {
		// Runs on the worker thread and only changes the model, with state 15 marking failure. A
		// false Flag also takes this path.
		m.setMsgcontent("图片读取错误");
		m.setType(16);
		m.setMessageState(15);
	}

	@Override
	protected void onDestroy() {

		EventBus.getDefault().unregister(this);
		C.uiMessageShow = false;
		// A conversation left with no messages is removed from AddressbookMap so it does not
		// remain as an empty entry.
		if (mymessagelist.size() == 0) {
			AddressbookMap.getInstance(this).removeMessageList(TalkId);
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread, so it can change the list and views directly; any action other than
	 * "receipt" or "offLine" only refreshes.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Intent intent) {
		String action = intent.getAction();
		if (action.equals("receipt")) {
			// 回执广播显示
			Model message = (Model) intent.getSerializableExtra(JPushInterface.EXTRA_MESSAGE);
			// A receipt when nothing is pending, or one whose tempid matches no pending model,
			// only redraws.
			if (mymessagelist.getTimeoutmap().size() == 0) {
				onRefresh();
				return;
			}
			Model m = mymessagelist.getTimeoutmap().get(message.getTempid());
			if (m == null) {
				onRefresh();
				return;
			}
			// The receipt's content becomes the stored preview, and the local pending copy is
			// taken out of the list and out of the timeout map.
			mymessagelist.setLastMsg(message.getMsgcontent());
			AddressbookMap.getInstance(this).db.update(mymessagelist,
					"listid=" + DatabaseUtils.sqlEscapeString(String.valueOf(TalkId)));
			// For work summary chats, the first list entry whose msgdate equals the pending
			// model's msgdate is removed instead of the pending model itself.
			if (iconurl.equals(C.CHAT_SUMMARY)) {
				// 工作总结
				Iterator<Model> lt = mymessagelist.getMap().iterator();
				while (lt.hasNext()) {
					Model model = lt.next();
					if (model.getMsgdate().equals(m.getMsgdate())) {
						mymessagelist.remove(model);
						break;
					}
				}
			} else {
				mymessagelist.remove(m);
			}
			mymessagelist.getTimeoutmap().remove(m.getTempid());
		} else if (action.equals("offLine")) {
			// 离线消息
			try {
				// The first four characters of the "msg" extra are dropped before the rest is
				// parsed as JSON; its "Temp" value is the tempid of the pending model to drop. A
				// parse error leaves the list unchanged.
				String tembId = new JSONObject(intent.getStringExtra("msg").substring(4)).getString("Temp");
				Model m = mymessagelist.getTimeoutmap().remove(tembId);
				mymessagelist.remove(m);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		onRefresh();
		Logger.v("聊天界面更新列表:" + mymessagelist.toString());
	}

	/*
	 * 刷新列表
	 */
	@Override
	public void onRefresh() {
		myad.notifyDataSetChanged();
		messagelist.setSelection(mymessagelist.size() - 1);
		messagelist.onRefreshCompleteHeader();
	}

}
