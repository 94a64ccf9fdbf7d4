/*
 * Holds one sales order (customer, contact, delivery details, pay type, tags, products and custom
 * fields) and carries out its server calls. Each network method stores the caller's callback in
 * mInterface, starts a new thread that builds an HttpClientUtil into the shared conn field, and
 * hands the raw reply, or a parsed order, back on that background thread. createSendMap flattens
 * the order into the form map sent by save and update, with lists joined as "|"-separated pairs
 * and "^"-separated entries. checkValue is meant to run before saving and returns CHECK_OK or the
 * message of the first missing required value.
 */
package com.eltavik.emaster.model;

import android.os.Handler;

import com.google.gson.Gson;
import com.eltavik.emaster.MyInterface.Crm_Attention_Interface;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Crm_Order_Model implements Serializable {

	String Id = "";
	String OrderId = "";

	/**
	 * Owner, Customer, Contact, State and PayType are inner, non-static classes, so each of these
	 * defaults is created bound to this order.
	 */
	Owner Owner = new Owner();
	Customer Customer = new Customer();
	Contact Contact = new Contact();
	String TotalPrice = "";
	String DeliveryDate = "";// 交货日期
	State State = new State();
	String Tel = "";// 联系电话
	String Address = "";// 收货地址
	String OrderDate = "";// 订单日期
	PayType PayType = new PayType();
	String Desc = ""; // 备注
	List<State> Tags = new ArrayList<>();
	/**
	 * When non-empty, this pre-joined string is sent as Tags instead of being built from the Tags
	 * list, and it also satisfies the tag check in checkValue.
	 */
	String sendTags = "";
	/**
	 * When non-empty, this replaces the string built from Fields and lets checkValue pass with no
	 * products.
	 */
	String sendField = "";

	List<Crm_Product_Model> Products = new ArrayList<>();

	List<MyFieldModel> Fields = new ArrayList<>();

	public String getSendField() {
		return sendField;
	}

	public void setSendField(String sendField) {
		this.sendField = sendField;
	}

	public String getSendTags() {
		return sendTags;
	}

	public void setSendTags(String sendTags) {
		this.sendTags = sendTags;
	}

	public String getDesc() {
		return Desc == null ? "" : Desc;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public List<State> getTags() {
		return Tags;
	}

	public void setTags(List<State> tags) {
		Tags = tags;
	}

	public List<Crm_Product_Model> getProducts() {
		return Products;
	}

	/**
	 * If no product has this id, getProductById returns null and that null is what is passed to
	 * AppUtil.upDataModel.
	 */
	public boolean upDataProducts(String id, Crm_Product_Model mProduct) {
		return AppUtil.upDataModel(getProductById(id), mProduct);
	}

	/**
	 * With an empty list this returns a fresh product that is not added to Products.
	 */
	public Crm_Product_Model getLastProducts() {
		Crm_Product_Model mProduct = getProducts().size() > 0 ? getProducts()
				.get(getProducts().size() - 1) : new Crm_Product_Model();
		return mProduct;
	}

	/**
	 * Removes only the first product whose id matches, and does nothing when none matches; a
	 * product with a null id would throw at the comparison.
	 */
	public void delProductById(String id) {
		for (int i = 0; i < getProducts().size(); i++) {
			if (getProducts().get(i).getId().equals(id)) {
				getProducts().remove(i);
				break;
			}
		}
	}

	/**
	 * An out-of-range index is caught and only printed, so the list is left unchanged.
	 */
	public void delProductByIndex(int index) {
		try {
			getProducts().remove(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Crm_Product_Model getProductById(String id) {
		Crm_Product_Model mProduct = null;
		for (int i = 0; i < getProducts().size(); i++) {
			if (getProducts().get(i).getId().equals(id)) {
				mProduct = getProducts().get(i);
				break;
			}
		}
		return mProduct;
	}

	public void setProducts(List<Crm_Product_Model> products) {
		Products = products;
	}

	public List<MyFieldModel> getFields() {
		return Fields;
	}

	public void setFields(List<MyFieldModel> fields) {
		Fields = fields;
	}

	public void setIsFollow(boolean isFollow) {
		this.IsFollow = isFollow;
	}

	public PayType getPayType() {
		return PayType;
	}

	public void setPayType(PayType payType) {
		PayType = payType;
	}

	/**
	 * This getter rewrites the stored value: a 19-character timestamp is cut to its first 10
	 * characters and kept that way, while shorter or null values make substring throw and stay as
	 * they are.
	 */
	public String getOrderDate() {
		try {
			OrderDate = OrderDate.substring(0, 10);
		} catch (Exception e) {
			// shorter values are kept as they are
		}
		return OrderDate;
	}

	public void setOrderDate(String orderDate) {
		OrderDate = orderDate;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getTel() {
		return Tel;
	}

	public void setTel(String tel) {
		Tel = tel;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	boolean IsFollow;

	public boolean getIsFollow() {
		return IsFollow;
	}

	/**
	 * The primitive overload above is picked for literal true or false; this boxed one unboxes, so
	 * a null argument throws.
	 */
	public void setIsFollow(Boolean isFollow) {
		IsFollow = isFollow;
	}

	/**
	 * Only the given parts are copied in; Tel, Address, PayType, Tags, Products and Fields keep
	 * their field defaults.
	 */
	public Crm_Order_Model(String id, String orderId, String isFollow,
			Owner owner, Customer customer, Contact contact,
			String totalPrice, String deliveryDate, State state) {
		super();
		Id = id;
		OrderId = orderId;
		Owner = owner;
		Customer = customer;
		Contact = contact;
		TotalPrice = totalPrice;
		DeliveryDate = deliveryDate;
		State = state;
	}

	public Crm_Order_Model() {
		super();
	}

	public Owner getOwner() {
		return Owner;
	}

	public void setOwner(Owner owner) {
		Owner = owner;
	}

	public Customer getCustomer() {
		return Customer;
	}

	public void setCustomer(Customer customer) {
		Customer = customer;
	}

	public Contact getContact() {
		return Contact;
	}

	public void setContact(Contact contact) {
		Contact = contact;
	}

	public String getTotalPrice() {
		return TotalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		TotalPrice = totalPrice;
	}

	/**
	 * Unlike getOrderDate this leaves the field untouched and only trims the returned copy,
	 * returning the value as is when it is shorter than 10 characters or null.
	 */
	public String getDeliveryDate() {
		String date;
		try {
			date = DeliveryDate.substring(0, 10);
		} catch (Exception e) {
			date = DeliveryDate;
		}

		return date;
	}

	public void setDeliveryDate(String deliveryDate) {
		DeliveryDate = deliveryDate;
	}

	public State getState() {
		return State;
	}

	public void setState(State state) {
		State = state;
	}

	/**
	 * Marked transient so the HTTP client is left out of serialization; each background call
	 * overwrites it with a new client.
	 */
	transient HttpClientUtil conn;

	/**
	 * Not final, so any code can reassign it; checkValue returns this exact instance when every
	 * check passes.
	 */
	public static String CHECK_OK = "OK";

	// 与本地对象同步数据
	public boolean upDataModel(final Crm_Order_Model OrderModel,
			boolean sendToHttp) {
		// The flag is ignored here; the result is whatever AppUtil.upDataModel reports after
		// copying the given order into this one.
		boolean isOk = true;
		isOk= AppUtil.upDataModel(this, OrderModel);
		return isOk;
	}

	public interface CrmOrderInterface {
		public void getModelresult(Crm_Order_Model mCrmOrderModel);

		public void httpResult(String result);
	}

	CrmOrderInterface mInterface;

	// 修改后请求服务器保存当前订单信息

	public void reModel(CrmOrderInterface mInterface) {
		this.mInterface = mInterface;
		try {
			// The map is built on the calling thread, so a failure in createSendMap lands in the
			// catch below and reports null at once.
			final Map<String, Object> map = createSendMap();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Sends the order as a PUT to the reOrder address with this order's id
					// appended; the callback then runs on this worker thread, not the UI thread.
					conn = new HttpClientUtil(C.api.reOrder + getId());
					final String result = conn.put(map);
					if (Crm_Order_Model.this.mInterface != null) {
						Crm_Order_Model.this.mInterface.httpResult(result);
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
			mInterface.httpResult(null);
		}
	}

	// 保存订单信息

	public void saveModelToHttp(CrmOrderInterface mInterface) {
		this.mInterface = mInterface;
		try {
			final Map<String, Object> map = createSendMap();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A new order is POSTed to createOrder with no id appended, unlike the update
					// and delete paths.
					conn = new HttpClientUtil(C.api.createOrder);
					final String result = conn.post(map);
					if (Crm_Order_Model.this.mInterface != null) {
						Crm_Order_Model.this.mInterface.httpResult(result);
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
			mInterface.httpResult(null);
		}
	}

	// 删除订单信息

	public void delModel(CrmOrderInterface mInterface) {
		this.mInterface = mInterface;
		try {
			createSendMap();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Delete uses the createOrder address plus the id, sent with DELETE, and
					// passes the raw reply to httpResult.
					conn = new HttpClientUtil(C.api.createOrder
							+ getId());
					final String result = conn.delete();
					if (Crm_Order_Model.this.mInterface != null) {
						Crm_Order_Model.this.mInterface.httpResult(result);
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
			mInterface.httpResult(null);
		}
	}

	// 获取订单信息

	public void getModelFromHttp(CrmOrderInterface mInterface) {
		// The callback is required here: the worker thread calls it without a null check on every
		// path.
		this.mInterface = mInterface;
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					conn = new HttpClientUtil(C.api.createOrder
							+ getId());
					final String result = conn.get();
					Gson gson = new Gson();
					// The callback receives null when there is no reply, when Flag is false, or
					// when the reply is not the expected JSON.
					if (result == null) {
						Crm_Order_Model.this.mInterface.getModelresult(null);
						return;
					}
					try {
						JSONObject json = new JSONObject(result);
						if (!json.getBoolean("Flag")) {
							Crm_Order_Model.this.mInterface.getModelresult(null);
							return;
						}
						// The Content field holds the order as a JSON string, which Gson turns
						// into a separate new instance rather than updating this one.
						Crm_Order_Model model = gson.fromJson(
								json.getString("Content"),
								Crm_Order_Model.class);
						Crm_Order_Model.this.mInterface.getModelresult(model);
					} catch (JSONException e) {
						e.printStackTrace();
						Crm_Order_Model.this.mInterface.getModelresult(null);
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
			mInterface.getModelresult(null);
		}
	}

	// 检查必填值
	public String checkValue() {
		String result = CHECK_OK;
		// The do-while(false) runs once and each break stops at the first failing check, so only
		// one message is returned, in the order listed.
		do {
			if (checkIsNull(this.getCustomer().getId())) {
				result = "客户id不能为空";
				break;
			}
			if (checkIsNull(this.getCustomer().getName())) {
				result = "客户名不能为空";
				break;
			}
			if (checkIsNull(this.getContact().getId())) {
				result = "联系人id不能为空";
				break;
			}
			if (checkIsNull(this.getContact().getName())) {
				result = "联系人名称不能为空";
				break;
			}
			if (checkIsNull(this.getTel())) {
				result = "电话不能为空";
				break;
			}
			if (checkIsNull(this.getAddress())) {
				result = "收货地址不能为空";
				break;
			}
			if (checkIsNull(this.getPayType().getId())) {
				result = "付款方式不能为空";
				break;
			}
			// Tags are missing only when both the list is empty and sendTags is blank.
			if (this.getTags().size() == 0&&checkIsNull(sendTags)) {
				result = "请检查必填项";
				break;
			}
			// Products are required only when no custom field string has been set in sendField.
			if (checkIsNull(this.getSendField())&&this.getProducts().size() == 0) {
				result = "请添加产品";
				break;
			}
		} while (false);
		return result;
	}

	// 保存数据至HttpMap中
	Map<String, Object> createSendMap() {
		// The two date entries go through the getters, so they are sent as their first 10
		// characters and OrderDate is also trimmed in place.
		Map<String, Object> map = new HashMap<>();
		map.put("CustId", this.getCustomer().getId());
		map.put("CustName", this.getCustomer().getName());
		map.put("ContactId", this.getContact().getId());
		map.put("ContactName", this.getContact().getName());
		map.put("Tel", this.getTel());
		map.put("Address", this.getAddress());
		map.put("DeliveryDate", this.getDeliveryDate());
		map.put("OrderDate", this.getOrderDate());
		map.put("PayType", this.getPayType().getId());
		map.put("Desc", this.getDesc());
		// Tag pairs are joined with ^, e.g. two tags give "a|1^b|2".
		String tags = "";
		// sendTags must be non-null here, since equals is called on it directly.
		if (sendTags.equals("")) {
			for (int i = 0; i < this.getTags().size(); i++) {
				tags += (i > 0 ? "^" : "") + this.getTags().get(i).getTagId() + "|"
						+ this.getTags().get(i).getItemId();
			}
			map.put("Tags", tags);
		} else {
			map.put("Tags", sendTags);
		}
		String field = "";
		if (getSendField().equals("")) {
			for (int i = 0; i < this.getFields().size(); i++) {
				field += this.getFields().get(i).getId() + "|"
						+ this.getFields().get(i).getName() + "|"
						+ this.getFields().get(i).getValue() + "^";
			}
			if (field.lastIndexOf("^") == field.length()) {
				map.put("Fields", field.substring(0, field.length() - 1));
			}
			// Each field is written as "id|name|value^", so one field is sent as "f1|Color|Red^"
			// with its trailing separator.
			map.put("Fields", field.substring(0, field.length()));
		} else {
			map.put("Fields", getSendField());
		}
		String products = "";
		// Every product ends with "^", so two products give "n1|u1|p1|c1|d1^n2|u2|p2|c2|d2^" and
		// none gives an empty string.
		for (int i = 0; i < this.getProducts().size(); i++) {
			products += this.getProducts().get(i).getName() + "|"
					+ this.getProducts().get(i).getUnit() + "|"
					+ this.getProducts().get(i).getPrice() + "|"
					+ this.getProducts().get(i).getCount() + "|"
					+ this.getProducts().get(i).getDesc() + "^";
		}
		map.put("Products", products);
		return map;
	}

	/**
	 * Only the space character is removed before the emptiness test, so a value of tabs or
	 * newlines counts as filled.
	 */
	boolean checkIsNull(String s) {
		if (s == null) {
			return true;
		} else if (s.replace(" ", "").equals("")) {
			return true;
		}
		return false;
	}

	public class Customer implements Serializable {
		String Id = "";
		String Name = "";

		public Customer() {
			super();
		}

		public Customer(String id, String name) {
			super();
			Id = id;
			Name = name;
		}

		public String getId() {
			return Id;
		}

		public void setId(String id) {
			Id = id;
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}
	}

	public class Contact implements Serializable {
		String Id = "";
		String Name = "";

		public Contact() {
			super();
		}

		public Contact(String id, String name) {
			super();
			Id = id;
			Name = name;
		}

		public String getId() {
			return Id;
		}

		public void setId(String id) {
			Id = id;
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}
	}

	public class State implements Serializable {

		String TagId = "";
		String TagName = "";
		String ItemId = "";
		String ItemValue = "";

		public State() {
			super();
		}

		public State(String tagId, String tagName, String itemId,
				String itemValue) {
			super();
			TagId = tagId;
			TagName = tagName;
			ItemId = itemId;
			ItemValue = itemValue;
		}

		public String getTagId() {
			return TagId;
		}

		public void setTagId(String tagId) {
			TagId = tagId;
		}

		public String getTagName() {
			return TagName;
		}

		public void setTagName(String tagName) {
			TagName = tagName;
		}

		public String getItemId() {
			return ItemId;
		}

		public void setItemId(String itemId) {
			ItemId = itemId;
		}

		/**
		 * When this tag has no value of its own it falls back to the first tag of the enclosing
		 * order, which needs that order's Tags list to be non-empty.
		 */
		public String getItemValue() {
			return "".equals(ItemValue) ? getTags().get(0).getItemValue()
					: ItemValue;
		}

		public void setItemValue(String itemValue) {
			ItemValue = itemValue;
		}
	}

	public class PayType implements Serializable {
		String Id = "";
		String Name = "";

		public String getId() {
			return Id;
		}

		public void setId(String id) {
			Id = id;
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}
	}

	// Attention
	String OwnerId;

	public String getOwnerId() {
		return OwnerId;
	}

	public void setOwnerId(String ownerId) {
		OwnerId = ownerId;
	}

	/**
	 * Maps the follow flag to 1 for followed and 0 for not followed.
	 */
	public int getIntFollow() {
		return getIsFollow() ? 1 : 0; //////////// 当前被关注
	}

	/**
	 * Returns the opposite of getIntFollow, which is the state sent to the server when toggling.
	 */
	int getDefFollow() {
		int defFollow = 0;
		switch (getIntFollow()) {
		case 0:
			defFollow = 1;
			break;
		case 1:
			defFollow = 0;
			break;
		}
		return defFollow;
	}

	/**
	 * Flips the local flag; setAttention calls it only after the server reports success.
	 */
	public void setDefFollow() {
		switch (getIntFollow()) {
		case 0:
			setIsFollow(true);
			break;
		case 1:
			setIsFollow(false);
			break;
		}
	}

	// 关注，取消关注

	public void setAttention(final Handler mhandler,
			final Crm_Attention_Interface mInterface) {
		new Thread(new Runnable() {
			public void run() {
				System.out.println(getIsFollow());
				conn = new HttpClientUtil(C.api.setAttention
						+ "CrmOrder/SetFollow/" + getId() + "?isFollow="
						+ getDefFollow());
				final String result = conn.post(new HashMap<String, Object>());
				if (mInterface != null) {
					try {
						JSONObject mJsonObject = new JSONObject(result);
						final boolean isOk = mJsonObject
								.getBoolean("Flag");
						if (isOk) {
							setDefFollow();
						}
						mhandler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(result);
								mInterface.reSult(isOk, result,
										getIntFollow());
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
