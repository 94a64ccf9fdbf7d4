/*
 * Holds an id and name with a pid and pname, plus owner and follow state, and toggles following
 * against the same attention endpoint used by the other CRM models. setAttention runs the request
 * on a new thread. It flips IsFollow only when the reply's Flag is true and reports the result
 * through the given Handler.
 */
package com.eltavik.emaster.model;

import android.os.Handler;

import com.eltavik.emaster.MyInterface.Crm_Attention_Interface;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class Crm_Ravil_Model {
	String id,name,pid,pname,OwnerId;
	int IsFollow;
	HttpClientUtil conn;
	public Crm_Ravil_Model() {
		super();
	}
	public Crm_Ravil_Model(String id, String name, String pid, String pname) {
		super();
		this.id = id;
		this.name = name;
		this.pid = pid;
		this.pname = pname;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getPname() {
		return pname;
	}
	public void setPname(String pname) {
		this.pname = pname;
	}
	public String getOwnerId() {
		return OwnerId;
	}
	public void setOwnerId(String ownerId) {
		OwnerId = ownerId;
	}
	public int getIsFollow() {
		return IsFollow;
	}
	public void setIsFollow(int isFollow) {
		IsFollow = isFollow;
	}
	
	/**
	 * Requests 1 when IsFollow is 0, and 0 for any other value.
	 */
	int getDefFollow(){
		int i = 0;
		switch (getIsFollow()) {
		case 0:
			i = 1;
			break;
		default:
			break;
		}
		return i;
	}
	/**
	 * Mirrors getDefFollow once the server accepts: 0 becomes 1, and every other value becomes 0.
	 */
	public void setDefFollow(){
		switch (getIsFollow()) {
		case 0:
			setIsFollow(1);
			break;
		case 1:
			setIsFollow(0);
			break;
		default:
			setIsFollow(0);
			break;
		}
	}
	public void setAttention(final Handler mhandler,final Crm_Attention_Interface mInterface){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				System.out.println(getIsFollow());
				conn = new HttpClientUtil(C.api.setAttention + Crm_Ravil_Model.this.getId()+"?isFollow=" + Crm_Ravil_Model.this.getDefFollow());
				final String result = conn.post(new HashMap<String, String>());
				// Without a callback the reply is ignored and IsFollow is left unchanged.
				if(null != mInterface){
					try {
						final boolean isOk = new JSONObject(result).getBoolean("Flag");
						if (isOk) {
							setDefFollow();
						}
						mhandler.post(new Runnable() {
							
							@Override
							public void run() {
								System.out.println(result);
								mInterface.reSult(isOk, result,getIsFollow());
							}
						});
					} catch (Exception e) {
						// Parse failures are only printed; the caller is not told.
						e.printStackTrace();
					}
				}
				
			}
		}).start();
		
	}
	
}
