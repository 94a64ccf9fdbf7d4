/*
 * Logs into a chat server over a websocket and answers each text frame according to the
 * three-digit code at its start. login connects through the shared default async client and keeps
 * the open socket in a field that the callbacks send on. Code 201 is answered with "103|", 202
 * with "101|" and the user's id and key as JSON, and 203 with "301|" and a fixed chat message.
 * Binary frames are dropped.
 */
package com.eltavik.emaster.model;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessage {
	AsyncHttpClient conn;
	WebSocket Socket;
	boolean is=false;
	public void login(){
		
	    conn=AsyncHttpClient.getDefaultInstance();
		// The id and key are read once, when login is called, and the callback reuses this map.
		final Map<String,Object> map=new HashMap<String, Object>();
		map.put("Id", User.userid);
		map.put("Key", User.userkey);
		conn.websocket("wss://203.0.113.10:2012", null, new AsyncHttpClient.WebSocketConnectCallback() {
			@Override
			public void onCompleted(Exception ex, WebSocket webSocket) {
				// Closes an earlier socket so that only the newest connection stays open.
				if(Socket!=null&&Socket!=webSocket)
					Socket.close();
				Socket=webSocket;
				if(ex!=null){
					ex.printStackTrace();
					return;
				}else{
					webSocket.setStringCallback(new WebSocket.StringCallback(){
						@Override
						public void onStringAvailable(String s) {
							// The code is the first three characters, so "202|" gives 202. A frame
							// shorter than three characters throws here.
							int op=Integer.valueOf(s.substring(0, 3));
							switch(op){
							case 201:
								Socket.send("103|");
								break;
							case 202:
								Socket.send("101|"+new JSONObject(map).toString());
								break;
							case 203:
								try {
									// The payload starts at index 4, after the code and the "|"
									// separator.
									JSONArray js=new JSONArray(s.substring(4));
									for(int i=0;i<js.length();i++){
										
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								String talkContent="你是谁";
								Map<String, Object> map1=new HashMap<String, Object>();
								map1.put("Id", "");
								map1.put("Temp", "");
								map1.put("Content", talkContent);
								map1.put("Sender", "54fe52520b77ea25c0eb7339");
								map1.put("DateTime", "");
								map1.put("Body", "");
								map1.put("Receiver", "546d670a0b77f0133c61cd83");
								Socket.send("301|"+new JSONObject(map1).toString());
								break;
							}
						}
					});
					webSocket.setDataCallback(new DataCallback(){
						@Override
						public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
							// Recycling releases the received buffers.
							bb.recycle();
						}
					});
				}			
			}
		});	
	}
}
