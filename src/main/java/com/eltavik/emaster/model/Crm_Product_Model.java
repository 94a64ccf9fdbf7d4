/*
 * Holds a CRM product record (id, name, price, unit, tags, custom fields, owner) and toggles its
 * follow state on the server. setAttention sends the follow request on a new thread. When the
 * reply's Flag is true it flips IsFollow locally, then hands the outcome to the caller through the
 * given Handler. getDefFollow computes the value that is sent and setDefFollow applies the same
 * change afterward, so the two must stay in step.
 */
package com.eltavik.emaster.model;

import android.os.Handler;

import com.eltavik.emaster.MyInterface.Crm_Attention_Interface;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.HttpClientUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Crm_Product_Model implements Serializable {

	boolean isDel = false;

	String Id = "", Name = "", Price = "", Desc = "",Unit="";
	int Count = 0 ;
	
	String Description = "";
	String CreateTime = "";

	/**
	 * The second constructor and setTags replace this list outright, so it can end up null or
	 * empty; getUnit allows for both.
	 */
	List<Tags> Tags = new ArrayList<Tags>();

	List<MyFieldModel> Fields = new ArrayList<MyFieldModel>();

	Owner Owner;
	/**
	 * Recreated on each setAttention call by the worker thread, which overwrites any earlier
	 * reference.
	 */
	HttpClientUtil conn;
	
	String OwnerId;
	int IsFollow;

	public Crm_Product_Model() {
		super();
	}

	public Crm_Product_Model(String id, String name, String price,
			String desc, List<Tags> tags, Owner owner) {
		super();
		this.Id = id;
		this.Name = name;
		this.Price = price;
		this.Desc = desc;
		this.Tags = tags;
		this.Owner = owner;
	}
	/**
	 * 获取单位
	 */
	public String getUnit() {
		String ss ;
		try {
			// Prefers the first tag's value over the Unit field; if Tags is null or empty, or the
			// read throws, the catch returns Unit instead, e.g. an empty tag list yields Unit.
			ss = getTags().get(0).getItemValue();
		} catch (Exception e) {
			ss = Unit;
		}
		return ss;
	}
	public void setUnit(String unit) {
		Unit = unit;
	}
	
	
	public int getCount() {
		return Count;
	}
	public void setCount(int count) {
		Count = count;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		this.Price = price;
	}

	public String getDesc() {
		return Desc;
	}

	public void setDesc(String Desc) {
		this.Desc = Desc;
	}

	public List<Tags> getTags() {
		return Tags;
	}

	public void setTags(List<Tags> Tags) {
		this.Tags = Tags;
	}

	public Owner getOwner() {
		return Owner;
	}

	public void setOwner(Owner Owner) {
		this.Owner = Owner;
	}

	public List<MyFieldModel> getFields() {
		return Fields;
	}

	public void setFields(List<MyFieldModel> fields) {
		Fields = fields;
	}

	public boolean isDel() {
		return isDel;
	}

	public void setDel(boolean isDel) {
		this.isDel = isDel;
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
	 * Value sent to the server: 1 when IsFollow is 0, otherwise 0, so an IsFollow of 1 or any
	 * other number asks for 0.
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
	 * Applies locally the change getDefFollow asked for: 0 becomes 1, while 1 and every other
	 * value become 0.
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
				// Example: with IsFollow 0 the query ends in ?isFollow=1; after a true Flag,
				// setDefFollow sets IsFollow to 1, and the callback receives 1.
				conn = new HttpClientUtil(C.api.setAttention + Crm_Product_Model.this.getId()+"?isFollow=" + Crm_Product_Model.this.getDefFollow());
				final String result = conn.post(new HashMap<String, String>());
				// With no callback the request is still sent, but the reply is not read and
				// IsFollow stays as it was.
				if(null != mInterface){
					try {
						final boolean isOk = new JSONObject(result).getBoolean("Flag");
						if (isOk) {
							// The toggle runs on the worker thread before the post, so the
							// callback reads the new value.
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
						// A reply that is null, not JSON or lacks a boolean Flag ends here, and no
						// callback is made.
						e.printStackTrace();
					}
				}
				
			}
		}).start();
		
	}
	
}
