package com.eltavik.emaster.model;

/**
 * Kinds of CRM records.
 */
public enum CrmType {
	//客户
	Customer,
	//收货地址信息
	Address,
	//销售机会
	Chance,
	//合同
	Contract,
	//市场活动
	Activity,
	//竞争对手
	Rival,
	//产品
	Product,
	//订单
	Order,
	
}
