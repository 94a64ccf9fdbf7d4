/*
 * Lists the eight kinds of CRM list, from clients to orders.
 */
package com.eltavik.emaster.mEnum;

/**
 * @Description:CRM列表类型
 */
public enum CrmEnum {
	
	Client,
	Address,
	Chance,
	Contract,
	Activity,
	Rival,
	Product,
	Order;
	
}
