/*
 * Holds one sales chance record and toggles its follow state on the server. setAttention sends the
 * opposite of the current flag on a background thread. It flips the local flag when the reply's
 * Flag is true, then reports the outcome on the given Handler's thread.
 */
package com.eltavik.emaster.model;

import android.os.Handler;

import com.eltavik.emaster.MyInterface.Crm_Attention_Interface;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class Crm_Chance_Model {

	String id;
	String name;
	String custid;
	String custname;
	String price;
	String estdate;
	String createdate;
	String ownerid;
	String stageid;
	String stagename;
	String stagevalue;
	/**
	 * Separate from ownerid; the full constructor sets only ownerid.
	 */
	String OwnerId;
	HttpClientUtil conn;
	/**
	 * Defaults to false; setIsFollow unboxes its argument, so passing null throws.
	 */
	boolean IsFollow;

	public Crm_Chance_Model() {
		super();
	}

	public Crm_Chance_Model(String id, String name, String custid, String custname, String price,
	        String estdate, String createdate, String ownerid, String stageid, String stagename,
	        String stagevalue) {
		super();
		this.id = id;
		this.name = name;
		this.custid = custid;
		this.custname = custname;
		this.price = price;
		this.estdate = estdate;
		this.createdate = createdate;
		this.ownerid = ownerid;
		this.stageid = stageid;
		this.stagename = stagename;
		this.stagevalue = stagevalue;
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

	public String getCustid() {
		return custid;
	}

	public void setCustid(String custid) {
		this.custid = custid;
	}

	public String getCustname() {
		return custname;
	}

	public void setCustname(String custname) {
		this.custname = custname;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getEstdate() {
		return estdate;
	}

	public void setEstdate(String estdate) {
		this.estdate = estdate;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getStageid() {
		return stageid;
	}

	public void setStageid(String stageid) {
		this.stageid = stageid;
	}

	public String getStagename() {
		return stagename;
	}

	public void setStagename(String stagename) {
		this.stagename = stagename;
	}

	public String getStagevalue() {
		return stagevalue;
	}

	public void setStagevalue(String stagevalue) {
		this.stagevalue = stagevalue;
	}

	public String getOwnerId() {
		return OwnerId;
	}

	public void setOwnerId(String ownerId) {
		OwnerId = ownerId;
	}

	public Boolean getIsFollow() {
		return IsFollow;
	}
	
	/**
	 * 1 when followed, 0 otherwise.
	 */
	public int getIntFollow() {
		return IsFollow? 1: 0 ;
	}
	
	public void setIsFollow(Boolean isFollow) {
		IsFollow = isFollow;
	}

	/**
	 * The value sent to the server is the inverse of the current flag, so a followed chance sends
	 * 0 to unfollow.
	 */
	int getDefFollow() {
		return getIsFollow() == true ? 0 : 1;
	}
	
	public void setDefFollow() {
		IsFollow = !IsFollow;
	}

	public void setAttention(final Handler mhandler,
	        final Crm_Attention_Interface mInterface) {

		// 设置关注
		new Thread(new Runnable() {
			public void run() {

				System.out.println(getIsFollow());

				// Example: with IsFollow false the URL ends in "?isFollow=1", and an empty form
				// map is posted.
				conn = new HttpClientUtil(C.api.setAttention + "Chance/SetFollow/"
				        + getId() + "?isFollow=" + getDefFollow());

				final String result = conn.post(new HashMap<String, String>());

				// With no listener the request is still sent, but the reply is not parsed and the
				// local flag is not flipped.
				if (mInterface != null) {

					try {
						final boolean isOk = new JSONObject(result).getBoolean("Flag");

						// Flipping before the post lets getIntFollow in the callback report the
						// new state, for example 1 after a successful follow.
						if (isOk) setDefFollow();

						mhandler.post(new Runnable() {

							@Override
							public void run() {

								System.out.println(result);

								mInterface.reSult(isOk, result, getIntFollow());
							}
						});

					} catch (Exception e) {
						// A reply that is not JSON with a boolean Flag lands here, and no callback
						// is made.
						e.printStackTrace();
					}

				}

			}
		}).start();

	}

}
