/*
 * Holds a contact card (names, job, company, avatar, phone numbers, email, social accounts) with
 * owner and follow state. setAttention toggles following through the attention endpoint on a
 * worker thread, flips IsFollow only after a true Flag, and reports via the Handler. getModelById
 * fetches a contact by id on another thread and reports failures to a ModelInterface. The HTTP
 * client field is static, so both methods of every instance write the same reference.
 */
package com.eltavik.emaster.model;

import android.os.Handler;

import com.eltavik.emaster.MyInterface.Crm_Attention_Interface;
import com.eltavik.emaster.MyInterface.ModelInterface;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.HttpClientUtil;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class Crm_address_model  implements Serializable{

	/**
	 * com_2 is filled from the constructor's com1 argument and read and written through getCom and
	 * setCom.
	 */
	String id,name,enname,job,com_2,avatar,tel,mobile,email,weixin,weibo,qq;
	String OwnerId;
	int IsFollow;
	/**
	 * Static, so concurrent requests from different contacts or from getModelById replace each
	 * other's client reference.
	 */
	static HttpClientUtil conn;
	
	public Crm_address_model() {
		super();
	}
	public Crm_address_model(String id, String name, String enname, String job,
			String com1, String avatar, String tel, String mobile, String email,
			String weixin, String weibo, String qq) {
		super();
		this.id = id;
		this.name = name;
		this.enname = enname;
		this.job = job;
		this.com_2 = com1;
		this.avatar = avatar;
		this.tel = tel;
		this.mobile = mobile;
		this.email = email;
		this.weixin = weixin;
		this.weibo = weibo;
		this.qq = qq;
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
	public String getEnname() {
		return enname;
	}
	public void setEnname(String enname) {
		this.enname = enname;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getCom() {
		return com_2;
	}
	public void setCom(String com1) {
		this.com_2 = com1;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getWeixin() {
		return weixin;
	}
	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}
	public String getWeibo() {
		return weibo;
	}
	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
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
	 * Follow value to send: 1 for an IsFollow of 0, and 0 for anything else.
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
	 * Local counterpart of getDefFollow, applied only after success: 0 becomes 1, and any other
	 * value becomes 0.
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
				// Example: IsFollow 1 produces ?isFollow=0, and a true Flag then sets IsFollow to
				// 0.
				conn = new HttpClientUtil(C.api.setAttention + Crm_address_model.this.getId()+"?isFollow=" + Crm_address_model.this.getDefFollow());
				final String result = conn.post(new HashMap<String, String>());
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
						e.printStackTrace();
					}
				}
				
			}
		}).start();
		
	}
	
	public static void getModelById(final String id,final ModelInterface mInterface ){
		// No thread is started when mInterface is null.
		if (null != mInterface) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						conn = new HttpClientUtil(C.api.getaddress+id);
						String addressjson = conn.get();
						// A null body from get is reported as a failure; the reModel callbacks
						// here run on the worker thread, not the UI thread.
						if(addressjson == null){
							mInterface.reModel(false, null, "网络错误");
						}
						JSONObject json = new JSONObject(addressjson);
						// A false Flag passes the server's Content text to the caller as the
						// message.
						if(!json.getBoolean("Flag")){
							mInterface.reModel(false, null, json.getString("Content"));
						}
						
					} catch (Exception e) {
						// Network and parse exceptions are only printed.
						e.printStackTrace();
					}
					
				}
			}).start();
		}
	}
	
}
