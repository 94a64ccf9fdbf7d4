/*
 * Runs a background Android service that holds one WebSocket connection to a push server, logs the
 * user in over it, and passes each incoming frame on to the rest of the app as broadcasts limited
 * to this package. Frames are text made of a three-digit code, a one-character separator and a
 * JSON payload. The string callback set up in login() reads the code and, for each code, updates
 * the online map and member list held by MapAllMembers, rebroadcasts under an action read from the
 * payload, or plays the notification sound. Outgoing messages arrive through the "socketaction"
 * receiver; while the socket is closed they wait in pending and a new login starts, and the 201
 * handler sends them. Connectivity broadcasts start a new login whenever a network is available,
 * so login() can run many times; each completed connection closes the socket it replaces.
 */
package com.eltavik.emaster.message;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.MapAllMembers;
import com.eltavik.emaster.model.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSocket extends Service{
    AsyncHttpClient conn;
    /**
     * The most recent socket given to the connect callback; the receivers and getsocket() read it,
     * and it is null until the first callback.
     */
    WebSocket socket;
    /**
     * Payload of the latest frame, shared by all cases; when a payload fails to parse as an
     * object, it keeps the previous frame's value.
     */
    JSONObject json;
    /**
     * Last intent built; each case overwrites it before sending.
     */
    Intent in;
    boolean is=false;
    /**
     * Action of the catch-all broadcast that every frame gets after the per-code handling.
     */
    String remsg = "remsg";
    socketBroadcastReceiver socbroad;
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    private netBroadcastReceiver netbroad;
    private MediaPlayer mMediaPlayer;
    // messages asked for while the socket was closed; sent once the server confirms the login (201)
    ConcurrentLinkedQueue<String> pending = new ConcurrentLinkedQueue<String>();
    /**
     * Starts an asynchronous connect and returns at once. The map captures the user id and key at
     * call time; the callback sends it later as the join request when the server sends 202.
     */
    public void login(){
        conn=null;
        conn = AsyncHttpClient.getDefaultInstance();
        AsyncHttpClient.getDefaultInstance();
        final Map<String,Object> map= new HashMap<String,Object>();
        map.put("Id",User.userid);
        map.put("Key",User.userkey);
        conn.websocket("wss://socket.example:2048", null, new AsyncHttpClient.WebSocketConnectCallback(){
            @Override
            public void onCompleted(Exception ex, WebSocket webSocket) {
                if(C.DBG)
                    Log.i("socket登陆","socket登陆");
                // Closing the earlier socket before storing the new one leaves only the newest
                // connection live when login() is called several times in a row.
                if (socket != null && socket != webSocket)
                    socket.close();
                socket=webSocket;
                // A failed connect only prints the trace; nothing retries here, and a retry
                // happens only when a receiver calls login() again.
                if (ex != null) {
                    ex.printStackTrace();
                    return;
                }
                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    private String actionre;
                    // Example frame "301|{...}": characters 0 to 2 give the code 301, and the JSON
                    // starts at index 4.
                    public void onStringAvailable(String s) {
                        // 接收消息
                        String action="";
                        try {
                            // Skips the code and separator. Array payloads (203, 204) throw here;
                            // the exception is swallowed, so action stays empty and actionre keeps
                            // its value from an earlier frame.
                            json=new JSONObject(s.substring(4));
                            action=json.getString("Sender");
                            actionre=json.getString("Receiver");
                        } catch (JSONException e1) { }
                        // s1 is what the code is read from, what gets logged and what every
                        // broadcast carries; each escaped non-breaking-space sequence in it
                        // becomes a plain space.
                        String s1 = s.replace("\\u0026nbsp;", " ");
                        if(C.DBG)
                            Log.i("收到的原始消息",s1);
                        // The frame must start with three digits; otherwise valueOf throws and
                        // nothing is broadcast for this frame.
                        final int code=Integer.valueOf(s1.substring(0, 3));
                        switch (code) {
                            //链接成功
                            case 201:
                                // socket.send“103|”
                                socket.send("103|");
                                for (String p; (p = pending.poll()) != null; )
                                    socket.send(p);
                                break;
                            case 202:
                                //服务器引导加入组（员工id）
                                if(!C.userId.equals(""))
                                    socket.send("101|" + new JSONObject(map).toString());
                                break;
                            case 203:
                                try {
                                    // The payload is a JSON array of member numbers that came
                                    // online. Each new number is stored with itself as both key
                                    // and value, and islinenn counts only numbers not already
                                    // present; for example, ["7","9"] with "7" already stored
                                    // gives 1.
                                    JSONArray array = new JSONArray(s1.substring(4));
                                    int islinenn=0;
                                    for (int i = 0; i < array.length(); i++) {
                                        if(!MapAllMembers.getInstance().getonlinemap().containsKey(array.getString(i))){
                                            MapAllMembers.getInstance().getonlinemap().put(array.getString(i), array.getString(i));
                                            islinenn++;
                                        }
                                    }
                                    if(C.DBG){
                                        for (String s2 : MapAllMembers.getInstance().getonlinemap().keySet()) {
                                            System.out.println(s2);
                                        }
                                    }
                                    int islinen=0;
                                    // Marks every member whose number is anywhere in the online
                                    // map, not only the new ones; islinen counts matches across
                                    // the whole map, and each pass rescans the full member list.
                                    for (String s2 : MapAllMembers.getInstance().getonlinemap().keySet()) {
                                        for(int p = 0;p< MapAllMembers.getInstance().getmalllist().size();p++){
                                            if( MapAllMembers.getInstance().getmalllist().get(p).getNumber().equals(s2)){
                                                 MapAllMembers.getInstance().getmalllist().get(p).setIsline(true);
                                                 islinen++;
                                            }
                                        }
                                    }
                                    if(C.DBG)
                                        System.out.println(islinen+"人在线");
                                } catch (JSONException e) { e.printStackTrace(); }
                                in = new Intent("upaddressbook");
                                in.putExtra("content", s1);
                                sendBroadcast(in);
                                break;
                            case 204:
                                try {
                                    // The payload is a JSON array of numbers that went offline;
                                    // each one is removed from the map and its matching members
                                    // are flagged offline.
                                    JSONArray array = new JSONArray(s1.substring(4));
                                    for (int i = 0; i < array.length(); i++) {
                                        if(MapAllMembers.getInstance().getonlinemap().containsKey(array.getString(i))){
                                            MapAllMembers.getInstance().getonlinemap().remove(array.getString(i));
                                        }
                                        for(int p = 0;p< MapAllMembers.getInstance().getmalllist().size();p++){
                                            if( MapAllMembers.getInstance().getmalllist().get(p).getNumber().equals(array.getString(i))){
                                                 MapAllMembers.getInstance().getmalllist().get(p).setIsline(false);
                                            }
                                        }
                                    }
                                    if(C.DBG){
                                        for (String s2 : MapAllMembers.getInstance().getonlinemap().keySet()) {
                                            System.out.println(s2);
                                        }
                                    }
                                    // Sets the online flag again for every member whose number is
                                    // still in the map, so after the removals the flags agree with
                                    // the map.
                                    for (String s2 : MapAllMembers.getInstance().getonlinemap().keySet()) {
                                        for(int p = 0;p< MapAllMembers.getInstance().getmalllist().size();p++){
                                            if( MapAllMembers.getInstance().getmalllist().get(p).getNumber().equals(s2)){
                                                if(C.DBG)
                                                    System.out.println( MapAllMembers.getInstance().getmalllist().get(p).getName()+"在线");
                                                 MapAllMembers.getInstance().getmalllist().get(p).setIsline(true);
                                            }
                                        }
                                    }
                                } catch (JSONException e) { e.printStackTrace(); }
                                in = new Intent("upaddressbook");
                                in.putExtra("content", s1);
                                sendBroadcast(in);
                                break;
                            // Broadcasts under the payload's Sender value as the action, then
                            // plays the sound when C.PLAY is true.
                            case 301://任务分配
                                in = new Intent(action);
                                in.putExtra("content", s1);
                                sendBroadcast(in);
                                if(C.PLAY)
                                    startAlarm();
                                break;
                            case 302://任务已完成
                                in = new Intent("302");
                                break;
                            case 303://任务被评论
                                // For 303, 305 and 307 the frame goes out twice: once under the
                                // item's id from the payload (TaskId, WfId or SummaryId) and once
                                // as "upaddressbook". A missing key skips both.
                                try {
                                    in = new Intent(json.getString("TaskId"));
                                    in.putExtra("content", s1);
                                    sendBroadcast(in);
                                    in = new Intent("upaddressbook");
                                    in.putExtra("content", s1);
                                    sendBroadcast(in);
                                } catch (JSONException e) { e.printStackTrace(); }
                                break;
                            case 305://员工请假
                                try {
                                    in = new Intent(json.getString("WfId"));
                                    in.putExtra("content", s1);
                                    sendBroadcast(in);
                                    in = new Intent("upaddressbook");
                                    in.putExtra("content", s1);
                                    sendBroadcast(in);
                                } catch (JSONException e) { e.printStackTrace(); }
                                break;
                            case 307://添加汇报
                                try {
                                    in = new Intent(json.getString("SummaryId"));
                                    in.putExtra("content", s1);
                                    sendBroadcast(in);
                                    in = new Intent("upaddressbook");
                                    in.putExtra("content", s1);
                                    sendBroadcast(in);
                                } catch (JSONException e) { e.printStackTrace(); }
                                break;
                            case 310://添加打卡通知
                                // For 310, 311 and 409 any exception is caught inside the block,
                                // so the "upaddressbook" broadcast after it still goes out even
                                // when the id lookup or the sound fails.
                                try {
                                    in = new Intent(json.getString("Company"));
                                    in.putExtra("content", s1);
                                    sendBroadcast(in);
                                    if(C.PLAY)
                                        startAlarm();
                                }catch(Exception e){}
                                in = new Intent("upaddressbook");
                                in.putExtra("content", s1);
                                sendBroadcast(in);
                                break;
                            case 311://添加申请审核
                                try {
                                    in = new Intent(json.getString("WfId"));
                                    in.putExtra("content", s1);
                                    sendBroadcast(in);
                                    if(C.PLAY)
                                        startAlarm();
                                }catch(Exception e){}
                                in = new Intent("upaddressbook");
                                in.putExtra("content", s1);
                                sendBroadcast(in);
                                break;
                            case 409://系统聊天
                                try {
                                    in = new Intent("chatSystem");
                                    in.putExtra("content", s1);
                                    sendBroadcast(in);
                                    if(C.PLAY)
                                        startAlarm();
                                }catch(Exception e){}
                                in = new Intent("upaddressbook");
                                in.putExtra("content", s1);
                                sendBroadcast(in);
                                break;
                            case 401:
                                in = new Intent(actionre);
                                in.putExtra("content", s1);
                                sendBroadcast(in);
                                break;
                            case 405://申请审核回复广播
                                // For 405, 403, 407 and 411 the frame is broadcast only under the
                                // item's id, with no address book refresh.
                                try {
                                    in = new Intent(json.getString("WfId"));
                                } catch (JSONException e) { e.printStackTrace(); }
                                in.putExtra("content", s1);
                                sendBroadcast(in);
                                break;
                            case 403:
                                try {
                                    in = new Intent(json.getString("TaskId"));
                                } catch (JSONException e) { e.printStackTrace(); }
                                in.putExtra("content", s1);
                                sendBroadcast(in);
                                break;
                            case 407:
                                try {
                                    in = new Intent(json.getString("SummaryId"));
                                } catch (JSONException e) { e.printStackTrace(); }
                                in.putExtra("content", s1);
                                sendBroadcast(in);
                                break;
                            case 411:
                                try {
                                    in = new Intent(json.getString("WfId"));
                                } catch (JSONException e) { e.printStackTrace(); }
                                in.putExtra("content", s1);
                                sendBroadcast(in);
                                break;
                        }
                        in = new Intent(remsg);
                        in.putExtra("content", s1);
                        sendBroadcast(in);
                    }
                });
                webSocket.setDataCallback(new DataCallback() {
                    // Binary frames are not used; recycling hands the buffers back to the
                    // library's pool.
                    public void onDataAvailable(DataEmitter emitter,ByteBufferList byteBufferList) {
                         // return it to the pool...
                        byteBufferList.recycle();
                    }
                });
            }
        });
    }
    /**
     * Can return null before the first connect callback, or a socket that has since closed.
     */
    public WebSocket getsocket() {
        return socket;
    }
    // 消息内容只广播给本应用
    @Override
    public void sendBroadcast(Intent intent) {
        // Limits delivery to receivers inside this app. The socket callback's broadcasts also come
        // through this override, because its calls resolve to the service's method.
        intent.setPackage(getPackageName());
        super.sendBroadcast(intent);
    }
    @Override
    public IBinder onBind(Intent intent) { return null; }
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter inf=new IntentFilter("socketaction");
        socbroad=new socketBroadcastReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(socbroad, inf, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 a receiver is exported: only senders holding the app's own
            // signature permission reach it.
            registerReceiver(socbroad, inf, getPackageName() + ".permission.SOCKET", null);
        }
        // Network changes trigger a reconnect through netbroad.
        IntentFilter net=new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        netbroad=new netBroadcastReceiver();
        registerReceiver(netbroad , net);
        login();
    }
    /**
     * Handles send requests: the "code" extra 103 sends "103|", and any other code sends the "msg"
     * extra as it stands.
     */
    public class socketBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (socket == null || socket.isOpen() == false) {
                // While disconnected, the message is queued unless it is a 103 request or has no
                // msg; it goes out after the next 201.
                if (intent.getIntExtra("code", 0) != 103 && intent.getStringExtra("msg") != null)
                    pending.add(intent.getStringExtra("msg"));
                // Every request made while disconnected calls login() again; as each connection
                // completes, the callback closes the socket stored before it.
                login();
            } else {
                if (intent.getAction().equals("socketaction")) {
                    switch (intent.getIntExtra("code",
                            0)) {
                        case 103:
                            socket.send("103|");
                            if(C.DBG){
                                Log.i("socket发送：",
                                        intent.getStringExtra("msg"));}
                            break;
                        default:// 发送消息
                            socket.send(intent.getStringExtra("msg"));
                            if(C.DBG){
                                Log.i("socket发送：",
                                        intent.getStringExtra("msg"));
                                Log.i("socket状态：",socket.isOpen()+"");
                            }
                            break;
                    }
                }
                if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    info = connectivityManager.getActiveNetworkInfo();
                    if (info != null && info.isAvailable()) {
                        info.getTypeName();
                        login();
                    } else {
                        Toast.makeText(MessageSocket.this, "网络无连接", 1000).show();
                    }
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        // Unregisters the two receivers registered in onCreate and closes the current socket.
        unregisterReceiver(socbroad);
        unregisterReceiver(netbroad);
        if (socket != null)
            socket.close();
        conn=null;
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky start lets the system recreate the service after killing it, which runs onCreate
        // and login() again.
        return Service.START_STICKY;
    }
    /**
     * Reconnects on each connectivity change while an active network is available; otherwise shows
     * a short "no network" toast.
     */
    public class netBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                if(info != null && info.isAvailable()) {
                    info.getTypeName();
                    login();
                }else {
                    Toast.makeText(MessageSocket.this, "网络无连接", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Builds a new non-looping player for the default notification sound on each call and stores
     * it in mMediaPlayer.
     */
    private void startAlarm() {
        //设置一个URI，指向系统默认的提示音
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
        //获取uri指向铃声的标题
        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
        ringtone.getTitle(this);
        //下面开始设置mediaplayer的一些属性
        mMediaPlayer = MediaPlayer.create(this, uri);

        //设置不循环播放
        mMediaPlayer.setLooping(false);
        // MediaPlayer.create returns a player that is already prepared, so exceptions from this
        // extra prepare() call are caught and ignored before start().
        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        }
        mMediaPlayer.start();
    }
}
