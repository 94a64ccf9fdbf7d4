package com.eltavik.emaster.model;

/**
 * 合同里的客户 (Contract.Customer)，服务器字段名。
 */
public class Customer {
	String Id;
	String Name;
}
