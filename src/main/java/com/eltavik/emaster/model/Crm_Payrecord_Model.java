/*
 * Plain data holder for one payment record: string fields for the record, its customer, owner,
 * amounts, date and note, a bill flag, and the pay type id and name. Values are only stored and
 * returned, and toString gives a one-record text dump for logging.
 */
package com.eltavik.emaster.model;

/**
 * 收款记录
 */
public class Crm_Payrecord_Model {
	String Id, cId, cName, OwnerId, Count, PayDate, Price, Text;
	/**
	 * Defaults to false when not set; it is the only non-string field.
	 */
	boolean IsBill;
	/**
	 * Keeps both the pay type id and its display name so a record can be shown without looking the
	 * type up.
	 */
	String PayTypeId, PayType/*收款方式 & 收款方式ID */;

	public Crm_Payrecord_Model() {
		super();
	}

	/**
	 * Every field is set from the matching parameter in declaration order, with isBill before the
	 * two pay type values.
	 */
	public Crm_Payrecord_Model(String id, String cId, String cName, String ownerId, String count, String payDate, String price, String text,
			boolean isBill, String payTypeId, String payType) {
		super();
		Id = id;
		this.cId = cId;
		this.cName = cName;
		OwnerId = ownerId;
		Count = count;
		PayDate = payDate;
		Price = price;
		Text = text;
		IsBill = isBill;
		PayTypeId = payTypeId;
		PayType = payType;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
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

	public String getPayDate() {
		return PayDate;
	}

	public void setPayDate(String payDate) {
		PayDate = payDate;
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

	public boolean getIsBill() {
		return IsBill;
	}

	public void setIsBill(boolean isBill) {
		IsBill = isBill;
	}

	public String getPayTypeId() {
		return PayTypeId;
	}

	public void setPayTypeId(String payTypeId) {
		PayTypeId = payTypeId;
	}

	public String getPayType() {
		return PayType;
	}

	public void setPayType(String payType) {
		PayType = payType;
	}

	@Override
	public String toString() {
		// Starts with a newline so each record begins on its own line when a list of records is
		// printed, and IsBill is not part of the text.
		return "\nCrm_Payrecord_Model{" +
				"Id='" + Id + '\'' +
				", cId='" + cId + '\'' +
				", cName='" + cName + '\'' +
				", OwnerId='" + OwnerId + '\'' +
				", Count='" + Count + '\'' +
				", PayDate='" + PayDate + '\'' +
				", Price='" + Price + '\'' +
				", Text='" + Text + '\'' +
				", PayTypeId='" + PayTypeId + '\'' +
				", PayType='" + PayType + '\'' +
				'}';
	}
}
