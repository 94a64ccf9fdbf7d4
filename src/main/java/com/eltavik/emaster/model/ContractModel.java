/*
 * Holds a contract row for lists: id, name, state, amounts and end date as strings, counts of
 * records, payment plans and payments as ints, and a boolean follow flag. setAttention and
 * setMarketAttention each send the opposite of the flag on a new thread, one to the contract
 * SetFollow endpoint and one to the market SetFollow endpoint. Each flips the shared IsFollow
 * field only when the response's Flag is true, then reports back through the caller's Handler as
 * an int 1 or 0.
 */
package com.eltavik.emaster.model;

import android.os.Handler;

import com.eltavik.emaster.MyInterface.Crm_Attention_Interface;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.HashMap;

import org.json.JSONObject;

public  class ContractModel {
	 String   name,id,State ,Price,PayRecordPrice,EndDate;
     int    Record,PayPlan,PayRecord;
    /**
     * IsFollow is a primitive boolean while setIsFollow takes a Boolean, so callers must not pass
     * null; unboxing null throws a NullPointerException.
     */
    boolean IsFollow=false;                 //合同是否关注
	 HttpClientUtil conn;

	 public  ContractModel() {}
	 public ContractModel(String id, String name, String state, String price) {
		this.id = id;
		this.name = name;
		State = state;
		Price = price;
	}
	 public ContractModel(String id, String name, String state) {
		this.id = id;
		this.name = name;
		State = state;
	}

	public ContractModel(String id, String name, String price, String payRecordPrice, String state, int record, int payPlan, int payRecord) {
		this.id = id;
		this.name = name;
		Price = price;
		PayRecordPrice = payRecordPrice;
		State = state;
		Record = record;
		PayPlan = payPlan;
		PayRecord = payRecord;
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
	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price =price;
	}
	public String getPayRecordPrice() {
		return PayRecordPrice;
	}

	public void setPayRecordPrice(String payRecordPrice) {
		PayRecordPrice = payRecordPrice;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}
    public int getRecord()
    {
        return  Record;
    }
    public void setRecord(int record)
    {
        Record=record;
    }
    public int getPayPlan()
    {
        return  PayPlan;
    }
    public void  setPayPlan(int pay)
    {
        PayPlan=pay;
    }
    public int  getPayRecord()
    {
        return PayRecord;
    }
    public void setPayRecord(int record )
    {
        PayRecord=record;
    }
	public  Boolean getIsFollow()
	{
		return IsFollow;
	}
	/**
	 * Turns the flag into 1 or 0 for the callback's int argument.
	 */
	public int  getIntFollow(){return IsFollow ? 1:0;}

	public  void   setIsFollow(Boolean Bo)
	{
		IsFollow=Bo;
	}
	/**
	 * Gives the value to request, the opposite of the current state: followed sends 0, not
	 * followed sends 1.
	 */
	int getDefFollow()
	{
		return getIsFollow() ? 0:1;
	}
	/**
	 * Called only after the server confirms, so the local flag matches the value that getDefFollow
	 * sent.
	 */
	public void setDefFollow()
	{
		IsFollow =!IsFollow;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public void setAttention(final Handler mhandler, final Crm_Attention_Interface mInterface)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				System.out.println(getIsFollow());
				// For example, id "42" not yet followed posts to setAttention +
				// "Contract/SetFollow/42?isFollow=1"; when Flag is true the flag becomes true and
				// the callback gets 1.
				conn = new HttpClientUtil(C.api.setAttention+"Contract/SetFollow/"+getId()+"?isFollow="+getDefFollow());

				result=conn.post(new HashMap());
				// With a null mInterface the request still goes out, but the response is ignored
				// and the flag stays as it was.
				if(mInterface!=null){


					try {
						final boolean isOk= new JSONObject(result).getBoolean("Flag");
						if(isOk){
							setDefFollow();
						}

						mhandler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(result);
								// Evaluated on the Handler's thread after any flip, so it reports
								// the updated state.
								mInterface.reSult(isOk,result,getIntFollow());
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}


				}

			}
		}).start();

	}

	/**
	 * Same flow as setAttention but with the "market" path segment; both methods read and flip the
	 * same IsFollow field.
	 */
	public void setMarketAttention(final Handler mhandler, final Crm_Attention_Interface mInterface)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				System.out.println(getIsFollow());
				conn = new HttpClientUtil(C.api.setAttention+"market/SetFollow/"+getId()+"?isFollow="+getDefFollow());

				result=conn.post(new HashMap());
				if(mInterface!=null){


					try {
						// A non-JSON response or a missing Flag throws here; the error is printed
						// and no callback is made.
						final boolean isOk= new JSONObject(result).getBoolean("Flag");
						if(isOk){
							setDefFollow();
						}

						mhandler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(result);
								mInterface.reSult(isOk,result,getIntFollow());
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
