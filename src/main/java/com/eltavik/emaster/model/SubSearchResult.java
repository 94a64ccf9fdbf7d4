/*
 * Search result row with product id, number, title and order time, all kept as strings.
 */
package com.eltavik.emaster.model;

public class SubSearchResult {
	String produceId;
	String produceNumber;
	String produceTitle;
	String orderTime;
	public String getProduceId() {
		return produceId;
	}
	public void setProduceId(String produceId) {
		this.produceId = produceId;
	}
	public String getProduceNumber() {
		return produceNumber;
	}
	public void setProduceNumber(String produceNumber) {
		this.produceNumber = produceNumber;
	}
	public String getProduceTitle() {
		return produceTitle;
	}
	public void setProduceTitle(String produceTitle) {
		this.produceTitle = produceTitle;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(String orderTime) {/*2014-12-28T00:00:00Z*/
		// Cuts the timestamp to 19 characters and replaces T with a space, turning
		// yyyy-MM-ddTHH:mm:ssZ into yyyy-MM-dd HH:mm:ss; null or shorter input throws.
		String createtime = orderTime.substring(0, 19).replace("T", " ");
		this.orderTime = createtime;
	}
}
