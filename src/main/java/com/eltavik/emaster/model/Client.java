/*
 * Holds a customer row (id, name, status, owner, icon, remark id) together with an int follow
 * flag, and toggles that flag on the server. setAttention sends the opposite of the current flag
 * to the customer SetFollow endpoint on a new thread. It flips the local flag only after the
 * server answers with a true Flag, and then reports back through the caller's Handler.
 */
package com.eltavik.emaster.model;

import android.os.Handler;

import com.eltavik.emaster.MyInterface.Crm_Attention_Interface;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.HashMap;

import org.json.JSONObject;

public  class Client {
	 String  iconurl,name,zhuangtai,zhuangtaiid,id;
	 HttpClientUtil conn;
	 String FullName;
	 String OwnerId;
	 /**
	  * remarkId starts as "0" rather than null.
	  */
	 String remarkId="0";


	public String getRemarkId() {
		return remarkId;
	}

	public void setRemarkId(String remarkId) {
		this.remarkId = remarkId;
	}

	String OwnerName;

	public String getOwnerName() {
		return OwnerName;
	}

	public void setOwnerName(String ownerName) {
		OwnerName = ownerName;
	}

	public int getIsFollow() {
		return IsFollow;
	}

	public void setIsFollow(int isFollow) {
		IsFollow = isFollow;
	}

	/**
	 * The toggle methods treat 1 as followed and 0 as not followed; any other value acts like 1,
	 * so it requests 0 and then becomes 0.
	 */
	int IsFollow;
	 public String getOwnerId() {		
		return OwnerId;
	}

	public void setOwnerId(String ownerId) {
		OwnerId = ownerId;
	}

	public  Client() {}

	 public Client(String id, String name, String zhuangtai, String zhuangtaiid) {
		this.id = id;
		this.name = name;
		this.zhuangtai = zhuangtai;
		this.zhuangtaiid = zhuangtaiid;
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
	
	public String getZhuangtai() {
		return zhuangtai;
	}

	public void setZhuangtai(String zhuangtai) {
		this.zhuangtai = zhuangtai;
	}

	public String getZhuangtaiid() {
		return zhuangtaiid;
	}

	public void setZhuangtaiid(String zhuangtaiid) {
		this.zhuangtaiid = zhuangtaiid;
	}
	public String getIconurl() { return iconurl; }

	public String getFullName() { return FullName; }

	public void setFullName(String fullName) { FullName = fullName; }

	public void setIconurl(String iconurl) { this.iconurl = iconurl;}
	/**
	 * Gives the follow value to request: 1 maps to 0, 0 maps to 1, and anything else maps to 0.
	 */
	int getDefFollow()
	{
		switch (getIsFollow())
		{
			case 1:
			{
				return 0;
			}

			case 0:
			{
				return 1;
			}
			default:
				return 0;
		}
	}
	/**
	 * Applies the same mapping as getDefFollow to the stored field, so after a successful request
	 * IsFollow equals the value that was sent.
	 */
	public void setDefFollow()
	{
		switch (getIsFollow())
		{
			case 1:
			{
				setIsFollow(0);
			}
			break;

			case 0:
			{
				setIsFollow(1);
			}

			break;


			default:
				setIsFollow(0);
		}
	}
	public void setAttention(final Handler mhandler, final Crm_Attention_Interface mInterface)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				System.out.println(getIsFollow());
				// For example, id "7" with IsFollow 0 posts to setAttention +
				// "Customer/SetFollow/7?isFollow=1".
				conn = new HttpClientUtil(C.api.setAttention+"Customer/SetFollow/"+getId()+"?isFollow="+getDefFollow());

				result=conn.post(new HashMap());
				// When mInterface is null the request is still sent, but the response is not read
				// and the local flag stays as it was.
				if(mInterface!=null){


					try {
						// A response that is not JSON or has no Flag throws here; the stack trace
						// is printed and the callback is never made.
						final boolean isOk= new JSONObject(result).getBoolean("Flag");
						if(isOk){
							setDefFollow();
						}

						mhandler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(result);
								// Runs on the Handler's thread after the flip, so getIsFollow
								// returns the new value when Flag was true.
								mInterface.reSult(isOk,result,getIsFollow());
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}


				}

			}
		}).start();

	}
}
