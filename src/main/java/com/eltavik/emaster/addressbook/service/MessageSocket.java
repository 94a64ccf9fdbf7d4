/*
 * Keeps a WebSocket connection to the chat server while the service runs, reconnects when it
 * drops, and routes traffic in both directions. onCreate registers a connectivity receiver and an
 * EventBus subscriber, fetches the two handler singletons and calls login. onCompleted then stores
 * the connected socket and hooks onStringAvailable to it. Incoming frames start with a three-digit
 * status code and a '|'; they are moved to the main thread and passed to either the
 * online-contacts handler or the chat-message handler. Outgoing requests arrive as EventBus
 * Intents on the main thread, and when the socket is missing or closed, a send request is reposted
 * with ACTION_OFFLINE and login is retried.
 */
package com.eltavik.emaster.addressbook.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.orhanobut.logger.Logger;
import com.eltavik.emaster.addressbook.entity.Model;
import com.eltavik.emaster.addressbook.model.AddressbookMap;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.addressbook.util.AddressbookUtil;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.User;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MessageSocket extends Service implements AsyncHttpClient.WebSocketConnectCallback,WebSocket.StringCallback{
	public static final String ACTION_SEND_MESSAGE="socketaction";//应用消息的发送，消息将由这个intent的extra字段传递
	public static final String ACTION_START_SERVICE="startService";
	public static final String ACTION_READ_MESSAGE="readMessage";//是通知服务器你已经阅读那一条消息的intent
	public static final String ACTION_GET_ONLINE="getOnline";//是要求服务器发送通讯录在线列表的intent
	public static final String ACTION_OFFLINE="offLine";//掉线时发送消息会抛出一个这个action的intent到EventBus，然后重新登陆聊天系统
	WebSocket socket;
	/**
	 * Filled by login with the current user's id and key; it is sent as '101|' plus this map as
	 * JSON only when the server answers 202.
	 */
	Map<String, Object> map=new HashMap<String, Object>();//用于登录聊天系统的json数据
	MapAllMembers mapAllMembers;//处理在线通讯录
	AddressbookMap addressbookMap;//处理聊天数据
	
    /**
     * Connects only when the network is up, otherwise shows a toast and does nothing; the result
     * arrives asynchronously in onCompleted, so socket has not yet been replaced when this
     * returns.
     */
    public void login() {
    	if (!AddressbookUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前网络不可用!", Toast.LENGTH_SHORT).show();
		} else {
			AsyncHttpClient conn = AsyncHttpClient.getDefaultInstance();
			map.put("Id", User.userid);
			map.put("Key", User.userkey);
			conn.websocket("wss://chat.example:2048", null, this);
		}
	}
    
    /**
     * 访问聊天服务器的回调函数，主要处理返回结果
     */
    @Override
    public void onCompleted(Exception ex, final WebSocket webSocket) {
    	// A different, earlier socket is closed before it is replaced, so only one connection
    	// delivers frames to this service.
    	if (socket!=null&&socket!=webSocket) {
    		socket.close();
    	}
    	// The field is updated before the error check, so it follows the latest connect attempt
    	// even when that attempt failed.
    	socket=webSocket;
    	if (ex != null) {
    		Log.v(getClass().getName(), "连接聊天服务器失败");
    		ex.printStackTrace();
    		return;
    	}
    	Log.v(getClass().getName(), "连接聊天服务器成功");
    	webSocket.setStringCallback(this);//设置socket回调函数
    	// Binary frames carry nothing this service uses; their buffers are recycled so the data is
    	// dropped.
    	webSocket.setDataCallback(new DataCallback() {
    		
    		@Override
    		public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
    			bb.recycle();
    		}
    	});
    }

	@Override
	public void onStringAvailable(final String frame) {
		// Frames arrive on the socket's thread; they change lists that screens show, so they are handled on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// The reposted call runs only while socket is non-null, and onDestroy clears it, so
			// frames queued after the service is destroyed are dropped.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (socket != null) onStringAvailable(frame);
				}
			});
			return;
		}
		String s=frame.replace("\\u0026nbsp;", " ");
		Logger.d("收到的原始消息:"+s);//输出服务器返回的数据
		// Every frame must begin with three digits; for example '203|...' gives the code 203, and
		// the payload starts at index 4.
		int statusCode=Integer.valueOf(s.substring(0,3));//获得前3位字符串
		switch (statusCode) {
		//处理服务器返回的状态码
		case 201://登陆成功
			Log.v(getClass().getName(), "登陆聊天系统成功获取在线员工列表");
			socket.send("103|");//向服务器请求在线员工列表
			break;
		case 202://登陆失败
			if (!C.userId.equals("")) {
				Log.v(getClass().getName(), "登陆聊天系统失败尝试重新登录");
				// The stored credentials are resent only when the user id in C is non-empty; with
				// an empty id a failed login is left as it is.
				socket.send("101|"+new JSONObject(map).toString());
			}
			break;
		case 203://在线通讯录
		case 204://在线通讯录
			s=s.substring(4);//去掉字符串的前4位相应码和“|”
			// Codes 203 and 204 go to the same handler, which receives the code to tell them
			// apart.
			mapAllMembers.processOnOffJson(statusCode,s);
			break;
		case 301:// 离线个人聊天消息 
		case 303:// 离线任务聊天消息 
		case 305:// 离线流程聊天消息
		case 307:// 离线日志聊天消息
		case 310:// 离线公司聊天点赞消息
		case 311:// 离线公司聊天回复消息	
		case 401:// 个人或公司频道消息
		case 403:// 任务频道消息
		case 405:// 流程频道消息
		case 407:// 日志频道消息
		case 409:// 点赞频道消息
		case 410:// 回复频道消息
		case 411:// 系统频道消息
			s=s.substring(4);//去掉字符串的前4位相应码和“|”
			// Offline (3xx) and channel (4xx) messages share one parser, and the code is passed on
			// so the parser can tell the kind.
			addressbookMap.parseChatJson(statusCode, s);//解析聊天消息的函数
			break;

		default:
			break;
		}
	
	}
    
	/**
	 * 网络状态变化时，若聊天服务连接已断开则重连。
	 */
    public class socketBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on each connectivity change. A null or closed socket triggers login, which
			// shows the no-network toast itself, while an open socket with no network only shows
			// the toast.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (socket==null||!socket.isOpen()) {
					login();//如果连接已经断开则重新登录
				}else if (!AddressbookUtil.isNetworkAvailable(context)) {
					Toast.makeText(context, "当前网络不可用!",Toast.LENGTH_SHORT).show();
				}
			}
		}
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and therefore login again.
		return Service.START_STICKY;
	};
	
	socketBroadcastReceiver socbroad;
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter inf = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		socbroad = new socketBroadcastReceiver();
		registerReceiver(socbroad, inf);
		EventBus.getDefault().register(this);
		// The singletons are fetched before login so the handlers exist when the first frames
		// arrive.
		mapAllMembers=MapAllMembers.getInstance();
		addressbookMap=AddressbookMap.getInstance(this);
		login();
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(socbroad);
		EventBus.getDefault().unregister(this);
		if (socket!=null) {
			socket.close();
		}
		// Clearing the field also stops frames already reposted by onStringAvailable from being
		// handled.
		socket=null;
		super.onDestroy();
	}
	/**
	 * 通知服务器你已经阅读过这一条消息
	 * 格式：序号|消息Id 其中：序号是本条聊天消息对应的频道类型
	 */
	private void notifyServerAleadyReadMessage(Model m){
		// Maps the channel code to its read-receipt header; for example a private-chat message
		// with id 57 is sent as '302|57'. A null code sends nothing, and company or system
		// messages return before sending.
		int sendHead=0;
		String headCode=m.getCode();
		if (headCode!=null) {
			if (headCode.equals(C.CHAT_PRIVATE)) sendHead=302;
			else if (headCode.equals(C.CHAT_TASK)) sendHead=304;
			else if (headCode.equals(C.CHAT_WF)) sendHead=306;
			else if (headCode.equals(C.CHAT_WFRT)) sendHead=312;
			else if (headCode.equals(C.CHAT_SUMMARY)) sendHead=308;
			else if (headCode.equals(C.CHAT_Company)||headCode.equals(C.CHAT_SYSTEM)) return;//公司和系统频道消息不通知已读
			String msg=sendHead+"|"+m.getMsgid();
			socket.send(msg);
		}
	}
	
	/**
	 * 1.接收发送消息请求，在线时直接发送，若不在线则抛出一个ACTION_OFFLINE的intent，同时会重连
	 * 2.接受一条聊天已经阅读的消息请求
	 * 3.接受一条要求服务器发送当前在线通讯录信息的消息请求
	 * @param intent
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Intent intent) {
		// A paused socket is resumed first so incoming data flows again before the request is
		// handled.
		if(socket!=null&&socket.isPaused()) socket.resume();
		//处理与发送io有关的内容
		if (socket!=null&&socket.isOpen()) {
			//正常的发送消息intent
			if (intent.getAction().equals(ACTION_SEND_MESSAGE)) {
				socket.send(intent.getStringExtra("msg"));
				Logger.i("socket发送："+intent.getStringExtra("msg")+"\n socket状态："+socket.isOpen());
			}
			//一条消息在应用程序内已经阅读，通知服务器
			else if(intent.getAction().equals(ACTION_READ_MESSAGE)){
				// The message Model travels in the extra keyed by the push library's EXTRA_MESSAGE
				// constant.
				Model m=(Model) intent.getSerializableExtra(JPushInterface.EXTRA_MESSAGE);
				notifyServerAleadyReadMessage(m);
			}
			//要求服务器发送在线状态的命令
			else if (intent.getAction().equals(ACTION_GET_ONLINE)) {
				socket.send("103|");
				Log.i("socket发送：", intent.getStringExtra("msg"));
			}
			
		}
		//如果此时与服务器不响应，则选择尝试重新登陆，将该信息告诉用户，并抛出offline的intent
		else {
			Toast.makeText(this, "你已掉线，尝试重新登录", Toast.LENGTH_SHORT).show();
			if (intent.getAction().equals(ACTION_SEND_MESSAGE)) {
				// Only send requests are reposted, with the action changed to ACTION_OFFLINE and
				// the same extras, so subscribers can see which message failed; read and online
				// requests are not reposted.
				intent.setAction(ACTION_OFFLINE);
				EventBus.getDefault().post(intent);
			}
			login();
		}
	}
}
