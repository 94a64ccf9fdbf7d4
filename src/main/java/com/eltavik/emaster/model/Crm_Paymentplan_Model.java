/*
 * Plain data holder for one payment plan entry, with every value, including counts, dates and
 * prices, kept as a string and read or written through getters and setters.
 */
package com.eltavik.emaster.model;

/**
 * 付款计划
 */
public class Crm_Paymentplan_Model {
	/**
	 * None of these fields has a default, so each getter returns null until it is set through a
	 * setter or the full constructor.
	 */
	String id, cid, cname, OwnerId, Count, PlanDate, Price, Text,paidprice,state;

	public Crm_Paymentplan_Model() {
		super();
	}

	public String getPaidprice() {
		return paidprice;
	}

	public void setPaidprice(String paidprice) {
		this.paidprice = paidprice;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * The parameters are assigned in the same order as the fields are declared, with paidprice and
	 * state last.
	 */
	public Crm_Paymentplan_Model(String id, String cid, String cname, String ownerId, String count, String planDate, String price, String text,
			String paidprice, String state) {
		super();
		this.id = id;
		this.cid = cid;
		this.cname = cname;
		OwnerId = ownerId;
		Count = count;
		PlanDate = planDate;
		Price = price;
		Text = text;
		this.paidprice = paidprice;
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getOwnerId() {
		return OwnerId;
	}

	public void setOwnerId(String ownerId) {
		OwnerId = ownerId;
	}

	public String getCount() {
		return Count;
	}

	public void setCount(String count) {
		Count = count;
	}

	public String getPlanDate() {
		return PlanDate;
	}

	public void setPlanDate(String planDate) {
		PlanDate = planDate;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

}
