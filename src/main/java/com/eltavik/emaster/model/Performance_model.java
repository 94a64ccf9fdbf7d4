/*
 * Exposes a request method taking start and end strings and a Crm_Order_Manage_Model result
 * listener.
 */
package com.eltavik.emaster.model;

public class Performance_model {
	
	public void get_order_Manage_AllPreformanceList(String start,String end,final Crm_Order_Manage_Model.Crm_Order_manage_HttpRestulListener httpRestulListener){
		
	}

}
